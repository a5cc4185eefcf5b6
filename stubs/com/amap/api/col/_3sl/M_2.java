// Stands for the map SDK's offline map download listener.
package com.amap.api.col._3sl;

public interface M_2 {
    void a(J_2 city);
}
