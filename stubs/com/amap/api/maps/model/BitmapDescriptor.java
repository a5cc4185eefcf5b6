// Stands for the AMap marker icon; keeps the drawable resource id since nothing is drawn.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
