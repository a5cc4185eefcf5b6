/*
 * Static helpers shared by the binding tests. setUp starts the backend, replaces
 * MainActivity.store with a new RunRecordStore and writes the given android_id into
 * Settings.Secure. await polls a condition, user reads one column of the first userinfo row, and
 * toast drains the main looper before reading the latest toast.
 */
package com.example.hongqingting;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.RunRecordStore;
import backend.BackendServer;

/** Shared setup of the binding tests: the backend, a fresh store and a device id. */
final class BindingSupport {
    static void setUp(String androidId) {
        BackendServer.start();
        MainActivity.store = new RunRecordStore(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", androidId);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each 20 ms sleep; each round idles the main looper so
        // posted work can run, and after 10 s the loop fails with AssertionError.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String user(String column) {
        try (Cursor c = MainActivity.store.getReadableDatabase().rawQuery("select " + column + " from userinfo", null)) {
            // With no userinfo rows, moveToFirst is false and the result is null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
