// Stands for an AMap marker: its options, on the map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
