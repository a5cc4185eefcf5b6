/*
 * Robolectric tests that start the location services and DispatchReceiver the way the system would
 * and feed them broadcasts, binder calls and location fixes. send limits a broadcast to this app's
 * package and then idles the main looper, so receivers have run before the caller asserts.
 * lastBroadcast reads the newest intent the app itself sent. All tests share one Application, and
 * the @After hook clears the static screenOff flag that the screen-off test leaves set.
 */
package com.example.hongqingting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.net.wifi.WifiManager;
import android.os.*;
import android.view.View;

import app.data.RunRecordStore;
import app.location.WifiMonitor;
import app.power.ChargeMonitor;
import app.receiver.DispatchReceiver;
import app.run.*;
import app.wifi.WifiCollector;

import com.jebysun.updater.widget.DownloadProgressDialogActivity;

import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

/** The location services and DispatchReceiver, started and fed as the system does. */
@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {
    final Application app = RuntimeEnvironment.getApplication();

    void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // This assumes at least one broadcast was sent; with none, get(-1) throws
        // IndexOutOfBoundsException.
        return sent.get(sent.size() - 1);
    }

    @After
    public void screenOn() {
        // The flag is static, so without this reset a later test would still see the screen as
        // off.
        ScreenStateReceiver.screenOff = false;
    }

    @Test
    public void helperBindsServesNotifiesRestartsAndStops() throws Exception {
        Intent bind = new Intent("com.example.hongqingting.LocationService");
        ComponentName name = new ComponentName(app, OptimizedLocationService.class);
        // Robolectric does not bind real services; registering the binder from
        // OptimizedLocationService.onBind makes the helper's bindService receive that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(OptimizedLocationService.class, bind).create().get().onBind(bind));
        LocationHelperService helper = Robolectric.buildService(LocationHelperService.class).create().get(); // transaction 1
        assertTrue(helper.bound);

        IBinder stub = helper.onBind(new Intent());
        String aidl = "com.example.hongqingting.ILocationHelperServiceAIDL";
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // The parcel carries the interface token and then the int 7; the assertions below expect
        // that same 7 as the foreground notification id.
        data.writeInterfaceToken(aidl);
        data.writeInt(7);
        assertTrue(stub.transact(1, data, reply, 0));
        // readException rethrows any exception the stub wrote into the reply, so a failure inside
        // the call fails the test here.
        reply.readException();
        assertEquals(7, shadowOf(helper).getLastForegroundNotificationId());
        // After transaction 1, the helper must have gone foreground with id 7 and then left
        // foreground again.
        assertTrue(shadowOf(helper).isForegroundStopped());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));
        // INTERFACE_TRANSACTION makes a Binder write its descriptor into the reply, which must
        // match the token string.
        stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply = Parcel.obtain(), 0);
        assertEquals(aidl, reply.readString());

        // Simulates the bound service dying; the helper must answer by starting
        // OptimizedLocationService again, which getNextStartedService shows.
        helper.connection.onServiceDisconnected(name);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(name, restart.getComponent());
        // Started with that intent, the service resumes its updates and broadcasts the next fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fine-location permission is granted first so the restarted service can request
        // updates; startCommand(0, 1) passes flags 0 and startId 1.
        assertTrue(Robolectric.buildService(OptimizedLocationService.class, restart).create().startCommand(0, 1).get().updating);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("location_in_background", lastBroadcast().getAction());
        // ACTION_STOP must make the helper drop its receiver, clear bound and unbind its
        // connection.
        send(new Intent(LocationHelperService.ACTION_STOP)); // kind 4
        assertNull(helper.receiver);
        assertFalse(helper.bound);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(helper.connection));
    }

    @Test
    public void backgroundFixesReachRunPageWhileScreenOffUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The run page is built against a fresh store holding a login and a config type of
        // student.
        MainActivity.store = new RunRecordStore(app);
        MainActivity.store.saveLoginInfo("2021001", "1001", "", "", "", "", "1");
        MainActivity.store.insertConfig("type", "student");
        RunFragment page = (RunFragment) Robolectric.buildActivity(Pedometer.class).setup().get().fragments[0];
        // The screen goes off before the service starts, so the fix below arrives while the screen
        // is off.
        send(new Intent(Intent.ACTION_SCREEN_OFF));

        ServiceController<OptimizedLocationService> c = Robolectric.buildService(OptimizedLocationService.class,
                new Intent(OptimizedLocationService.ACTION_START)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // With an accuracy of 6.5 the page is expected to report signal level 4.
        fix.setAccuracy(6.5F);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, page.signalLevel);
        Intent sent = lastBroadcast();
        assertEquals("location_in_background", sent.getAction());
        // The broadcast must have a LocationBroadcastReceiver among the receivers registered for
        // it.
        assertTrue(shadowOf(app).getReceiversForIntent(sent).stream().anyMatch(r -> r instanceof LocationBroadcastReceiver));

        // A second start with ACTION_STOP and startId 2 must stop the service itself and turn
        // updating off.
        c.withIntent(new Intent(OptimizedLocationService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(c.get().updating);
    }

    /**
     * One DispatchReceiver per call, with a single filter covering all the given actions.
     */
    void register(int kind, Object target, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        app.registerReceiver(new DispatchReceiver(kind, target), filter);
    }

    @Test
    public void dispatchKindsOneToThreeReachTheirTargets() {
        ChargeMonitor charge = new ChargeMonitor();
        register(1, charge, Intent.ACTION_BATTERY_CHANGED);
        // plugged 2 is BatteryManager.BATTERY_PLUGGED_USB; a missing extra reads as not plugged,
        // so charging turns false.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        assertTrue(charge.charging);
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)); // no plugged extra: disconnected
        assertFalse(charge.charging);

        // A one-element array lets the anonymous class increment a counter that the lambda scope
        // requires to be effectively final.
        int[] hooked = {0};
        register(2, new androidx.fragment.app.f_2() {
            public void p() {
                hooked[0]++;
            }
        }, "app.TICK");
        send(new Intent("app.TICK"));
        assertEquals(1, hooked[0]);

        WifiMonitor wifi = new WifiMonitor();
        WifiCollector collector = wifi.collector = new WifiCollector();
        collector.wifiManager = app.getSystemService(WifiManager.class);
        collector.connectionInfo = collector.wifiManager.getConnectionInfo();
        register(3, wifi, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Advancing the clock 10 s makes elapsedRealtime non-zero, so the assertion below can tell
        // a recorded scan time from an unset 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(SystemClock.elapsedRealtime(), WifiCollector.lastScanTime);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(collector.wifiStateChanged);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The network state change must clear the connectionInfo set by hand above.
        assertNull(collector.connectionInfo);
    }

    /**
     * Builds a progress broadcast; as the test uses them, type 1 sets the maximum, 2 the format, 3
     * the progress and 4 closes the dialog.
     */
    static Intent p(int type) {
        return new Intent("action_broadcast_progress").putExtra("type", type);
    }

    @Test
    public void dispatchKindZeroDrivesTheDownloadDialog() {
        DownloadProgressDialogActivity dialog = Robolectric.buildActivity(DownloadProgressDialogActivity.class).setup().get();
        send(p(1).putExtra("max", 2048f));
        send(p(2).putExtra("format", "%1f of %2f"));
        send(p(3).putExtra("progress", 512f));
        // 512 of 2048 is 25 %; the size text fills %1f with 512 as 512.00B and %2f with 2048 as
        // 2.00KB.
        assertEquals(25, dialog.progressBar.getProgress());
        assertEquals("25%", dialog.percentText.getText().toString());
        assertEquals("512.00B of 2.00KB", dialog.sizeText.getText().toString());

        // Type 1 with no max makes the total unknown: the bar goes indeterminate, the percent is
        // hidden and only %1f is filled, so 2048 gives 2.00KB and %2f stays as written.
        send(p(1)); // total unknown
        send(p(3).putExtra("progress", 2048f));
        assertTrue(dialog.progressBar.isIndeterminate());
        assertEquals(View.INVISIBLE, dialog.percentText.getVisibility());
        assertEquals("2.00KB of %2f", dialog.sizeText.getText().toString());
        send(p(4));
        assertTrue(dialog.isFinishing());
    }
}
