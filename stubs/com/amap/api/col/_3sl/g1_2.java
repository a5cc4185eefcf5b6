// Stands for the map SDK's indoor floor picker: a scrolling column of floor names.
package com.amap.api.col._3sl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public final class g1_2 extends ScrollView {
    public int c = 40;      // height of one row in px
    public ArrayList d;     // floor names, top row first
    public int j = 1;       // rows shown above the selected one
    public int l;           // selected row
    private final LinearLayout rows;

    public g1_2(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public final void b(String[] names) {
        d = new ArrayList(Arrays.asList(names));
        rows.removeAllViews();
        for (String name : names) {
            TextView row = new TextView(getContext());
            row.setText(name);
            row.setHeight(c);
            rows.addView(row);
        }
    }
}
