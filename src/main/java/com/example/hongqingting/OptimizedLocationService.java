/*
 * Runs as both a started and a bound service. ACTION_START or ACTION_SERVICE turns on updates from
 * the GPS and network providers, and ACTION_STOP turns them off and stops the service. Each fix is
 * flattened into one comma-separated string and broadcast only within the app's own package.
 * Binding returns a stub that handles transaction 1 itself and passes other codes to the stub's
 * default. The updating flag keeps repeated start commands from registering the listener again.
 */
package com.example.hongqingting;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.run.LocationServiceStub;

/**
 * Keeps location updates running while the run page is in the background. Each fix goes out as a
 * "location_in_background" broadcast whose "result" extra reads
 * "provider,latitude,longitude,accuracy,speed,bearing,time,mock".
 */
public class OptimizedLocationService extends Service implements LocationListener {
    public static final String ACTION_START = "com.example.hongqingting.START_LOCATION_UPDATES";
    public static final String ACTION_STOP = "com.example.hongqingting.STOP_LOCATION";
    // The action of the manifest's filter, which the restart after a dropped connection uses.
    public static final String ACTION_SERVICE = "com.example.hongqingting.LocationService";

    public LocationManager locationManager;
    public boolean updating = false;

    // LocationHelperService binds here and calls transaction 1, which only has to be answered.
    @Override
    public IBinder onBind(Intent intent) {
        return new LocationServiceStub() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != 1) return super.onTransact(code, data, reply, flags);
                // enforceInterface throws when the caller's interface token differs, so a
                // mismatched client gets no reply written.
                data.enforceInterface("com.example.hongqingting.ILocationServiceAIDL");
                reply.writeNoException();
                return true;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a null intent. Unknown actions are ignored, and START_NOT_STICKY means
        // the system does not recreate the service after killing it.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action) || ACTION_SERVICE.equals(action)) {
            startUpdates();
        } else if (ACTION_STOP.equals(action)) {
            stopUpdates();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public final void startUpdates() {
        if (updating) return;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Both providers feed the same listener, so GPS and network fixes interleave in the
            // broadcasts. A provider the device lacks is skipped. Updates arrive every 3000 ms
            // with no minimum distance, on the main looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getProvider(provider) != null) {
                    locationManager.requestLocationUpdates(provider, 3000L, 0.0F, this, Looper.getMainLooper());
                }
            }
            // A SecurityException skips this line and leaves updating false, so a later start
            // command tries again.
            updating = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public final void stopUpdates() {
        // locationManager stays null until startUpdates first runs, hence the check. removeUpdates
        // drops every provider registered for this listener.
        if (locationManager != null) locationManager.removeUpdates(this);
        updating = false;
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Field order must match the parser in ScreenStateReceiver, which needs at least seven
        // fields and treats the trailing mock flag as optional.
        String result = location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude()
                + "," + location.getAccuracy() + "," + location.getSpeed() + "," + location.getBearing()
                + "," + location.getTime() + "," + location.isFromMockProvider();
        Intent intent = new Intent("location_in_background");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
