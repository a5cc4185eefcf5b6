package app.run;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.TextView;
import com.example.hongqingting.R;

/**
 * The run page's main-thread messages. kind 0 (debug): 4001 shows the fix details in the status
 * text. kind 1 (ui): 3001 finishes a stopped run (final time and distance, the saved record, the
 * relay's stop, the run-state files dropped); 3002 shows the signal level.
 */
public final class RunMessageHandler extends Handler {
    public final RunFragment fragment;
    public final int kind;

    public RunMessageHandler(RunFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message msg) {
        RunFragment f = fragment;
        if (f.rootView == null) return;
        switch (msg.what) {
            case 4001:
                f.infoText = (String) msg.obj;
                f.statusText.setText(f.infoText);
                break;
            case 3001: {
                Chronometer chronometer = f.rootView.findViewById(R.id.run_timer);
                // A paused run keeps the time pauseRun stored.
                if (!f.paused) {
                    f.elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                }
                chronometer.stop();
                TextView distanceText = f.rootView.findViewById(R.id.run_distance);
                distanceText.setText(f.distanceFormat.format(f.totalDistance() / 1000.0));
                if (f.callback.registered && f.locationManager != null) {
                    f.locationManager.unregisterGnssStatusCallback(f.callback);
                    f.callback.registered = false;
                }
                f.saveRunRecord();
                RunFragment.reportStopToServer(f);
                f.deleteRunFiles();
                f.paused = false;
                break;
            }
            case 3002:
                f.infoValue = "GPS信号：" + f.signalLevel + "/5  卫星：" + f.gpsLevel;
                f.headerText.setText(f.infoValue);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
