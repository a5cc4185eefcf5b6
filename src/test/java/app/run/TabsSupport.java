package app.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.example.hongqingting.*;
import com.example.hongqingting.util.JavaScriptinterface;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import app.data.RunRecordStore;
import backend.BackendServer;

/** Binds a user through the school page's bridge calls, then starts the app into the tabs. */
final class TabsSupport {
    static ActivityController<Pedometer> controller;

    static Pedometer open(String type) {
        BackendServer.start();
        MainActivity.store = new RunRecordStore(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JavaScriptinterface page = new JavaScriptinterface(Robolectric.buildActivity(LoginActivity.class).setup().get());
        page.getschoolno();
        String account = type.equals("student") ? "2021001" : "T001";
        String record = page.check("10594," + type + "," + account + ",123456");
        assertTrue(record, record.contains(account));
        page.finish(type + "|" + record);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextClass(Activity a) {
        return next(a).getComponent().getClassName();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; idle()) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
