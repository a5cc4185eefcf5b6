/*
 * Reacts to system and app broadcasts, with the reaction picked by kind. It can update a download
 * progress dialog, tell a ChargeMonitor about plug changes, call f_2.p, track Wi-Fi scan and state
 * changes in a WifiCollector, destroy a LocationHelperService, or install a finished
 * DownloadManager download. One class serves every registration, so each instance must be created
 * with the kind that matches the filter it is registered for, together with the target object its
 * branch casts to.
 */
package app.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.hongqingting.LocationHelperService;
import com.example.hongqingting.Pedometer;
import com.jebysun.updater.widget.DownloadProgressDialogActivity;

import app.location.WifiMonitor;
import app.log.Logger;
import app.power.ChargeMonitor;
import app.upload.UpdateDownload;
import app.util.FormatUtil;
import app.wifi.WifiCollector;

/**
 * kind picks the branch and target's type: 0 DownloadProgressDialogActivity, 1 ChargeMonitor, 2
 * f_2, 3 WifiMonitor, 4 LocationHelperService, anything else UpdateDownload. A mismatched target
 * fails with ClassCastException.
 */
public final class DispatchReceiver extends BroadcastReceiver {
    // Selects which behaviour onReceive runs for this instance.
    public final int kind;
    /**
     * Not final, and left null by the no-argument constructor.
     */
    public Object target;

    public DispatchReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Defaults to kind 4; that branch checks target for null, so such a receiver does nothing
     * until target is assigned.
     */
    public DispatchReceiver() {
        this.kind = 4;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int i = this.kind;
        if (i == 0) {
            // The extra type decides the step: 1 stores the total size, 2 the size text template,
            // 3 a progress value, and 4 closes the dialog. Other types and other actions are
            // ignored.
            if (intent.getAction().equals("action_broadcast_progress")) {
                int type = intent.getIntExtra("type", 0);
                DownloadProgressDialogActivity activity = (DownloadProgressDialogActivity) this.target;
                if (type == 1) {
                    activity.totalSize = intent.getFloatExtra("max", 0.0f);
                } else if (type == 2) {
                    activity.sizeFormat = intent.getStringExtra("format");
                } else if (type == 3) {
                    float progress = intent.getFloatExtra("progress", 0.0f);
                    // A total of 0 means the size is unknown, so the bar turns indeterminate, the
                    // percentage is hidden, and only the downloaded amount fills %1f in the
                    // template.
                    if (activity.totalSize == 0.0f) {
                        activity.downloadedSize = progress;
                        activity.progressBar.setIndeterminate(true);
                        activity.progressBar.setProgress(0);
                        activity.percentText.setVisibility(View.INVISIBLE);
                        activity.sizeText.setText(activity.sizeFormat.replace("%1f", FormatUtil.formatSize(activity.downloadedSize)));
                    } else {
                        activity.downloadedSize = progress;
                        ProgressBar progressBar = activity.progressBar;
                        // Scales progress into the bar's range. For example, with max 100, total
                        // 2048 and progress 512, the bar is set to 25 and the text reads 25%, and
                        // %2f receives the formatted total.
                        progressBar.setProgress((int) ((progressBar.getMax() * progress) / activity.totalSize));
                        activity.percentText.setText(((int) ((progress * 100.0f) / activity.totalSize)) + "%");
                        activity.sizeText.setText(activity.sizeFormat.replace("%1f", FormatUtil.formatSize(activity.downloadedSize)).replace("%2f", FormatUtil.formatSize(activity.totalSize)));
                    }
                } else if (type == 4) {
                    activity.finish();
                }
            }
        } else if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        // Finished system download: install the package on success, report failure otherwise.
                        UpdateDownload download = (UpdateDownload) this.target;
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Looks the download up by its stored id; when no row comes back nothing
                        // happens, but the cursor is still closed.
                        query.setFilterById(download.downloadId);
                        Cursor cursor = download.downloadManager.query(query);
                        if (cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex("status"));
                            Context pedometer = download.pedometer;
                            // Only STATUS_SUCCESSFUL and STATUS_FAILED lead to any action;
                            // running, pending or paused states just wait for the next broadcast.
                            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                                if (status == DownloadManager.STATUS_FAILED) {
                                    Toast.makeText(pedometer, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Uri uriForDownloadedFile = download.downloadManager.getUriForDownloadedFile(download.downloadId);
                                if (uriForDownloadedFile != null) {
                                    Intent installIntent = new Intent("android.intent.action.VIEW");
                                    installIntent.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
                                    // NEW_TASK is needed because the stored Context may not be an
                                    // Activity, and the grant flags let the installer open the
                                    // content URI.
                                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    pedometer.startActivity(installIntent);
                                    // Unregisters only after a successful launch, so a failed
                                    // download or a null URI leaves the receiver listening.
                                    pedometer.unregisterReceiver(download.receiver);
                                }
                            }
                        }
                        cursor.close();
                        return;
                    }
                    LocationHelperService locationHelperService = (LocationHelperService) this.target;
                    // Null when the receiver was built with the no-argument constructor and never
                    // given a target.
                    if (locationHelperService != null) {
                        locationHelperService.onDestroy();
                    }
                } else if (context == null || intent == null) {
                    return;
                } else {
                    try {
                        String action = intent.getAction();
                        if (TextUtils.isEmpty(action)) {
                            return;
                        }
                        if (action.equals("android.net.wifi.SCAN_RESULTS")) {
                            WifiCollector collector = ((WifiMonitor) this.target).collector;
                            // Updates the timestamp only when more than 4900 ms have passed since
                            // the last recorded scan, so bursts keep the earlier time. For
                            // example, scans at 10000 and 13000 leave it at 10000, while a third
                            // at 15000 moves it to 15000.
                            if (collector != null && collector.wifiManager != null && SystemClock.elapsedRealtime() - WifiCollector.lastScanTime > 4900) {
                                WifiCollector.lastScanTime = SystemClock.elapsedRealtime();
                            }
                        } else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                            WifiCollector collector = ((WifiMonitor) this.target).collector;
                            if (collector != null && collector.wifiManager != null) {
                                // Only sets a flag for the collector to act on later; nothing else
                                // happens here.
                                collector.wifiStateChanged = true;
                            }
                            return;
                        } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
                            WifiCollector collector = ((WifiMonitor) this.target).collector;
                            if (collector != null) {
                                // Drops the cached connection info whenever the network connection
                                // state changes.
                                collector.connectionInfo = null;
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } catch (Throwable th) {
                        // Throwables from the action checks are logged under the tag Aps and not
                        // rethrown.
                        Logger.error("Aps", "onReceive", th);
                        return;
                    }
                    try {
                        // Reached only for SCAN_RESULTS; a missing resultsUpdated extra counts as
                        // true.
                        if (intent.getExtras() != null && intent.getExtras().getBoolean("resultsUpdated", true)) {
                            WifiCollector collector = ((WifiMonitor) this.target).collector;
                            if (collector != null) {
                                System.currentTimeMillis();
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
            } else {
                ((androidx.fragment.app.f_2) this.target).p();
            }
        } else if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            // plugged is 0 on battery and positive for any charger type, and a missing extra gives
            // -1, which is treated as disconnected. This runs on every BATTERY_CHANGED, so the
            // monitor can be told the same state many times.
            int plugged = intent.getIntExtra("plugged", -1);
            ChargeMonitor chargeMonitor = (ChargeMonitor) this.target;
            if (plugged <= 0) {
                chargeMonitor.onPowerDisconnected();
            } else {
                chargeMonitor.onPowerConnected();
            }
        }
    }
}
