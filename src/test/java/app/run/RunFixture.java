/*
 * Sets up and drives the run page in tests. openRunPage starts the local BackendServer, grants
 * fine location, seeds a new RunRecordStore as MainActivity.store with a bound student, and opens
 * MainActivity and then the Pedometer activity it starts. It returns once the plan, school,
 * checkpoint and fence tables all hold rows. The other helpers act on that page: they pick a plan
 * from the start dialog, feed GPS fixes ten seconds apart on a shared clock, swipe views and read
 * results back from the store's database with SQL. All of them advance the main looper by hand.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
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
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A bound student of school 10594 on the run page, the school's plans synced from the stand-in. */
final class RunFixture {
    /**
     * Wall-clock time in ms given to the last fix. Each fix adds 10 000 before using it, and a
     * test may lower it to bring the next fix closer: 9 500 less gives a 0.5 s gap.
     */
    static long fixTime = 1_700_000_000_000L;

    static RunFragment openRunPage() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new File(StoragePaths.iniFile).getParentFile().mkdirs();
        // The same store instance is read back by row and by the tests through MainActivity.store.
        RunRecordStore s = MainActivity.store = new RunRecordStore(app);
        s.saveUserInfo("张三", "10594", "示例体育大学", "110101200301011234", "2021001", "2003-01-01", "男");
        s.updateServerPath(BackendServer.BASE + "10594/DragonFlyServ/", "张三");
        s.updateUid("1001", "张三");
        s.insertConfig("type", "student");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built from the intent MainActivity started on setup; its first fragment is the run page
        // returned below.
        Pedometer p = Robolectric.buildActivity(Pedometer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The product of the four counts is non-zero only once each table has at least one row.
        // With an empty from part, the query is a bare select of the subqueries.
        waitFor(() -> !row("(select count(*) from plan)*(select count(*) from schoollist)*(select count(*) from passpoint)*(select count(*) from fencing)", "").equals("0"));
        return (RunFragment) p.fragments[0];
    }

    /** Clicks start, picks the named plan and lets the countdown run out. */
    static void startPlan(RunFragment f, String name) {
        f.startLayout.performClick();
        idle();
        // The named plan must be among the dialog's items; its position there is the index
        // clicked.
        shadowOf(lastDialog()).clickOnItem(Arrays.asList(shadowOf(lastDialog()).getItems()).indexOf(name));
        // Idling one second past countdownSeconds lets every countdown step due by then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(f.countdownSeconds + 1));
    }

    /** Feeds a GPS fix whose map (GCJ-02) position is (lat, lng), 10 s after the last; waits until the page has it. */
    static void fix(RunFragment f, double lat, double lng, float accuracy) {
        // Count before this fix, so the wait below can see the page record a new point.
        int before = f.runPoints.size();
        CoordConverter c = new CoordConverter(null);
        c.fromType = 7;
        double wlat = lat, wlng = lng;
        // Inverts the map conversion by fixed-point steps: w starts at the target, and each round
        // moves it by the error that convert(w) leaves. If conversion adds a near-constant offset
        // d, round one gives w = target - d and later rounds only trim what is left, so after five
        // rounds the fed fix converts to very nearly (lat, lng).
        for (int i = 0; i < 5; i++) {
            c.setSource(new GeoPoint(wlat, wlng));
            GeoPoint g = c.convert();
            wlat += lat - g.latitude;
            wlng += lng - g.longitude;
        }
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(wlat);
        l.setLongitude(wlng);
        l.setAccuracy(accuracy);
        l.setSpeed(3.0F);
        l.setTime(fixTime += 10_000L);
        // The looper clock moves the same 10 s before the elapsed-realtime stamp is read, so the
        // stamp and the wall time advance together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(f.locationManager).simulateLocation(l);
        idle();
        // A new point is awaited only when the page is running and has seen at least three fixes;
        // otherwise nothing is expected to be added.
        if (f.running && f.fixCount >= 3) waitFor(() -> f.runPoints.size() > before);
        idle(); // what the fix's thread posted back, such as a toast
    }

    /** The stored run's columns, joined by "|". */
    static String row(String columns) {
        // Example: "a,b" becomes select group_concat(a || '|' || b) from rundata. In SQLite a NULL
        // column makes the whole concatenation NULL, and an empty table also gives NULL; both come
        // back as the text "null".
        return row("group_concat(" + columns.replace(",", " || '|' || ") + ")", " from rundata");
    }

    static String row(String expr, String from) {
        try (Cursor c = MainActivity.store.getReadDatabase().rawQuery("select " + expr + from, null)) {
            // String.valueOf turns a SQL NULL into "null", and a query with no rows gives the
            // empty string. The cursor is closed on every path.
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : "";
        }
    }

    /**
     * A left swipe: down at x 500, move to 400, up at 300, all at y 10 with one timestamp, then
     * idling so the view's reaction runs.
     */
    static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 300}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 10, 0));
        }
        idle();
    }

    static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void idle() {
        // Runs every main-looper task already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
