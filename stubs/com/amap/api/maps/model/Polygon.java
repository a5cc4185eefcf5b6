// Stands for an AMap polygon: its options, on the map until removed, and a point-in-polygon test.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Polygon {
    private final AMap map;
    private final PolygonOptions options;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    // Ray casting on the latitude/longitude plane: a ray from the point crosses the outline an odd
    // number of times exactly when the point lies inside.
    public boolean contains(LatLng point) {
        List<LatLng> vertices = options.getPoints();
        boolean inside = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            LatLng a = vertices.get(i);
            LatLng b = vertices.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void remove() {
        map.polygons.remove(this);
    }
}
