/*
 * Drives each kind of MessageHandler, MessageTask and CallbackTask through the path its sender
 * uses, then asserts on what reached the target. Handler messages are only delivered when the test
 * advances the main looper, so sends are grouped and then flushed with idle(). Callback results
 * are collected in the shared seen array and in small local holders. Some tests also read the
 * fields of the Robolectric-built AboutActivity, such as its toast.
 */
package app.messaging;

import static app.data.DataFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.EmojiCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.*;
import app.data.RunRecordStore;
import app.map.MapTaskHolder;
import app.scan.ResultBuffer;
import app.tasks.MessageTask;
import app.ui.*;

import com.amap.api.col._3sl.*;
import com.autonavi.base.ae.gmap.gloverlay.*;
import com.example.hongqingting.*;
import com.example.hongqingting.view.MyProgressView;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.zxing.ResultPoint;
import com.karics.library.zxing.view.ViewfinderView;

import compat.CallbackHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** MessageHandler, MessageTask and CallbackTask kinds, each run the way its sender runs it. */
@RunWith(RobolectricTestRunner.class)
public class SystemHandlersTest {
    final AboutActivity act = Robolectric.buildActivity(AboutActivity.class).setup().get();
    /**
     * Slot 0 takes a delivered typeface or city; slot 1 takes a failure reason or a sink value.
     */
    final Object[] seen = new Object[2];

    final ResourcesCompat.FontCallback fontCallback = new ResourcesCompat.FontCallback() {
        public void onFontRetrieved(Typeface typeface) {
            seen[0] = typeface;
        }

        public void onFontRetrievalFailed(int reason) {
            seen[1] = reason;
        }
    };

    /**
     * Advances the main looper's clock by ms and runs every message due by then; idle(0) runs only
     * what is already due.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lays the view out full width at the given height, then idles so its position and size are
     * final before assertions read them.
     */
    View show(View view, int height) {
        FrameLayout root = new FrameLayout(act);
        root.addView(view, new FrameLayout.LayoutParams(-1, height));
        act.setContentView(root);
        idle(100);
        return view;
    }

    /**
     * Copied into a new ArrayList because Arrays.asList is fixed-size and the receiver adds to it.
     */
    static ArrayList entries(ReceiverEntry... entries) {
        return new ArrayList(Arrays.asList(entries));
    }

