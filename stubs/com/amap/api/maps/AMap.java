// Stands for the AMap map controller: draws nothing, keeps the overlays and camera so they can be read back.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    // Overlays on the map now; callers may add from worker threads.
    public final List<Marker> markers = new CopyOnWriteArrayList<>();
    public final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    public final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    public boolean myLocationEnabled;
    // The SDK's opening view: central Beijing at zoom 10.
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        polylines.add(line);
        return line;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    // The move is immediate; the listener hears of it on the main thread, as with the SDK.
    public void animateCamera(CameraUpdate update) {
        CameraPosition position = new CameraPosition(update.target, update.zoom);
        camera = position;
        OnCameraChangeListener listener = cameraListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onCameraChange(position);
                listener.onCameraChangeFinish(position);
            });
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }
}
