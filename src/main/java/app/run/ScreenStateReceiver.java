package app.run;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * kind 0: "location_in_background" from OptimizedLocationService; the fix in its "result" extra
 * goes to the run only while the screen is off (with the screen on the page's own listeners
 * deliver the same fixes). kind 1: screen on, off and user present.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    /** Set by kind 1; read by kind 0. */
    public static boolean screenOff = false;

    public final RunFragment fragment;
    public final int kind;

    public ScreenStateReceiver(RunFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (kind == 0) {
            String result = intent.getStringExtra("result");
            if (!"location_in_background".equals(action) || result == null || !screenOff) return;
            // "provider,latitude,longitude,accuracy,speed,bearing,time,mock"
            String[] parts = result.split(",");
            if (parts.length < 7) return;
            Location location = new Location(parts[0]);
            location.setLatitude(Double.parseDouble(parts[1]));
            location.setLongitude(Double.parseDouble(parts[2]));
            location.setAccuracy(Float.parseFloat(parts[3]));
            location.setSpeed(Float.parseFloat(parts[4]));
            location.setBearing(Float.parseFloat(parts[5]));
            location.setTime(Long.parseLong(parts[6]));
            if (parts.length > 7) location.setMock(Boolean.parseBoolean(parts[7]));
            fragment.onLocationReceived(location);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            screenOff = false;
        }
    }
}
