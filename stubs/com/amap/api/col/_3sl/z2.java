// Stands for the map SDK's local broadcast record: one Intent and the receiver entries it goes to.
package com.amap.api.col._3sl;

import android.content.Intent;

import java.util.ArrayList;

public final class z2 {
    public final Intent b_2;
    public final ArrayList c;

    public z2(Intent intent, ArrayList receivers) {
        this.b_2 = intent;
        this.c = receivers;
    }
}
