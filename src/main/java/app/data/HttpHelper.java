package app.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;

/**
 * Talks to the servers and packs tracks. Requests answer with the body on 200, the status code as
 * text on any other status, and "" when the server cannot be reached.
 */
public final class HttpHelper {
    // The spreadsheet formats ExportTask sets up for the score table.
    public static WritableFont titleFont;
    public static WritableCellFormat titleFormat;
    public static WritableFont headerFont;
    public static WritableCellFormat headerFormat;
    public static WritableFont cellFont;
    public static WritableCellFormat cellFormat;

    // A body starting with "{" or "[" is sent as JSON, any other as a form.
    public static String post(String url, String body) {
        boolean json = body.startsWith("{") || body.startsWith("[");
        return request(url, body, json ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded");
    }

    public static String postJson(String url, String json) {
        return request(url, json, "application/json;charset=UTF-8");
    }

    public static String get(String url) {
        return request(url, null, null);
    }

    private static String request(String url, String body, String contentType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                return String.valueOf(code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // gzip of the UTF-8 text.
    public static byte[] compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static byte[] encode(String text) {
        return compress(text);
    }

    // Stored bytes as Base64 text for an upload.
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    // Reads back what compress and encode(String) wrote; "" when the bytes are not a track.
    public static String decode(byte[] bytes) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
