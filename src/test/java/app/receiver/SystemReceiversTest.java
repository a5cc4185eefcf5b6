package app.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.f_2;

import app.location.WifiMonitor;
import app.power.ChargeMonitor;
import app.wifi.WifiCollector;

import com.jebysun.updater.widget.DownloadProgressDialogActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DispatchReceiver registered and fed by broadcasts, as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
    final Application app = RuntimeEnvironment.getApplication();

    void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void register(int kind, Object target, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        app.registerReceiver(new DispatchReceiver(kind, target), filter);
    }

    @Test
    public void kindsOneToThreeReachTheirTargets() {
        ChargeMonitor charge = new ChargeMonitor();
        register(1, charge, Intent.ACTION_BATTERY_CHANGED);
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        assertTrue(charge.charging);
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)); // no plugged extra: disconnected
        assertFalse(charge.charging);

        int[] hooked = {0};
        register(2, new f_2() {
            @Override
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
        register(3, wifi, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION,
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        long scanned = WifiCollector.lastScanTime;
        assertEquals(SystemClock.elapsedRealtime(), scanned);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); // within 4.9 s: the earlier time stays
        assertEquals(scanned, WifiCollector.lastScanTime);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(collector.wifiStateChanged);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertNull(collector.connectionInfo);
    }

    @Test
    public void kindZeroDrivesTheDownloadDialog() {
        DownloadProgressDialogActivity dialog = Robolectric.buildActivity(DownloadProgressDialogActivity.class).setup().get();
        Intent progress = new Intent("action_broadcast_progress").setPackage(app.getPackageName());
        send(new Intent(progress).putExtra("type", 1).putExtra("max", 2048f));
        send(new Intent(progress).putExtra("type", 2).putExtra("format", "%1f of %2f"));
        send(new Intent(progress).putExtra("type", 3).putExtra("progress", 512f));
        assertEquals(25, dialog.w.getProgress());
        assertEquals("25%", dialog.y.getText().toString());
        assertEquals("512.00B of 2.00KB", dialog.x.getText().toString());

        send(new Intent(progress).putExtra("type", 1)); // total unknown
        send(new Intent(progress).putExtra("type", 3).putExtra("progress", 2048f));
        assertTrue(dialog.w.isIndeterminate());
        assertEquals(View.INVISIBLE, dialog.y.getVisibility());
        assertEquals("2.00KB of %2f", dialog.x.getText().toString());
        send(new Intent(progress).putExtra("type", 4));
        assertTrue(dialog.isFinishing());
    }
}
