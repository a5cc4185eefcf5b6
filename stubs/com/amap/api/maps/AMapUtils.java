// Stands for the AMap utilities: great-circle distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    // Haversine distance in metres on a sphere of the Earth's mean radius.
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
