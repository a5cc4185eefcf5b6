package com.example.hongqingting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.hongqingting.util.BaseActivity;

/**
 * Shows one page: extra_title in the header, extra_url in the WebView.
 */
public class WebViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("extra_title"));
        WebView webView = findViewById(R.id.webview_content);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
