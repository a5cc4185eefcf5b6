// Stands for the map SDK's indoor building info: its floor names and the floor shown.
package com.amap.api.col._3sl;

public final class C_2 {
    public String[] floor_names;
    public String activeFloorName;
}
