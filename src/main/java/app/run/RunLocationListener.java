package app.run;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

/** The run page's listener for one provider: every fix goes to onLocationReceived. */
public final class RunLocationListener implements LocationListener {
    public final RunFragment fragment;
    /** elapsedRealtime of the last fix, 0 before the first; LocationPollTask watches it. */
    public long lastFixTime = 0L;

    public RunLocationListener(RunFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastFixTime = SystemClock.elapsedRealtime();
        fragment.onLocationReceived(location);
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
