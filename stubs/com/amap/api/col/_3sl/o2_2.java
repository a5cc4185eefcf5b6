// Stands for the map SDK's text utilities; m() hands its argument back as is.
package com.amap.api.col._3sl;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class o2_2 {
    public static byte[] i(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String m(String text) {
        return text;
    }

    public static String r(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String a(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
