// Stands for the map SDK's map delegate: its GL engine, indoor building, custom style and UI switches.
package com.amap.api.col._3sl;

import com.autonavi.base.ae.gmap.GLMapEngine;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;

public final class m4 implements IAMapDelegate {
    public GLMapEngine a0 = new GLMapEngine();
    public int o;            // engine id of this map
    public boolean q;        // map destroyed
    public C_2 u;            // indoor building shown
    public boolean zoomControls, scale, compass, myLocationButton, indoorSwitch, logo, customStyle;
    private final MapConfig config = new MapConfig();

    public void showZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void showScaleEnabled(boolean enabled) {
        scale = enabled;
    }

    public void showCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void showMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void showIndoorSwitchControlsEnabled(boolean enabled) {
        indoorSwitch = enabled;
    }

    public void showLogoEnabled(boolean enabled) {
        logo = enabled;
    }

    // Nothing is drawn, so there is no logo to redraw.
    public void refreshLogo() {
    }

    public void setIndoorBuildingInfo(C_2 building) {
        u = building;
    }

    @Override
    public MapConfig getMapConfig() {
        return config;
    }

    @Override
    public void setMapCustomEnable(boolean enabled, boolean force) {
        customStyle = enabled;
    }

    // Nothing is drawn, so there is no style to reload.
    @Override
    public void reloadMapCustomStyle() {
    }
}
