// Stands for the map SDK's utility error log.
package com.amap.api.col._3sl;

import android.util.Log;

public final class H2 {
    public static void a(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
