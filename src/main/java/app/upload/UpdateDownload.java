package app.upload;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import com.example.hongqingting.Pedometer;

import app.receiver.DispatchReceiver;

/**
 * The app's update download, started from the Pedometer; receiver installs the package once the
 * download completes.
 */
public final class UpdateDownload {
    public long downloadId;
    public DownloadManager downloadManager;
    public Pedometer pedometer;
    public DispatchReceiver receiver;

    public UpdateDownload(Pedometer pedometer) {
        this.pedometer = pedometer;
        this.downloadManager = (DownloadManager) pedometer.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public final void start(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("下载更新");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        this.downloadId = downloadManager.enqueue(request);
        // DispatchReceiver's last kind is this download's; the broadcast comes from the system.
        this.receiver = new DispatchReceiver(5, this);
        pedometer.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }
}
