// Stands for the map SDK's offline map city: name, percent downloaded, download state.
package com.amap.api.col._3sl;

public class J_2 {
    public String a;
    public int b;
    public int c;

    public String getCity() {
        return a;
    }

    public int getcompleteCode() {
        return b;
    }

    public int getState() {
        return c;
    }
}
