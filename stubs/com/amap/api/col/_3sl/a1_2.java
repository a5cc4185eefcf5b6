// Stands for the map SDK's indoor floor switch view.
package com.amap.api.col._3sl;

import android.content.Context;
import android.widget.LinearLayout;

public final class a1_2 extends LinearLayout {
    public a1_2(Context context) {
        super(context);
    }
}
