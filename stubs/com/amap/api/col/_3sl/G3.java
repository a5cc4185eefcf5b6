// Stands for the map SDK's record file settings.
package com.amap.api.col._3sl;

import android.content.Context;

public final class G3 {
    public Context a;
    public String b;   // folder under the app's files
    public int c;      // most files kept
    public int d;      // largest record in bytes
    public Z2 e;       // upload rule
    public String f;   // record kind
}
