// Stands for the map SDK's UI settings: the stored switches pushed to the map delegate a.
package com.amap.api.col._3sl;

public final class s_2 {
    public m4 a;
    public boolean e;  // my-location button
    public boolean g;  // zoom controls
    public boolean h;  // compass
    public boolean i;  // scale
    public boolean j;  // logo
    public boolean m;  // indoor switch
}
