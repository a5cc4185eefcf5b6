package app.data;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Smooths a track with a three-point moving average; the first and last points stay. */
public final class PathSmoother {
    public ArrayList<LatLng> smooth(List<LatLng> points) {
        ArrayList<LatLng> result = new ArrayList<>(points);
        for (int i = 1; i < points.size() - 1; i++) {
            LatLng a = points.get(i - 1), b = points.get(i), c = points.get(i + 1);
            result.set(i, new LatLng((a.latitude + b.latitude + c.latitude) / 3, (a.longitude + b.longitude + c.longitude) / 3));
        }
        return result;
    }
}
