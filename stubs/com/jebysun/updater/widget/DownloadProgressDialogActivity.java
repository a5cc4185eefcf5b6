// Stand-in for the updater's download progress dialog: A total, B done, z size format, w bar, x size label, y percent label; DispatchReceiver kind 0 updates them.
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
    public float A;
    public float B;
    public String z = "%1f/%2f";
    public ProgressBar w;
    public TextView x;
    public TextView y;
    private DispatchReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        w = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        w.setMax(100);
        x = new TextView(this);
        y = new TextView(this);
        layout.addView(w);
        layout.addView(x);
        layout.addView(y);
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
