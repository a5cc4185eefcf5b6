package app.run;

import android.content.pm.PackageManager;

import com.example.hongqingting.Pedometer;

import app.compat.PermissionChecker;
import app.permission.PermissionRequester;

/**
 * Posted one second after the run page is built: asks for the location permission when the run
 * page still lacks it.
 */
public final class DelayedStartTask implements Runnable {
    public final int kind;

    public DelayedStartTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Pedometer activity = Pedometer.instance;
        if (activity == null || activity.isFinishing()) return;
        if (PermissionChecker.check(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.request(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}
