// Stand-in for the app's backend servers: the school directory, the school servers (DflyServer form calls and JSON API), the SSO sign-in and the relay, on loopback.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Plain http on 8012: the directory at /cloud/DflyServer, school n at /n/DragonFlyServ/ (its
 * DflyServer form calls and JSON API) and its page at /n/h5/; https on 443: SSO under /oauth2.0/,
 * anything else is the relay. What the app uploads is kept and used in the answers.
 */
public final class BackendServer {
    public static final int HTTP_PORT = 8012;
    public static final int HTTPS_PORT = 443;
    public static final String BASE = "http://cloud.example:8012/";
    static final String CONTROL = "http://127.0.0.1:" + HTTP_PORT + "/backend/";
    static final char[] PASS = "stand-in".toCharArray();
    static boolean started;
    static HttpServer http;

    // Uploads by kind (runs, tracks, photos, punches, relays, bindings, registrations), as JSON text.
    static final Map<String, List<String>> uploads = new ConcurrentHashMap<>();
    // When set, the JSON API answers this text (e.g. "error").
    static volatile String forcedAnswer;

    // schoolno, name
    static final String[][] SCHOOLS = {{"10594", "示例体育大学"}, {"10001", "示例理工学院"}};
    // schoolno, type, id, name, gender, id card, birth date, md5 of password, uid
    static final List<String[]> accounts = new CopyOnWriteArrayList<>(Arrays.asList(
            new String[]{"10594", "student", "2021001", "张三", "男", "110101200301011234", "2003-01-01", md5("123456"), "1001"},
            new String[]{"10594", "teacher", "T001", "李老师", "男", "110101198001015678", "1980-01-01", md5("123456"), "2001"},
            new String[]{"10001", "student", "2021002", "王芳", "女", "110101200305052345", "2003-05-05", md5("123456"), "1002"}));
    // SSO account: user name, password, its token, name (XM), gender (XB)
    static final String[] SSO = {"teacher01", "sso123456", "sso-token-teacher01", "李老师", "男"};

    public static void main(String[] args) {
        start();
    }

