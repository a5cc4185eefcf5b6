// Stands for the map SDK's overlay bundle: the overlays an engine holds.
package com.autonavi.base.ae.gmap.gloverlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GLOverlayBundle {
    public final List<BaseMapOverlay> overlays = new CopyOnWriteArrayList<>();

    public void addOverlay(BaseMapOverlay overlay) {
        overlays.add(overlay);
    }

    public void removeOverlay(BaseMapOverlay overlay) {
        overlays.remove(overlay);
    }
}
