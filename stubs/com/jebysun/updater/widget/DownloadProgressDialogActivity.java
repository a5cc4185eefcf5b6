// Stand-in for the updater's download progress dialog: DispatchReceiver kind 0 updates its sizes, bar and labels.
package com.jebysun.updater.widget;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.receiver.DispatchReceiver;

public class DownloadProgressDialogActivity extends Activity {
    public float totalSize;
    public float downloadedSize;
    public String sizeFormat = "%1f/%2f";
    public ProgressBar progressBar;
    public TextView sizeText;
    public TextView percentText;
    private DispatchReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        sizeText = new TextView(this);
        percentText = new TextView(this);
        layout.addView(progressBar);
        layout.addView(sizeText);
        layout.addView(percentText);
        setContentView(layout);
        receiver = new DispatchReceiver(0, this);
        registerReceiver(receiver, new IntentFilter("action_broadcast_progress"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
