package app.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.R;
import com.example.hongqingting.util.JavaScriptinterface;

/**
 * Tab 1: the school's h5url page, with the JavaScriptinterface bridge as window.android.
 */
public class WebFragment extends Fragment {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        webView = root.findViewById(R.id.web_bbs);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
        // Links stay in this tab, so Back can walk the page history (Pedometer.onKeyDown).
        webView.setWebViewClient(new WebViewClient());
        // The school's platform address is its h5url, kept with the stored school list.
        String url = MainActivity.store.getPlatform(MainActivity.store.getSchoolNo());
        if (!url.isEmpty()) {
            webView.loadUrl(url);
        }
        return root;
    }
}
