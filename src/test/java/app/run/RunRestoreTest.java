/*
 * Checks recovery of an interrupted run from the ini, track and points files. One test runs part
 * of the checkpoint plan and cuts the old page off from its handler and location updates. It then
 * opens a new Pedometer, accepts the offer and finishes the run with its original start time. The
 * other test checks that stale files are removed when the page opens and that fresh ones are
 * removed when the offer is refused.
 */
package app.run;

import static app.run.RunFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;

import app.data.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunRestoreTest {

    static RunFragment reopen() throws InterruptedException {
        RunFragment f = (RunFragment) Robolectric.buildActivity(Pedometer.class).setup().get().fragments[0];
        // The new page's syncs empty and refill the plan tables: the offer is taken once they are done.
        CountDownLatch synced = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order queued, so this count-down runs
        // only after every task queued before it. The wait gives up after 10 s.
        AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
        // Delivers to the page whatever those tasks posted to the main thread.
        idle();
        return f;
    }

    static String distance(RunFragment f) {
        return ((TextView) f.rootView.findViewById(R.id.run_distance)).getText().toString();
    }

    static final String[] FILES = {StoragePaths.iniFile, StoragePaths.trackFile, StoragePaths.pointsFile};

    static boolean anyRunFile() {
        for (String path : FILES) if (new File(path).exists()) return true;
        return false;
    }

    @Test
    public void unfinishedRunIsRestoredAndFinished() throws Exception {
        RunFragment f = openRunPage();
        startPlan(f, "定向跑");
        fix(f, 39.9984, 116.3040, 6);
        fix(f, 39.9984, 116.3041, 6);
        fix(f, 39.9985, 116.3045, 6);
        fix(f, 39.9985, 116.3055, 6);
        slide(f.pauseCircle);
        slide(f.pauseCircle);
        fix(f, 39.9995, 116.3055, 6);
        // Two more seconds pass before the shown distance and the start time are captured; the
        // restored page must show the same distance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = distance(f);
        String begin = RunFragment.startTime;
        // The app is gone: its page neither ticks nor listens any more.
        f.handler.removeCallbacksAndMessages(null);
        f.locationManager.removeUpdates(f.gpsListener);
        f.locationManager.removeUpdates(f.networkListener);

        RunFragment g = reopen();
        assertEquals("提示", shadowOf(lastDialog()).getTitle());
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(g.running);
        // Checkpoint progress and markers come back at 4, and the distance text matches what the
        // old page showed.
        assertEquals(4, g.nextCheckpointIndex);
        assertEquals(4, g.checkpointMarkers.size());
        assertEquals(shown, distance(g));
        fix(g, 39.9995, 116.3054, 6);
        fix(g, 39.9995, 116.3053, 6);
        fix(g, 39.9995, 116.3045, 6);
        assertEquals(5, g.nextCheckpointIndex);
        // Stopping must keep the first page's begin time and leave none of the three files.
        RunFragment.stopRun(g);
        idle();
        assertEquals("1|" + begin, row("pointstatus,begintime"));
        assertFalse(anyRunFile());
    }

    @Test
    public void staleFilesAreDroppedAndFreshOnesDroppedOnRefusal() throws Exception {
        new File(StoragePaths.iniFile).getParentFile().mkdirs();
        for (String path : FILES) {
            // Each file is aged 360 000 ms, six minutes, so opening the page must treat it as too
            // old and remove it.
            Files.writeString(new File(path).toPath(), "00:30;0.05;6.00");
            new File(path).setLastModified(System.currentTimeMillis() - 360_000L);
        }
        openRunPage();
        assertFalse(anyRunFile());

        // Rewritten files carry the current modification time, so the new page offers to restore
        // them; refusing must delete all three.
        for (String path : FILES) Files.writeString(new File(path).toPath(), "00:30;0.05;6.00");
        reopen();
        AlertDialog offer = lastDialog();
        assertEquals("提示", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(anyRunFile());
    }
}
