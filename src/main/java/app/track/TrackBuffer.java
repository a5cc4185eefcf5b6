package app.track;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/** The latest positions of the run, at most capacity of them; the oldest goes first. */
public final class TrackBuffer {
    public final int capacity;
    public final ArrayList<LatLng> points = new ArrayList<LatLng>();

    public TrackBuffer(int capacity) {
        this.capacity = capacity;
    }

    public final synchronized void add(LatLng point) {
        points.add(point);
        while (points.size() > capacity) {
            points.remove(0);
        }
    }
}
