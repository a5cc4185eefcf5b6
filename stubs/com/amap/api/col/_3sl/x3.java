// Stands for a map SDK helper the run and binding pages create and drop; it keeps only the number given.
package com.amap.api.col._3sl;

public final class x3 {
    public final int a;

    public x3(int page) {
        this.a = page;
    }
}
