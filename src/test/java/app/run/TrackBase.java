package app.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import app.data.StoragePaths;

import app.data.RunRecordStore;
import backend.BackendServer;

/** Shared setup of the Track tests: the stand-in server, a bound user of school 10594, location fixes. */
public abstract class TrackBase {
    Application app;

    @Before
    public void bindUser() {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The paths are fixed once per process, as on a device: keep the storage they were made in.
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.photoDir).getParentFile().getParentFile().toPath());
        MainActivity.store = new RunRecordStore(app);
    }

    // Teacher T001 of school 10594, bound as the binding page leaves it, on the tab page.
    Pedometer teacher() {
        MainActivity.store.insertConfig("type", "teacher");
        MainActivity.store.saveUserInfo("李老师", "10594", "示例体育大学", "", "T001", "", "男");
        MainActivity.store.updateServerPath(BackendServer.BASE + "10594/DragonFlyServ/", "李老师");
        MainActivity.store.updateUid("2001", "李老师");
        Pedometer page = Robolectric.buildActivity(Pedometer.class).setup().get();
        idle();
        return page;
    }

    void allowGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService("location")).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
