// Stands for the AMap coordinate converter: GPS (WGS-84, type 7) to the map's GCJ-02.
package app.coord;

import android.content.Context;

public final class CoordConverter {
    private static final double A = 6378245.0;              // Krasovsky semi-major axis
    private static final double EE = 0.00669342162296594323; // its eccentricity squared
    public int fromType;    // source type; 7 is GPS
    public int sourceType;  // the same setting, under the name RunNoteActivity sets
    private GeoPoint source;

    public CoordConverter(Context context) {
    }

    public void setSource(GeoPoint point) {
        source = point;
    }

    public void setPoint(GeoPoint point) {
        setSource(point);
    }

    // Null without a source; other source types are already map coordinates; outside China GCJ-02 is WGS-84.
    public GeoPoint convert() {
        if (source == null || (fromType != 7 && sourceType != 7)) {
            return source;
        }
        double lat = source.latitude;
        double lng = source.longitude;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return source;
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new GeoPoint(lat + dLat, lng + dLng);
    }
}
