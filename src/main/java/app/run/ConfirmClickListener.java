package app.run;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.example.hongqingting.MainActivity;

/**
 * Dialog button listener. Kind 0 (target: the activity) asks for the location permission, kind 1
 * (target: the preferences) remembers the refusal, kind 2 wipes the exercise data (target:
 * BindingInfoClickListener) or refreshes the run list after the upload result (target: RunPageHost).
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ConfirmClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Request code 100 is answered in Pedometer.onRequestPermissionsResult.
                ((Activity) target).requestPermissions(new String[]{
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 100);
                break;
            case 1:
                ((SharedPreferences) target).edit().putBoolean("location_permission_denied_once", true).apply();
                break;
            default:
                if (target instanceof RunPageHost) {
                    ((RunPageHost) target).refresh();
                } else {
                    MainActivity.store.clearRunData();
                }
        }
    }
}