    @Test
    public void handlerKindsReachTheirTargets() throws Exception {
        MyProgressView bar = new MyProgressView(act);
        bar.targetProgress = 10;
        Thread ticker = new Thread(new ProgressTicker(bar)); // sends 1, 3, 6, 10 to kind 0
        ticker.start();
        // The ticker's messages reach the bar only when the main looper is idled below.
        ticker.join(5000);

        ArrayList<Intent> got = new ArrayList<>();
        LocalBroadcaster local = new LocalBroadcaster(act);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Only the first delivery re-queues the intent, so the extra broadcast goes out
                // once and does not loop.
                if (got.add(intent) && got.size() == 1) local.pendingBroadcasts.add(new z2(intent, entries(new ReceiverEntry(this))));
            }
        };
        ReceiverEntry removed = new ReceiverEntry(receiver);
        removed.removed = true;
        local.pendingBroadcasts.add(new z2(new Intent("a"), entries(new ReceiverEntry(receiver), removed)));
        new MessageHandler(1, local).sendEmptyMessage(1);

        s_2 ui = new s_2();
        m4 map = ui.a = new m4();
        ui.g = ui.i = ui.h = ui.e = ui.m = ui.j = true;
        // Every what from 0 to 6 is sent, because the assertion below expects all six map options
        // set from the true flags.
        for (int what = 0; what <= 6; what++) new MessageHandler(2, ui).sendEmptyMessage(what);
        N_2 offline = new N_2();
        offline.d = city -> seen[0] = city;
        J_2 city = new J_2();
        new MessageHandler(3, offline).obtainMessage(0, city).sendToTarget();
        G1_2 download = new G1_2();
        // Sets arg1 to 4 and arg2 to 40; download.c must end at 40, the arg2 value.
        new MessageHandler(4, download).obtainMessage(0, 4, 40).sendToTarget();
        // None of the four handlers' messages has run until here.
        idle(0);
        assertEquals(10, bar.progress);
        assertEquals(2, got.size()); // the removed entry is skipped, the one queued in delivery goes out
        assertTrue(map.zoomControls && map.scale && map.compass && map.myLocationButton && map.indoorSwitch && map.logo);
        assertSame(city, seen[0]);
        assertEquals(40, download.c);

        MapTaskHolder holder = new MapTaskHolder();
        holder.mapDelegate = map;
        // With pro functions and custom styles enabled, the map must end with a custom style and
        // without pro-function auth.
        map.getMapConfig().useProFunction = map.getMapConfig().customStyleEnable = true;
        holder.contextRef = new WeakReference<>(act);
        new MessageHandler(5, holder).sendEmptyMessage(0); // its task runs MessageTask 11 on the map worker
        waitFor(() -> map.customStyle);
        assertFalse(map.getMapConfig().proFunctionAuthEnable);
    }

    @Test
    public void startGoesToLoginOrToTabsWithTheSchoolsRefreshed() throws Exception {
        BackendServer.start();
        // An empty store holds no bound user, so the first start must go to login and finish.
        MainActivity.store = new RunRecordStore(act);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        MainActivity.store.saveUserInfo("张三", "10594", "", "", "2021001", "", "男");
        // Once a name, school and uid are saved, start must go to Pedometer instead.
        MainActivity.store.updateUid("1001", "张三");
        MainActivity bound = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Pedometer.class.getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> MainActivity.store.getServerPath("10594") != null); // SyncThread type 0
    }

    @Test
    public void messageTaskKinds() throws Exception {
        SwipeDismissBehavior swipe = new SwipeDismissBehavior();
        View card = show(new View(act), 50);
        swipe.viewDragHelper = new ViewDragHelper(card);
        // The scroll runs 100 px to the right over 300 ms; idling for 1000 ms lets every reposted
        // frame run, leaving the card's left edge at 100.
        swipe.viewDragHelper.scroller.startScroll(0, 0, 100, 0, 300);
        new MessageTask(swipe, card, false).run(); // reposts itself each frame until settled
        idle(1000);
        assertEquals(100, card.getLeft());

        // Kind 1 hands the typeface to the font callback (slot 0); kind 2 hands "v" to the sink
        // (slot 1).
        new MessageTask(new CallbackHolder(fontCallback), 1, Typeface.DEFAULT).run();
        new MessageTask((ValueSink) v -> seen[1] = v, 2, "v").run();
        assertArrayEquals(new Object[]{Typeface.DEFAULT, "v"}, seen);

        m4 map = new m4();
        a1_2 floorSwitch = new a1_2(act);
        new MessageTask(floorSwitch, 4, map).run();
        assertEquals(View.GONE, floorSwitch.getVisibility());
        byte[] style = {1};
        // Kind 5 must keep the very array given, not a copy.
        new MessageTask(style, 5, map).run();
        assertSame(style, map.a0.trafficStyle);
        RouteOverlayInner route = new RouteOverlayInner();
        new MessageTask(new CrossVectorOverlay(), 6, map).run();
        new MessageTask(route, 7, map).run();
        // Kind 8 gets the bundle's first overlay, after which only route must be left in it.
        new MessageTask(map.a0.getOverlayBundle(map.o).overlays.get(0), 8, map).run();
        assertEquals(Arrays.asList(route), map.a0.getOverlayBundle(map.o).overlays);

        new MessageTask("{\"a\":1}", 3, act).run(); // the record is written even without a digest
        File record = new File(act.getFilesDir(), "j").listFiles()[0];
        assertTrue(new String(Files.readAllBytes(record.toPath()), "UTF-8").endsWith("\"details\":{\"a\":1}"));

        k4 floors = new k4();
        floors.a = map;
        map.u = new C_2();
        // The active floor F3 is at index 1 of the names.
        map.u.floor_names = new String[]{"F4", "F3", "F2", "F1", "B1"};
        map.u.activeFloorName = "F3";
        g1_2 picker = (g1_2) show(new g1_2(act), 40);
        // Starts hidden so the test can see the task make it visible.
        picker.setVisibility(View.INVISIBLE);
        new MessageTask(picker, 10, floors).run(); // offset 2, scrolled by CallbackTask kind 2
        idle(1000);
        assertEquals(3, picker.l);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.computeScroll(); // the draw pass that moves a smooth scroll
        // 80 is twice the picker's 40 px height.
        assertEquals(80, picker.getScrollY());

        act.showToast("one");
        Object toast = act.toast;
        act.showToast("two"); // the one toast is reused
        assertSame(toast, act.toast);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackTaskKindsAndResultBuffer() {
        // Kind 0 passes the value 3 to onFontRetrievalFailed, which stores it in slot 1.
        new CallbackTask(3, 0, new CallbackHolder(fontCallback)).run();
        assertEquals(3, seen[1]);

        int[] ready = {0};
        EmojiCompat.InitCallback init = new EmojiCompat.InitCallback() {
            public void onInitialized() {
                ready[0]++;
            }
        };
        new CallbackTask(Arrays.asList(init, init), 1, null).run();
        new CallbackTask(Arrays.asList(init), 0, null).run();
        // Together the two runs must call onInitialized exactly twice.
        assertEquals(2, ready[0]);

        MaterialCalendar calendar = new MaterialCalendar();
        calendar.recyclerView = new RecyclerView(act);
        calendar.recyclerView.mLayout = new RecyclerView.LayoutManager() {
            public void scrollToPosition(RecyclerView view, int position) {
                ready[0] = position;
            }
        };
        // ready is reused: the layout manager writes the position it is asked to scroll to.
        new CallbackTask(7, 3, calendar).run();
        calendar.recyclerView.mLayoutSuppressed = true;
        // With layout suppressed, position 9 must not reach the layout manager, so ready stays 7.
        new CallbackTask(9, 3, calendar).run();
        assertEquals(7, ready[0]);

        // Kind 99 shows the string resource as a toast.
        new CallbackTask(R.string.app_name, 99, act).run();
        assertEquals("红蜻蜓", ShadowToast.getTextOfLatestToast());

        ViewfinderView finder = new ViewfinderView(act, null);
        // Each point goes through a new ResultBuffer onto the same finder; of the 21 points 0 to
        // 20, only 10 are kept, and the first is x = 11, so the 11 oldest are dropped.
        for (int i = 0; i <= 20; i++) new ResultBuffer(finder).addResult(new ResultPoint(i, 0));
        assertEquals(10, finder.possibleResultPoints.size());
        assertEquals(11f, finder.possibleResultPoints.get(0).getX(), 0f);
    }
}
