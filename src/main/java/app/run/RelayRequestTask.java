/*
 * Fetches the body of one GET request to url on whatever thread runs this task and stores it,
 * decoded as UTF-8, in the fragment's infoValue. Any failure is printed and leaves infoValue as it
 * was.
 */
package app.run;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one relay request (mode 0: the stop of a run) and keeps the answer in the page's infoValue. */
public final class RelayRequestTask implements Runnable {
    public final RunFragment fragment;
    public final String url;
    public final int mode;

    public RelayRequestTask(RunFragment fragment, String url, int mode) {
        this.fragment = fragment;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                fragment.infoValue = new String(in.readAllBytes(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection stays null if the URL could not be opened; otherwise it is released
            // whether or not the read succeeded.
            if (connection != null) connection.disconnect();
        }
    }
}
