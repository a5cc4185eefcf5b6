package app.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.example.hongqingting.LoginActivity;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.util.JavaScriptinterface;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.RunRecordStore;
import backend.BackendServer;

/** Binds a user through the school page's bridge calls, then opens the tabs. */
final class TabsSupport {
    static ActivityController<Pedometer> controller;

    static Pedometer open(String type) {
        BackendServer.start();
        MainActivity.store = new RunRecordStore(RuntimeEnvironment.getApplication());
        // A device has an android_id, the device identifier of the binding.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JavaScriptinterface page = new JavaScriptinterface((LoginActivity) login);
        page.getschoolno();
        String account = type.equals("student") ? "2021001" : "T001";
        String record = page.check("10594," + type + "," + account + ",123456");
        assertTrue(record, record.contains(account));
        page.finish(type + "|" + record);
        assertTrue(MainActivity.isBound());
        // The start sends a bound user on to the tabs.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(Pedometer.class, next).setup();
        Pedometer p = controller.get();
        idle();
        return p;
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
        assertTrue(condition.getAsBoolean());
    }
}
