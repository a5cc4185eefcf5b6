/*
 * Builds MainActivity and drains the main looper. It then keeps building whichever activity the
 * current one started, passing it that Intent, until nothing was started or the Intent has no
 * explicit component. The last activity's decor view is walked by printTexts, laid out at 720×1280
 * and drawn into a bitmap saved as PNG.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: launches MainActivity as Android would, follows into each activity it opens, prints
 * the texts on screen and writes a screenshot to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started: " + current.getClass().getSimpleName());
        Intent next;
        // Only explicit intents can be followed, because the class to build is loaded from the
        // component's class name.
        while ((next = shadowOf(current).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Opened: " + current.getClass().getSimpleName());
        }
        View root = current.getWindow().getDecorView();
        printTexts(root);
        // The decor view is measured and laid out at exactly the bitmap's size, so draw fills the
        // 720×1280 canvas.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getPath());
        assertNotNull(current);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
