// Stands for the map SDK's custom-style usage report; there is no server to report to.
package com.amap.api.col._3sl;

import android.content.Context;

public final class J3 {
    public static void c(Context context) {
    }
}
