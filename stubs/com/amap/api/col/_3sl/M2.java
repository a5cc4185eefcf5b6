// Stands for the map SDK's error log.
package com.amap.api.col._3sl;

import android.util.Log;

public final class M2 {
    public static void w(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
