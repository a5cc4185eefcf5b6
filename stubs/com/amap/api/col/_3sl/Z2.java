// Stands for the map SDK's record upload rule; rules chain, each naming the next.
package com.amap.api.col._3sl;

public final class Z2 {
    public final Z2 a;
    public final int b;

    public Z2(int kind) {
        this(null, kind);
    }

    public Z2(Z2 next, int kind) {
        this.a = next;
        this.b = kind;
    }
}
