/*
 * Draws a translucent dark track over the whole view, and over it an orange bar whose width is
 * progress percent of the view's width. setProgress clamps the value and redraws, and handler lets
 * other threads drive it through the main thread.
 */
package com.example.hongqingting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.messaging.MessageHandler;

/**
 * A bar filled to progress percent. ProgressTicker moves it towards targetProgress through
 * handler (MessageHandler kind 0 calls setProgress on the main thread).
 */
public class MyProgressView extends View {
    public int progress = 0;
    public int targetProgress = 100;
    public final MessageHandler handler = new MessageHandler(0, this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressView(Context context) {
        super(context);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setProgress(int value) {
        // Clamped to 0..100: 130 stores 100 and -5 stores 0, so the bar never leaves the view.
        this.progress = Math.max(0, Math.min(value, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0x33000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0xFF, 0x57, 0x22));
        // Dividing by 100f keeps fractional widths: at 37 percent of 300 px, 11100 / 100f gives a
        // bar 111 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
