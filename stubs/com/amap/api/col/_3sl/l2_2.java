// Stands for the map SDK's record settings factory.
package com.amap.api.col._3sl;

import android.content.Context;

public final class l2_2 {
    public static G3 b() {
        return new G3();
    }

    public static void g(Context context, G3 config, String folder, int maxFiles, int maxBytes, String kind) {
        config.a = context;
        config.b = folder;
        config.c = maxFiles;
        config.d = maxBytes;
        config.f = kind;
    }
}
