// Stand-in for the scanner's ViewfinderView: its possible result points are drawn as dots.
package com.karics.library.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;

public final class ViewfinderView extends View {
    public final ArrayList<ResultPoint> possibleResultPoints = new ArrayList<>(5);
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only these dots; the library's view also draws the mask, frame and laser.
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
        }
    }
}
