package com.amap.api.col._3sl;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import com.example.hongqingting.Pedometer;

import app.receiver.DispatchReceiver;

/**
 * The app's update download: a is the DownloadManager id, b the DownloadManager, c the Pedometer
 * it was started from, d the receiver that installs the package once the download completes.
 */
public final class W1 {
    public long a;
    public DownloadManager b;
    public Pedometer c;
    public DispatchReceiver d;

    public W1(Pedometer pedometer) {
        this.c = pedometer;
        this.b = (DownloadManager) pedometer.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public final void start(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("下载更新");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        this.a = b.enqueue(request);
        // DispatchReceiver's last kind is this download's; the broadcast comes from the system.
        this.d = new DispatchReceiver(5, this);
        c.registerReceiver(d, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }
}
