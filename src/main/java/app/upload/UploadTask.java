package app.upload;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;

import app.data.HttpHelper;

/**
 * Mode 4 uploads one photo (payload: its File) to the URL given to execute, and deletes it once
 * the server accepts it. Mode 3 (payload: the Pedometer) is the update check: when the server
 * names a newer version than MainActivity.versionName, UpdateDownload downloads its package.
 */
public final class UploadTask extends AsyncTask<String, Void, String> {
    public static final String VERSION_URL = "http://cloud.example:8012/cloud/DflyServer";

    public final int mode;
    public Object payload;

    public UploadTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final String doInBackground(String... params) {
        try {
            if (mode == 4) {
                return uploadPhoto(params[0], (File) payload);
            }
            // Answer: {"version":"x.y.z","url":"<package address>"}.
            String answer = HttpHelper.post(VERSION_URL, "name=" + URLEncoder.encode("['getversion','android']", "UTF-8"));
            if (StringUtils.isBlank(answer) || answer.equals("failed")) {
                return null;
            }
            JSONObject version = JSON.parseObject(answer);
            if (isNewer(version.getString("version"), MainActivity.versionName)) {
                return version.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(String result) {
        if (mode == 3 && result != null) {
            new UpdateDownload((Pedometer) payload).start(result);
        }
    }

    // The file's bytes are the request body, its name goes in the query; answer {"r":"1"} accepts.
    public static String uploadPhoto(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "?filename=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = conn.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        String answer;
        try (InputStream in = conn.getInputStream()) {
            answer = new String(in.readAllBytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
        if ("1".equals(JSON.parseObject(answer).getString("r"))) {
            file.delete();
        }
        return answer;
    }

    // Compares dotted versions part by part as numbers; a missing part counts as 0.
    public static boolean isNewer(String offered, String current) {
        if (StringUtils.isBlank(offered)) return false;
        String[] a = offered.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    public static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
