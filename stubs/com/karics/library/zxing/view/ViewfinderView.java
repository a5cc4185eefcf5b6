// Stand-in for the scanner's ViewfinderView: f is its list of possible result points, drawn as dots.
package com.karics.library.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import barcode.ScanResult;

import java.util.ArrayList;

public final class ViewfinderView extends View {
    public final ArrayList<ScanResult> f = new ArrayList<>(5);
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (f) {
            for (ScanResult point : f) canvas.drawCircle(point.x, point.y, 6.0f, paint);
        }
    }
}