    /** Starts both servers once per JVM; when another copy already holds the ports it is used. */
    public static synchronized void start() {
        if (started) return;
        try {
            SSLContext tls = tls();
            SSLContext.setDefault(tls);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            InetAddress loopback = InetAddress.getLoopbackAddress();
            if (http == null) http = serve(HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
        } catch (BindException e) {
            // Another JVM's copy answers for now; the next start binds once that copy is gone.
            System.out.println("backend stand-in already running: " + e.getMessage());
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** What was uploaded of one kind, read from the running server. */
    public static List<String> uploaded(String kind) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(CONTROL + "uploads?kind=" + kind).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), String.class);
        }
    }

    /** Makes the JSON API answer this text; null goes back to real answers. */
    public static void answerWith(String text) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(CONTROL + "answer").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
    }

    // A self-signed certificate for the https host names, made once with keytool.
    static SSLContext tls() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "backend-stand-in.p12");
        if (!file.exists()) {
            File tmp = new File(Files.createTempDirectory("backend").toFile(), "tls.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=sso.university.example", "-ext", "SAN=dns:sso.university.example,dns:sports.example",
                    "-storetype", "PKCS12", "-keystore", tmp.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    static HttpServer serve(HttpServer server) {
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/backend/uploads")) {
                send(ex, 200, JSON.toJSONString(uploads.getOrDefault(query.get("kind"), new ArrayList<>())));
            } else if (path.startsWith("/backend/answer")) {
                forcedAnswer = body.isEmpty() ? null : body;
                send(ex, 200, "ok");
            } else if (path.startsWith("/oauth2.0/")) {
                sso(ex, path, query);
            } else if (ex instanceof HttpsExchange) {
                keep("relays", JSON.toJSONString(query));
                send(ex, 200, "{\"r\":\"1\"}");
            } else if (path.endsWith("DflyServer")) {
                String name = form(body).getOrDefault("name", "[]");
                String[] call = name.replaceAll("^\\['|'\\]$", "").split("','", -1);
                send(ex, 200, dfly(call));
            } else if (path.contains("/DragonFlyServ/")) {
                String school = path.split("/")[1];
                String api = path.substring(path.indexOf("/DragonFlyServ/") + 15);
                send(ex, 200, forcedAnswer != null ? forcedAnswer : api(school, api, body, raw, query));
            } else if (path.contains("/h5/")) {
                send(ex, 200, "<html><body><h3>" + schoolName(path.split("/")[1]) + "</h3></body></html>");
            } else if (path.endsWith(".apk")) {
                send(ex, 200, "PK");
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "");
        }
    }

    static void sso(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.endsWith("accessToken") && SSO[0].equals(q.get("username")) && SSO[1].equals(q.get("password"))) {
            send(ex, 200, "{\"access_token\":\"" + SSO[2] + "\",\"token_type\":\"bearer\",\"expires_in\":7200}");
        } else if (path.endsWith("profile") && SSO[2].equals(q.get("access_token"))) {
            send(ex, 200, "{\"id\":\"" + SSO[0] + "\",\"attributes\":{\"XM\":\"" + SSO[3] + "\",\"XB\":\"" + SSO[4] + "\"}}");
        } else {
            send(ex, 401, "");
        }
    }

    // DflyServer form calls: name=['call','arg',...], the same on the directory and each school.
    static String dfly(String[] a) {
        String school = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "getschoolno": {
                JSONArray list = new JSONArray();
                for (String[] s : SCHOOLS) {
                    JSONObject o = new JSONObject();
                    o.put("schoolno", s[0]);
                    o.put("schoolname", s[1]);
                    o.put("address", serverPath(s[0]));
                    o.put("h5url", h5url(s[0]));
                    o.put("androidkey", "stand-in-key");
                    o.put("parameter", "{\"location\":\"gps,network\",\"url_getattrec\":\"" + serverPath(s[0]) + "Api/webserver/getattrec\"}");
                    list.add(o);
                }
                return list.toJSONString();
            }
            case "getversion":
                return "{\"version\":\"1.0\",\"url\":\"" + BASE + "cloud/app.apk\"}";
            case "bangding": {
                // ['bangding', school, field, field, md5 of password]: either field may name the account
                for (String[] u : accounts) {
                    if (u[0].equals(school) && (u[2].equals(a[2]) || u[2].equals(a[3])) && u[7].equals(a[4])) {
                        return u[1].equals("student")
                                ? "学号:" + u[2] + ",身份证:" + u[5] + ",出生日期:" + u[6] + ",性别:" + u[4] + "," + u[0] + "," + u[3] + "," + schoolName(u[0])
                                : "工号:" + u[2] + ",身份证:" + u[5] + "," + u[0] + "," + u[3] + "," + schoolName(u[0]);
                    }
                }
                return "failed";
            }
            case "bangdingschool":
            case "bangdingschool_local": {
                String[] u = account(school, a[2]);
                if (u == null) return "failed";
                keep("bindings", JSON.toJSONString(a));
                return a[0].equals("bangdingschool")
                        ? "success," + serverPath(school) + "," + u[8] + "," + h5url(school)
                        : "success," + u[8] + "," + u[2] + "," + h5url(school);
            }
            case "register": {
                // ['register', school, user, md5 of password, phone, birthday, email]
                for (String[] u : accounts) {
                    if (u[0].equals(school) && u[2].equals(a[2])) return "failed";
                }
                String uid = String.valueOf(3000 + accounts.size());
                accounts.add(new String[]{school, "student", a[2], a[2], "", "", a[5], a[3], uid});
                keep("registrations", JSON.toJSONString(a));
                return "success," + uid;
            }
            case "excel":
                return excel(school);
            default:
                return "failed";
        }
    }

    // The school's JSON API (bodies use single-quoted JSON, which fastjson reads).
    static String api(String school, String api, String body, byte[] raw, Map<String, String> q) {
        JSONObject in = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        LocalDate sunday = monday.plusDays(6);
        JSONArray m = new JSONArray();
        switch (api) {
            case "getRunArea":
                m.add(JSON.parseObject("{'id':'A01','name':'田径场','center':'39.9990,116.3050','radius':'150',"
                        + "'points':'39.9980,116.3040;39.9980,116.3060;40.0000,116.3060;40.0000,116.3040','eventno':'E01','runtype':'1'}"));
                m.getJSONObject(0).put("startdt", Integer.parseInt(monday.format(DateTimeFormatter.BASIC_ISO_DATE)));
                m.getJSONObject(0).put("enddt", Integer.parseInt(sunday.format(DateTimeFormatter.BASIC_ISO_DATE)));
                return answer(m);
            case "downloadSysParam":
                m.add(JSON.parseObject("{'infoname':'minfixcount','infovalue':'3'}"));
                m.add(JSON.parseObject("{'infoname':'notice','infovalue':'请在规定区域内跑步'}"));
                return answer(m);
            case "Api/webserver/downloadRunParam":
                m.add(rule("E01", "阳光跑", "0", "A01", "R01", monday, sunday));
                m.add(rule("E02", "定向跑", "2", "A02", "R02", monday, sunday));
                return answer(m);
            case "getRunPath":
                m.add(JSON.parseObject("{'pathtype':'2','areaid':'A02','eventno':'E02','pointarray':["
                        + "{'id':'P1','gps':'39.9985,116.3045','radius':'50','type':'2','must':'1','delay':'0','desc':'一号点'},"
                        + "{'id':'P2','gps':'39.9985,116.3055','radius':'50','type':'2','must':'1','delay':'0','desc':'二号点'},"
                        + "{'id':'P3','gps':'39.9995,116.3055','radius':'50','type':'1','must':'1','delay':'0','desc':'三号点'},"
                        + "{'id':'P4','gps':'39.9995,116.3045','radius':'50','type':'1','must':'1','delay':'0','desc':'四号点'}]}"));
                return answer(m);
            case "Api/webserver/uploadRunData": {
                in.put("valid", valid(in));
                keep("runs", in.toJSONString());
                long count = runs(school).stream().filter(r -> r.getString("studentno").equals(in.getString("studentno")) && r.getBooleanValue("valid")).count();
                return "{\"r\":\"1\",\"m\":\"有效次数" + count + "\"}";
            }
            case "Api/webserver/uploadPhoto":
                keep("photos", "{\"filename\":\"" + q.get("filename") + "\",\"size\":" + raw.length + "}");
                return "{\"r\":\"1\"}";
            case "Api/webserver/uploadTrack":
                keep("tracks", body);
                return "{\"r\":\"1\"}";
            case "Api/webserver/qiandao":
                keep("punches", body);
                return "{\"r\":\"1\",\"m\":\"1\"}";
            case "Api/webserver/phb":
                return ranking(school, in.getString("studentno"));
            case "Api/webserver/sportdata":
                return "{\"r\":\"1\",\"m\":\"1\",\"school\":\"" + schoolName(school) + "\",\"majornolist\":\"01,02\",\"majorlist\":\"体育教育,运动训练\"}";
            default:
                return "{\"r\":\"0\",\"m\":\"unknown call\"}";
        }
    }

    static JSONObject rule(String eventno, String name, String atttype, String areaid, String ruleid, LocalDate from, LocalDate to) {
        JSONObject r = JSON.parseObject("{'malespeed':'1.0-6.0','femalespeed':'1.0-5.0','malemiles':'2.0','femalemiles':'1.6',"
                + "'maxtimesperday':'2','starttms':'00:00','endtms':'23:59','weekrg':'1,2,3,4,5,6,7'}");
        r.put("eventno", eventno);
        r.put("eventname", name);
        r.put("atttype", atttype);
        r.put("areaid", areaid);
        r.put("ruleid", ruleid);
        r.put("rulestartdt", from.toString());
        r.put("ruleenddt", to.toString());
        return r;
    }

    // A run counts when it meets its event's distance and speed rule for the runner's gender.
    static boolean valid(JSONObject run) {
        String[] u = null;
        for (String[] a : accounts) if (a[2].equals(run.getString("studentno"))) u = a;
        boolean female = u != null && u[4].equals("女");
        String[] speed = (female ? "1.0-5.0" : "1.0-6.0").split("-");
        double distance = run.getDoubleValue("distance"), v = run.getDoubleValue("speed");
        return distance >= (female ? 1600 : 2000) && v >= Double.parseDouble(speed[0]) && v <= Double.parseDouble(speed[1]);
    }

    static List<JSONObject> runs(String school) {
        List<JSONObject> list = new ArrayList<>();
        for (String r : uploads.getOrDefault("runs", new ArrayList<>())) {
            JSONObject run = JSON.parseObject(r);
            if (school.equals(run.getString("schoolno"))) list.add(run);
        }
        return list;
    }

    // Ranking by total uploaded distance: result is the list, myresult the asking student's entry.
    static String ranking(String school, String studentno) {
        Map<String, double[]> totals = new HashMap<>();
        for (JSONObject run : runs(school)) {
            double[] t = totals.computeIfAbsent(run.getString("studentno"), k -> new double[2]);
            t[0] += run.getDoubleValue("distance") / 1000.0;
            t[1]++;
        }
        List<Map.Entry<String, double[]>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((x, y) -> Double.compare(y.getValue()[0], x.getValue()[0]));
        JSONArray result = new JSONArray();
        JSONObject mine = new JSONObject();
        for (int i = 0; i < sorted.size(); i++) {
            JSONObject e = new JSONObject();
            String no = sorted.get(i).getKey();
            String[] u = account(school, null, no);
            e.put("rank", i + 1);
            e.put("studentno", no);
            e.put("name", u == null ? no : u[3]);
            e.put("distance", String.format("%.2f", sorted.get(i).getValue()[0]));
            e.put("times", (int) sorted.get(i).getValue()[1]);
            result.add(e);
            if (no.equals(studentno)) mine = e;
        }
        JSONObject out = new JSONObject();
        out.put("r", "1");
        out.put("m", "1");
        out.put("result", result.toJSONString());
        out.put("myresult", mine.toJSONString());
        return out.toJSONString();
    }

    // Score rows "no;quality;skill;theory;usual;bonus;total" joined by "@"; usual grows with valid runs.
    static String excel(String school) {
        StringBuilder rows = new StringBuilder();
        for (String[] u : accounts) {
            if (!u[0].equals(school) || !u[1].equals("student")) continue;
            long n = runs(school).stream().filter(r -> r.getString("studentno").equals(u[2]) && r.getBooleanValue("valid")).count();
            long usual = Math.min(100, 60 + 10 * n);
            rows.append(rows.length() > 0 ? "@" : "").append(u[2]).append(";80;85;90;").append(usual).append(";0;")
                    .append(Math.round((80 + 85 + 90 + usual) / 4.0));
        }
        return rows.length() > 0 ? rows.toString() : "failed";
    }

    static String answer(JSONArray m) {
        JSONObject o = new JSONObject();
        o.put("r", "1");
        o.put("m", m);
        return o.toJSONString();
    }

    static String[] account(String school, String name) {
        return account(school, name, null);
    }

    static String[] account(String school, String name, String id) {
        for (String[] u : accounts) {
            if (u[0].equals(school) && (u[3].equals(name) || u[2].equals(id))) return u;
        }
        return null;
    }

    static String serverPath(String school) {
        return BASE + school + "/DragonFlyServ/";
    }

    static String h5url(String school) {
        return BASE + school + "/h5/index.html";
    }

    static String schoolName(String school) {
        for (String[] s : SCHOOLS) if (s[0].equals(school)) return s[1];
        return "";
    }

    static void keep(String kind, String text) {
        uploads.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(text);
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
