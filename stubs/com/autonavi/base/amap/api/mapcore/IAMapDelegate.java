// Stands for the map SDK's map delegate interface.
package com.autonavi.base.amap.api.mapcore;

import com.autonavi.base.amap.mapcore.MapConfig;

public interface IAMapDelegate {
    MapConfig getMapConfig();

    void setMapCustomEnable(boolean enabled, boolean force);

    void reloadMapCustomStyle();
}
