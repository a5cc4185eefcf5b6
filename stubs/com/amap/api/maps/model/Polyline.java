// Stands for an AMap polyline: its options, on the map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;
    private float zIndex;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    /**
     * Only stored here; in AMap it also sets the drawing order.
     */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
