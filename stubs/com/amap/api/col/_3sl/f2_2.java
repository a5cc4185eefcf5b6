// Stands for the map SDK's record file writer: one file per record, within the configured limits.
package com.amap.api.col._3sl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class f2_2 {
    public static void n(String key, byte[] record, G3 config) throws IOException {
        File folder = new File(config.a.getFilesDir(), config.b);
        folder.mkdirs();
        String[] kept = folder.list();
        if (record.length > config.d || (kept != null && kept.length >= config.c)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, key + "-" + System.nanoTime()))) {
            out.write(record);
        }
    }
}
