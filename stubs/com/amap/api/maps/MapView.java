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

    // No surface and no render thread: nothing to resume, pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }
}
