package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import app.coord.CoordConverter;
import app.coord.GeoPoint;
import app.data.RunRecordStore;
import app.data.StoragePaths;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A bound student on the run page, with the school's plans synced from the stand-in. */
final class RunFixture {
    static long fixTime = 1_700_000_000_000L;

    static RunFragment openRunPage() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new File(StoragePaths.iniFile).getParentFile().mkdirs();
        MainActivity.store = new RunRecordStore(app);
        MainActivity.store.saveUserInfo("张三", "10594", "示例体育大学", "110101200301011234", "2021001", "2003-01-01", "男");
        MainActivity.store.saveLoginInfo("2021001", "", "110101200301011234", "", "", "", "1");
        MainActivity.store.updateServerPath(BackendServer.BASE + "10594/DragonFlyServ/", "张三");
        MainActivity.store.updateUid("1001", "张三");
        MainActivity.store.insertConfig("type", "student");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Pedometer pedometer = Robolectric.buildActivity(Pedometer.class, next).setup().get();
        waitFor(() -> count("plan") > 1 && count("schoollist") > 1 && count("passpoint") > 0 && count("fencing") > 0);
        return (RunFragment) pedometer.fragments[0];
    }

    static int count(String table) {
        try (Cursor c = MainActivity.store.getReadDatabase().rawQuery("select count(*) from " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Clicks start, picks the plan of that name from the dialog and lets the countdown run out. */
    static void startPlan(RunFragment f, String name) {
        f.startLayout.performClick();
        idle();
        AlertDialog plans = lastDialog();
        shadowOf(plans).clickOnItem(java.util.Arrays.asList(shadowOf(plans).getItems()).indexOf(name));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(f.countdownSeconds + 1));
    }

    /** WGS-84 position whose map (GCJ-02) position is the given one. */
    static double[] wgs(double lat, double lng) {
        CoordConverter c = new CoordConverter(null);
        c.fromType = 7;
        double wlat = lat, wlng = lng;
        for (int i = 0; i < 5; i++) {
            c.setSource(new GeoPoint(wlat, wlng));
            GeoPoint g = c.convert();
            wlat += lat - g.latitude;
            wlng += lng - g.longitude;
        }
        return new double[]{wlat, wlng};
    }

    /** Feeds a GPS fix at the map position (lat, lng), 10 s after the last, and waits until the page has handled it. */
    static void fix(RunFragment f, double lat, double lng, float accuracy) {
        int before = f.runPoints.size();
        double[] w = wgs(lat, lng);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(w[0]);
        l.setLongitude(w[1]);
        l.setAccuracy(accuracy);
        l.setSpeed(3.0F);
        fixTime += 10_000L;
        l.setTime(fixTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(f.locationManager).simulateLocation(l);
        idle();
        if (f.running && f.fixCount >= 3) waitFor(() -> f.runPoints.size() > before);
    }

    /** The stored run's columns, in the order asked. */
    static String[] row(String columns) {
        try (Cursor c = MainActivity.store.getReadDatabase().rawQuery("select " + columns + " from rundata", null)) {
            String[] values = new String[c.getColumnCount()];
            for (int i = 0; c.moveToFirst() && i < values.length; i++) values[i] = c.getString(i);
            return values;
        }
    }

    /** A slide of 200 px to the left across the view. */
    static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 10, 0));
        idle();
    }

    static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }
}
