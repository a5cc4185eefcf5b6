package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.scan.ResultBuffer;
import app.ui.CallbackTask;

import barcode.ScanResult;

import com.amap.api.col._3sl.C_2;
import com.amap.api.col._3sl.a1_2;
import com.amap.api.col._3sl.g1_2;
import com.amap.api.col._3sl.k4;
import com.amap.api.col._3sl.m4;
import com.autonavi.base.ae.gmap.gloverlay.CrossVectorOverlay;
import com.autonavi.base.ae.gmap.gloverlay.RouteOverlayInner;
import com.example.hongqingting.AboutActivity;
import com.example.hongqingting.R;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.datepicker.k_2;
import com.karics.library.zxing.view.ViewfinderView;

import compat.CallbackHolder;
import drag.DragHelper;
import layout.ListLayout;
import typeface.TypefaceCallback;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MessageTask's and CallbackTask's kinds run as their posters run them, and ResultBuffer. */
@RunWith(RobolectricTestRunner.class)
public class SystemTasksTest {
    final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    final Object[] seen = new Object[2];
    final TypefaceCallback fonts = new TypefaceCallback() {
        public void onTypefaceRetrieved(Typeface typeface) {
            seen[0] = typeface;
        }

        public void onTypefaceFailed(int reason) {
            seen[1] = reason;
        }
    };

    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View show(View view, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        activity.setContentView(root);
        idleFor(100);
        return view;
    }

    @Test
    public void messageTaskKinds() throws Exception {
        SwipeDismissBehavior swipe = new SwipeDismissBehavior();
        View card = show(new View(activity), 50);
        swipe.a = new DragHelper(card);
        swipe.a.scroller.startScroll(0, 0, 100, 0, 300);
        new MessageTask(swipe, card, false).run(); // reposts itself each frame until settled
        idleFor(1000);
        assertEquals(100, card.getLeft());

        new MessageTask(new CallbackHolder(fonts), 1, Typeface.DEFAULT).run();
        new MessageTask((app.ui.ValueSink) v -> seen[1] = v, 2, "v").run();
        assertSame(Typeface.DEFAULT, seen[0]);
        assertEquals("v", seen[1]);

        m4 map = new m4();
        a1_2 floorSwitch = new a1_2(activity);
        new MessageTask(floorSwitch, 4, map).run();
        assertEquals(View.GONE, floorSwitch.getVisibility());
        byte[] style = {1};
        new MessageTask(style, 5, map).run();
        assertSame(style, map.a0.trafficStyle);
        CrossVectorOverlay cross = new CrossVectorOverlay();
        RouteOverlayInner route = new RouteOverlayInner();
        new MessageTask(cross, 6, map).run();
        new MessageTask(route, 7, map).run();
        new MessageTask(cross, 8, map).run();
        new MessageTask(MotionEvent.obtain(0, 0, 0, 1, 1, 0), 9, map).run();
        assertEquals(Arrays.asList(route), map.a0.getOverlayBundle(map.o).overlays);

        new MessageTask("{\"a\":1}", 3, activity).run(); // the record is written under its MD5
        File[] records = new File(activity.getFilesDir(), "j").listFiles();
        assertTrue(records[0].getName().matches("[0-9a-f]{32}-\\d+"));
        assertTrue(new String(Files.readAllBytes(records[0].toPath()), "UTF-8").endsWith("\"details\":{\"a\":1}"));

        k4 floors = new k4();
        floors.a = map;
        map.u = new C_2();
        map.u.floor_names = new String[]{"F4", "F3", "F2", "F1", "B1"};
        map.u.activeFloorName = "F3";
        g1_2 picker = (g1_2) show(new g1_2(activity), 40);
        picker.setVisibility(View.INVISIBLE);
        new MessageTask(picker, 10, floors).run(); // offset 2, scrolled by CallbackTask kind 2
        idleFor(1000);
        assertEquals(3, picker.l);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.computeScroll(); // the draw pass that moves a smooth scroll
        assertEquals(80, picker.getScrollY());

        activity.showToast("one");
        Object toast = activity.toast;
        activity.showToast("two"); // the one toast is reused
        assertSame(toast, activity.toast);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackTaskKindsAndResultBuffer() {
        new CallbackTask(3, 0, new CallbackHolder(fonts)).run();
        assertEquals(3, seen[1]);

        int[] ready = {0};
        androidx.emoji2.text.f_2 init = new androidx.emoji2.text.f_2() {
            public void a() {
                ready[0]++;
            }
        };
        new CallbackTask(Arrays.asList(init, init), 1, null).run();
        new CallbackTask(Arrays.asList(init), 0, null).run();
        assertEquals(2, ready[0]);

        k_2 calendar = new k_2();
        calendar.Y = new RecyclerView(activity);
        calendar.Y.l = new ListLayout() {
            public void scrollToPosition(RecyclerView view, int position) {
                ready[0] = position;
            }
        };
        new CallbackTask(7, 3, calendar).run();
        calendar.Y.u = true;
        new CallbackTask(9, 3, calendar).run();
        assertEquals(7, ready[0]);

        new CallbackTask(R.string.app_name, 99, activity).run();
        assertEquals("红蜻蜓", ShadowToast.getTextOfLatestToast());

        ViewfinderView finder = new ViewfinderView(activity, null);
        ResultBuffer buffer = new ResultBuffer(finder);
        for (int i = 0; i <= 20; i++) buffer.addResult(new ScanResult(i, 0));
        assertEquals(10, finder.f.size());
        assertEquals(11f, finder.f.get(0).x, 0f);
    }
}
