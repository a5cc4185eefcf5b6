package app.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import app.broadcast.LocalBroadcaster;
import app.broadcast.ReceiverEntry;
import app.data.RunRecordStore;
import app.map.MapTaskHolder;

import com.amap.api.col._3sl.G1_2;
import com.amap.api.col._3sl.J_2;
import com.amap.api.col._3sl.N_2;
import com.amap.api.col._3sl.m4;
import com.amap.api.col._3sl.s_2;
import com.amap.api.col._3sl.z2;
import com.example.hongqingting.LoginActivity;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.view.MyProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** MessageHandler's kinds, each fed a message the way its sender posts it, and ProgressTicker. */
@RunWith(RobolectricTestRunner.class)
public class SystemHandlersTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    @Test
    public void progressAndMapKindsReachTheirTargets() throws Exception {
        MyProgressView view = new MyProgressView(app);
        view.targetProgress = 10;
        Thread ticker = new Thread(new ProgressTicker(view)); // kind 0 takes 1, 3, 6, 10
        ticker.start();
        ticker.join(5000);
        idle();
        assertEquals(10, view.progress);

        s_2 settings = new s_2();
        settings.a = new m4();
        settings.e = settings.g = settings.h = settings.i = settings.j = settings.m = true;
        MessageHandler ui = new MessageHandler(2, settings);
        for (int what = 0; what <= 6; what++) ui.sendEmptyMessage(what);
        idle();
        m4 map = settings.a;
        assertTrue(map.zoomControls && map.scale && map.compass && map.myLocationButton && map.indoorSwitch && map.logo);

        N_2 offline = new N_2();
        J_2[] got = {null};
        offline.d = city -> got[0] = city;
        J_2 city = new J_2();
        new MessageHandler(3, offline).obtainMessage(0, city).sendToTarget();
        G1_2 download = new G1_2();
        new MessageHandler(4, download).obtainMessage(0, 4, 40).sendToTarget();
        idle();
        assertSame(city, got[0]);
        assertEquals(40, download.c);

        MapTaskHolder holder = new MapTaskHolder();
        holder.mapDelegate = new m4();
        holder.mapDelegate.getMapConfig().useProFunction = true;
        holder.mapDelegate.getMapConfig().customStyleEnable = true;
        holder.contextRef = new WeakReference<Context>(app);
        new MessageHandler(5, holder).sendEmptyMessage(0); // its task runs MessageTask 11 on the map worker
        waitFor(() -> holder.mapDelegate.customStyle);
        assertFalse(holder.mapDelegate.getMapConfig().proFunctionAuthEnable);
    }

    @Test
    public void localBroadcastsGoToLiveReceiversIncludingOnesQueuedDuringDelivery() {
        LocalBroadcaster broadcaster = new LocalBroadcaster(app);
        ArrayList<Intent> received = new ArrayList<>();
        BroadcastReceiver live = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
                if (received.size() == 1) broadcaster.pendingBroadcasts.add(new z2(new Intent("again"), entries(this)));
            }
        };
        ArrayList list = entries(live);
        ReceiverEntry removed = new ReceiverEntry(live);
        removed.removed = true;
        list.add(removed);
        broadcaster.pendingBroadcasts.add(new z2(new Intent("first"), list));
        new MessageHandler(1, broadcaster).sendEmptyMessage(1);
        idle();
        assertEquals(2, received.size());
        assertEquals("again", received.get(1).getAction());
        assertTrue(broadcaster.pendingBroadcasts.isEmpty());
    }

    static ArrayList entries(BroadcastReceiver receiver) {
        return new ArrayList<>(Arrays.asList(new ReceiverEntry(receiver)));
    }

    @Test
    public void startGoesToTabsAndRefreshesSchoolsForBoundUserElseToLogin() throws Exception {
        BackendServer.start();
        MainActivity.store = new RunRecordStore(app);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        MainActivity.store.saveUserInfo("张三", "10594", "", "", "2021001", "", "男");
        MainActivity.store.updateUid("1001", "张三");
        MainActivity bound = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Pedometer.class.getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> MainActivity.store.getServerPath("10594") != null); // SyncThread type 0
    }
}
