package app.run;

import android.location.LocationManager;
import android.os.SystemClock;

/**
 * Watches one provider every 3 s while the run page asks for location (mode 0 GPS with its
 * satellite status, mode 1 network): when its listener has gone quiet for 10 s during a run, the
 * updates for that provider are requested again.
 */
public final class LocationPollTask implements Runnable {
    public final RunFragment fragment;
    public final int mode;

    public LocationPollTask(RunFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        RunFragment f = fragment;
        // A newer task of the same mode replaces this one.
        if (f.stopped || this != (mode == 0 ? f.gpsPollTask : f.networkPollTask)) return;
        LocationManager manager = f.locationManager;
        String provider = mode == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        RunLocationListener listener = mode == 0 ? f.gpsListener : f.networkListener;
        try {
            if (mode == 0 && !f.callback.registered) {
                f.callback.registered = manager.registerGnssStatusCallback(f.callback, f.handler);
            }
            if (f.running && listener.lastFixTime != 0L
                    && SystemClock.elapsedRealtime() - listener.lastFixTime > 10000L
                    && manager.isProviderEnabled(provider)) {
                manager.removeUpdates(listener);
                manager.requestLocationUpdates(provider, 3000L, 0.0F, listener);
                listener.lastFixTime = SystemClock.elapsedRealtime();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        f.handler.postDelayed(this, 3000L);
    }
}
