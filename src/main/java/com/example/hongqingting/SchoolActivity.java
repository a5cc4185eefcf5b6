/*
 * Shows a bundled asset page in a WebView with JavaScript enabled. The page gets a
 * JavaScriptinterface object exposed as "android", and a SchoolWebViewClient handles its loads. A
 * result for permission request 100 either asks the user to reopen the app, when any permission
 * was denied, or finishes this screen and opens MainActivity.
 */
package com.example.hongqingting;

import app.callback.SchoolHandlerCallback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.JavaScriptinterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import app.run.SchoolWebViewClient;

import app.data.DebugLog;

public class SchoolActivity extends BaseActivity {
    public static boolean firstLaunch = true;

    /**
     * Set in onCreate and used as the context for permission messages.
     */
    public static SchoolActivity instance;

    public WebView webView;

    public SchoolActivity() {
        new ArrayList();
        new Handler(new SchoolHandlerCallback(1, this));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    public final void initWebView() {
        this.webView = findViewById(R.id.wv_scandal);
        // Draws this view in software rather than with hardware acceleration.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.webView.loadUrl("file:///android_asset/www/xuexiaobangding.html");
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultFontSize(15);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // Cached content is used whenever present, even if stale, and the network only when
        // nothing is cached.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        this.webView.setWebViewClient(new SchoolWebViewClient(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_school);
            instance = this;
            initWebView();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String s = sw.toString();
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            boolean denied = false;
            // Any denied entry marks the result as failed; an empty result array counts as
            // success.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                String.valueOf(grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }
            if (denied) {
                DebugLog.show(instance, "获取权限失败,请重新打开");
                return;
            }
            DebugLog.show(instance, "获取权限成功,欢迎使用");
            // This screen finishes and MainActivity starts only when nothing was denied.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        // Codes other than 100 go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
