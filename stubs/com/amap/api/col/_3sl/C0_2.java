// Stands for the location SDK's manager: LocationManager fixes, turned into GCJ-02 MapResults on the main thread.
package com.amap.api.col._3sl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import app.coord.CoordConverter;
import app.coord.GeoPoint;
import app.location.MapResult;
import app.location.MapResultCallback;
import location.LocationMode;
import location.LocationOption;

public final class C0_2 implements LocationListener, Handler.Callback {
    public boolean h;              // started
    public boolean s;              // destroyed
    public MapResultCallback b;
    public LocationOption d = new LocationOption();
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public C0_2(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void a() {
        // The bridge sets interval, the run pages intervalMillis: the one lowered from the default counts.
        long interval = Math.min(d.interval, d.intervalMillis);
        try {
            // Fixes come only from Android's own GPS and network providers here, while the
            // location SDK this stands for also locates through its own Wi-Fi and cell-tower
            // service.
            if (d.locationMode != LocationMode.Battery_Saving) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, this, Looper.getMainLooper());
            }
            if (d.locationMode != LocationMode.Device_Sensors) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0f, this, Looper.getMainLooper());
            }
            h = true;
        } catch (RuntimeException e) {
            // No permission or no provider: the listener gets a failed result.
            manager.removeUpdates(this);
            MapResult failed = new MapResult();
            failed.latitude = Double.MIN_VALUE;
            failed.longitude = Double.MIN_VALUE;
            c(1, failed, 0L);
        }
    }

    public void e() {
        manager.removeUpdates(this);
        h = false;
    }

    // Posts a message to the manager: 1 delivers a result, 1011 shuts the manager down.
    public void c(int what, Object obj, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1011) {
            e();
            b = null;
        } else if (message.what == 1 && b != null) {
            b.onResult((MapResult) message.obj);
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        CoordConverter converter = new CoordConverter(context);
        converter.fromType = 7;
        converter.setSource(new GeoPoint(location.getLatitude(), location.getLongitude()));
        GeoPoint point = converter.convert();
        MapResult result = new MapResult();
        result.status = 1;
        result.latitude = point.latitude;
        result.longitude = point.longitude;
        if (d.needDetail && d.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    result.address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        if (b != null) {
            b.onResult(result);
        }
    }
}
