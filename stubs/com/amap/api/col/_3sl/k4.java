// Stands for the map SDK's indoor floor controller, bound to its map delegate.
package com.amap.api.col._3sl;

public final class k4 {
    public m4 a;
}
