/*
 * Gives the Track tests one common setup. Before each test it starts BackendServer, takes the
 * Robolectric application and its LocationManager, and sets MainActivity.store to a new
 * RunRecordStore that the activities under test read. teacher() writes through that store, so it
 * must run after setUp. It grants location permission, enables GPS, binds T001 of school 10594
 * with a server path under BackendServer.BASE, builds Pedometer and drains the main looper. fix()
 * pushes one GPS location through the shadow LocationManager and drains the looper, so listeners
 * have run by the time it returns.
 */
package app.run;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.example.hongqingting.*;
import java.io.*;
import java.util.function.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.data.*;
import backend.*;

/** Shared setup of the Track tests: the stand-in server, a fresh store, teacher T001 bound, fixes. */
public abstract class TrackBase {
    Application app;
    RunRecordStore store;
    LocationManager lm;

    @Before
    public void setUp() {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService("location");
        // The paths are fixed once per process, as on a device: keep the storage they were made in.
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.photoDir).getParentFile().getParentFile().toPath());
        store = MainActivity.store = new RunRecordStore(app);
    }

    Pedometer teacher() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        store.insertConfig("type", "teacher");
        store.saveUserInfo("李老师", "10594", "示例体育大学", "", "T001", "", "男");
        store.updateServerPath(BackendServer.BASE + "10594/DragonFlyServ/", "李老师");
        store.updateUid("2001", "李老师");
        Pedometer page = Robolectric.buildActivity(Pedometer.class).setup().get();
        idle();
        return page;
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main-looper tasks that are due now. Delayed tasks wait until the clock is advanced,
     * as the tests do with idleMainLooper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
