// Stands for the map SDK's offline map manager, which reports to its listener d.
package com.amap.api.col._3sl;

public final class N_2 {
    public M_2 d;
}
