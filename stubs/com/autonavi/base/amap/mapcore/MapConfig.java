// Stands for the map SDK's map settings: pro features and the custom style.
package com.autonavi.base.amap.mapcore;

public final class MapConfig {
    public boolean proFunctionAuthEnable = true;
    public boolean useProFunction;
    public boolean customStyleEnable;

    public void setProFunctionAuthEnable(boolean enabled) {
        proFunctionAuthEnable = enabled;
    }

    public boolean isUseProFunction() {
        return useProFunction;
    }

    public boolean isCustomStyleEnable() {
        return customStyleEnable;
    }
}
