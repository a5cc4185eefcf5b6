// Stands for the AMap map view: a plain FrameLayout that draws nothing and holds its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing to set up: no map surface is drawn.
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }
}
