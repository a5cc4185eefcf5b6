// Stands for the map SDK's download progress holder: a() stores the two values of a progress message.
package com.amap.api.col._3sl;

public final class G1_2 {
    public int b;  // state
    public int c;  // percent done

    public static void a(G1_2 owner, int state, int percent) {
        owner.b = state;
        owner.c = percent;
    }
}
