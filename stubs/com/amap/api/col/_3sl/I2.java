// Stands for the map SDK's queue of pending records.
package com.amap.api.col._3sl;

import java.util.Vector;

public final class I2 {
    public static final Vector b = new Vector();
}
