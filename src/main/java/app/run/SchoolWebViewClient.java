package app.run;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.SchoolActivity;

/**
 * Keeps the binding page's links inside the WebView. The page goes to "app://bound" after a
 * binding; once a user is bound, the permissions are asked for with code 100, whose result
 * closes the page and opens MainActivity.
 */
public final class SchoolWebViewClient extends WebViewClient {
    public final SchoolActivity activity;

    public SchoolWebViewClient(SchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("app://bound")) {
            return false;
        }
        if (MainActivity.isBound()) {
            activity.requestPermissions(new String[]{
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"}, 100);
        }
        return true;
    }
}
