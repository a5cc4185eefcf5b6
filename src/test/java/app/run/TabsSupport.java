/*
 * Brings a test user of the given type through the school login page's script bridge and opens the
 * tab activity. open starts the BackendServer, sets a fresh store and a fixed ANDROID_ID, and
 * calls getschoolno, check and finish on a JavaScriptinterface over a LoginActivity. It then
 * starts MainActivity and the Pedometer it launches, keeping its controller for lifecycle calls.
 * The other helpers read toasts and started intents and feed GPS fixes.
 */
package app.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.location.*;
import android.os.*;
import android.provider.Settings;
import com.example.hongqingting.*;
import com.example.hongqingting.util.JavaScriptinterface;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import app.data.RunRecordStore;
import backend.BackendServer;

/** Binds a user through the school page's bridge calls, then starts the app into the tabs. */
final class TabsSupport {
    /**
     * Set by every open; tests drive pause, resume and destroy through it.
     */
    static ActivityController<Pedometer> controller;

    static Pedometer open(String type) {
        BackendServer.start();
        MainActivity.store = new RunRecordStore(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JavaScriptinterface page = new JavaScriptinterface(Robolectric.buildActivity(LoginActivity.class).setup().get());
        page.getschoolno();
        String account = type.equals("student") ? "2021001" : "T001";
        // check takes the school number, type, account and password joined by commas. Its reply
        // must contain the account and is shown as the failure message if it does not.
        String record = page.check("10594," + type + "," + account + ",123456");
        assertTrue(record, record.contains(account));
        // finish receives the type and the check reply joined by "|".
        page.finish(type + "|" + record);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what MainActivity posted before its started intent is read.
        idle();
        controller = Robolectric.buildActivity(Pedometer.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes the next started intent off the queue, so repeated calls move on; the result is null
     * once none are left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextClass(Activity a) {
        return next(a).getComponent().getClassName();
    }

    static LocationManager gps(Activity a) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    // A fix some seconds after the last, as a client asks for them; outside China it is not shifted to GCJ-02.
    static void fix(LocationManager lm, double lat) {
        // Three seconds pass before each fix, and the elapsed-realtime stamp is read after that,
        // so it follows the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(140.0);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle();
    }
}
