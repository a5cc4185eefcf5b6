// Stands for the map SDK's GL engine: one overlay bundle per engine id, the traffic style, taps.
package com.autonavi.base.ae.gmap;

import com.autonavi.base.ae.gmap.gloverlay.GLOverlayBundle;

import java.util.HashMap;
import java.util.Map;

public final class GLMapEngine {
    private final Map<Integer, GLOverlayBundle> bundles = new HashMap<>();
    public byte[] trafficStyle;

    public synchronized GLOverlayBundle getOverlayBundle(int engineId) {
        return bundles.computeIfAbsent(engineId, id -> new GLOverlayBundle());
    }

    public void setTrafficStyleWithTextureData(int engineId, byte[] style) {
        trafficStyle = style;
    }

    // Nothing is drawn, so a tap reaches no overlay.
    public void addGestureSingleTapMessage(float x, float y) {
    }
}
