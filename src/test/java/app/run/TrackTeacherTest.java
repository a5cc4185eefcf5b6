/*
 * Exercises RunTrackFragment, tab 0 of Pedometer, for a bound teacher. open() builds the page
 * through teacher() and keeps it in page, which the photo test needs for activity results. start()
 * clicks the action button and advances the main looper second by second through the countdown
 * dialog. The tests feed GPS fixes and clock jumps through ShadowLooper. They then check the
 * fragment's map and button, the static beginTime and endTime, the rundata row, the file at
 * StoragePaths.iniFile and the saved photo. Native graphics mode gives decoded bitmaps real
 * pixels, which the watermark check reads.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.example.hongqingting.*;
import java.io.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import app.data.*;
import app.location.*;

/** The teacher's tab 0: tracking, the timed run and its record, the restore offer and the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackTeacherTest extends TrackBase {
    Pedometer page;

    RunTrackFragment open() {
        page = teacher();
        return (RunTrackFragment) page.fragments[0];
    }

    // Clicks start and lets the 3-2-1 countdown run out.
    static void start(RunTrackFragment f) {
        f.actionButton.performClick();
        View countdown = ShadowDialog.getLatestDialog().findViewById(R.id.tv_status);
        // After one second the dialog reads 2; two more seconds end the count and hide it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text(countdown.getRootView(), R.id.tv_status));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(countdown.isShown());
    }

    @Test
    public void firstFixCentresTheMapLaterFixesDoNot() {
        RunTrackFragment f = open();
        // The tracking client asks the device's sensors alone.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        fix(40.0, 116.3);
        fix(40.01, 116.3);
        assertEquals(View.VISIBLE, f.actionButton.getVisibility());
        // Two fixes still leave a single marker on the map.
        assertEquals(1, f.aMap.markers.size());
        assertEquals(40.0, f.aMap.getCameraPosition().target.latitude, 0.01);
        assertEquals(17f, f.zoomLevel, 0f);
    }

    @Test
    public void failedFixStopsTheRun() {
        RunTrackFragment f = open();
        // Robolectric's LocationManager never refuses a request: the client sends its failed result itself.
        MapResult failed = new MapResult();
        // Both coordinates set to Double.MIN_VALUE make the callback treat the result as a failed
        // fix, which hides the action button.
        failed.latitude = failed.longitude = Double.MIN_VALUE;
        f.callbackHolder.client.c(1, failed, 0L);
        idle();
        assertTrue(ShadowToast.showedToast("定位失败,请开启定位权限"));
        assertEquals(View.GONE, f.actionButton.getVisibility());
        assertEquals("跑步路程未达到要求,暂不可上传", text(f.rootView, 0x7f0805fe));
    }

    @Test
    public void runWithoutRouteIsDroppedTimedRunIsSaved() throws Exception {
        RunTrackFragment f = open();
        fix(40.0, 116.3);
        start(f);
        // Stopping right after the countdown, with no route, saves no run.
        f.actionButton.performClick();
        assertEquals("跑步路程未达到要求,暂不可上传", text(f.rootView, 0x7f0805fe));
        assertEquals(0, store.getPendingUploadCount());
        start(f);
        Dialog safety = ShadowDialog.getLatestDialog();
        assertEquals("安全提示！", shadowOf(safety).getTitle());
        // Five fixes 0.001 degrees of latitude apart make four steps of about 111 m, or about 444
        // m, stored below as 0.44. Each fix is followed by 20 s of clock.
        for (int i = 0; i < 5; i++) {
            fix(40.0 + i * 0.001, 116.3);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        // The route is drawn later than the fix, so the test polls for one polyline of five
        // points.
        waitFor(() -> f.aMap.polylines.size() == 1 && f.aMap.polylines.get(0).getOptions().getPoints().size() == 5);
        // The safety dialog opened at start is expected to have closed without any click.
        waitFor(() -> !safety.isShowing());
        // The run in progress is kept in the ini file, the same file the restore test writes by
        // hand.
        assertTrue(new File(StoragePaths.iniFile).exists());
        // One hour with no fixes adds time but no distance.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        f.actionButton.performClick();
        Cursor c = store.getDatabase().rawQuery("select begintime,endtime,distance,time,location from rundata", null);
        assertTrue(c.moveToFirst());
        assertEquals(RunTrackFragment.beginTime, c.getString(0));
        assertEquals(RunTrackFragment.endTime, c.getString(1));
        assertNotNull(c.getString(1));
        assertEquals("0.44", c.getString(2));
        // The time is read from the chronometer's text (h:mm:ss): about 1 h 100 s since the countdown.
        assertEquals(3700, Double.parseDouble(c.getString(3)), 1.5);
        // The location blob decodes to five comma-separated points, one per fix.
        assertEquals(5, HttpHelper.decode(c.getBlob(4)).split(",").length);
        // Ending the run deletes the ini file and sets the button back to its start label.
        assertFalse(new File(StoragePaths.iniFile).exists());
        assertEquals("开始", f.actionButton.getText().toString());
    }

    @Test
    public void unfinishedRunIsRestoredOrDropped() {
        // The fields are separated by semicolons: elapsed time 01:15, two figures, then the track.
        // The shown distance is recomputed from the two points, 0.001 degrees of latitude or about
        // 111 m, giving 0.11 rather than 0.50.
        RunTrackFragment.writeTempFile("01:15;0.50;2.40;40.0|116.3,40.001|116.3");
        RunTrackFragment f = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("结束", f.actionButton.getText().toString());
        assertEquals(2, f.trackPoints.size());
        Chronometer timer = f.rootView.findViewById(R.id.run_timer);
        // 01:15 is 75000 ms behind the chronometer base, within one second.
        assertEquals(75000, SystemClock.elapsedRealtime() - timer.getBase(), 1000);
        assertEquals("0.11", text(f.rootView, R.id.run_distance));
        // Opened again, the page offers the file once more; declining drops it.
        Robolectric.buildActivity(Pedometer.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(StoragePaths.iniFile).exists());
    }

    @Test
    public void photoIsWatermarkedAndNamedAfterStudentAndToken() throws Exception {
        RunTrackFragment f = open();
        // The photo name is built from the static endTime, so it is set before the click.
        RunTrackFragment.endTime = "1700000000";
        f.rootView.findViewById(0x7f08001e).performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("content://com.example.hongqingting.fileprovider/photo/temp.jpg", camera.getParcelableExtra("output").toString());
        Bitmap white = Bitmap.createBitmap(1500, 3000, Bitmap.Config.RGB_565);
        // An all-white 1500×3000 JPEG is written at tempPhotoPath, so any strongly red pixel must
        // come from the drawn watermark.
        white.eraseColor(-1);
        white.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f.tempPhotoPath));
        // -1 is Activity.RESULT_OK, so the page treats the photo as taken.
        shadowOf(page).receiveResult(camera, -1, null);
        // The tracking client gives way to the photo's, which asks the sensors alone.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // The photo's own fix leads to the watermark being drawn and the file being saved under
        // photoDir.
        fix(40.0, 116.3);
        Bitmap photo = BitmapFactory.decodeFile(new File(StoragePaths.photoDir, "T001-1700000000.jpg").getPath());
        int red = 0;
        // The time is drawn in red from x 214 with its baseline at y 400.
        for (int x = 214; x < 1400; x++) red += Color.red(photo.getPixel(x, 370)) > 200 && Color.green(photo.getPixel(x, 370)) < 80 ? 1 : 0;
        assertTrue(red > 10);
    }
}
