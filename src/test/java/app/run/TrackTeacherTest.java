package app.run;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.data.HttpHelper;
import app.data.StoragePaths;

/** The teacher's tab 0: tracking, the timed run and its record, the restore offer and the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackTeacherTest extends TrackBase {
    Pedometer page;

    RunTrackFragment open() {
        page = teacher();
        return (RunTrackFragment) page.fragments[0];
    }

    static void tick(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    // Clicks start and lets the 3-2-1 countdown run out.
    static void start(RunTrackFragment f) {
        f.actionButton.performClick();
        TextView number = ShadowDialog.getLatestDialog().findViewById(R.id.tv_status);
        tick(1);
        assertEquals("2", number.getText().toString());
        tick(1);
        assertEquals("1", number.getText().toString());
        tick(1);
    }

    @Test
    public void firstFixCentresTheMapLaterFixesDoNot() {
        allowGps();
        RunTrackFragment f = open();
        fix(40.0, 116.3);
        fix(40.01, 116.3);
        assertEquals(View.VISIBLE, f.actionButton.getVisibility());
        assertEquals(1, f.aMap.markers.size());
        assertEquals(R.drawable.chuansong, f.aMap.markers.get(0).getOptions().getIcon().resourceId);
        assertEquals(40.0, f.aMap.getCameraPosition().target.latitude, 0.01);
        assertEquals(17f, f.zoomLevel, 0f);
    }

    @Test
    public void failedFixStopsTheRun() {
        allowGps();
        RunTrackFragment f = open();
        // Robolectric's LocationManager never refuses a request: the client's failed result is sent as it would.
        app.location.MapResult failed = new app.location.MapResult();
        failed.latitude = failed.longitude = Double.MIN_VALUE;
        f.callbackHolder.client.c(1, failed, 0L);
        idle();
        assertTrue(ShadowToast.showedToast("定位失败,请开启定位权限"));
        assertEquals(View.GONE, f.actionButton.getVisibility());
        assertEquals("跑步路程未达到要求,暂不可上传", ((TextView) f.rootView.findViewById(0x7f0805fe)).getText().toString());
    }

    @Test
    public void timedRunIsSavedWithItsTrack() throws Exception {
        allowGps();
        RunTrackFragment f = open();
        fix(40.0, 116.3);
        start(f);
        Dialog safety = ShadowDialog.getLatestDialog();
        assertEquals("安全提示！", shadowOf(safety).getTitle());
        assertEquals("结束", f.actionButton.getText().toString());
        for (int i = 0; i < 5; i++) {
            fix(40.0 + i * 0.001, 116.3);
            tick(20);
        }
        waitFor(() -> f.aMap.polylines.size() == 1 && f.aMap.polylines.get(0).getOptions().getPoints().size() == 5);
        waitFor(() -> !safety.isShowing());
        assertTrue(new File(StoragePaths.iniFile).exists());
        String shown = ((Chronometer) f.rootView.findViewById(R.id.run_timer)).getText().toString();
        f.actionButton.performClick();
        Cursor c = MainActivity.store.getDatabase().rawQuery("select begintime,endtime,distance,time,status,location from rundata", null);
        assertTrue(c.moveToFirst());
        assertEquals(RunTrackFragment.userId, c.getString(0));
        assertNotNull(c.getString(1));
        assertEquals(RunTrackFragment.userToken, c.getString(1));
        assertEquals("0.44", c.getString(2));
        assertEquals(Integer.parseInt(shown.split(":")[0]) * 60 + Integer.parseInt(shown.split(":")[1]), Double.parseDouble(c.getString(3)), 0);
        assertTrue(Double.parseDouble(c.getString(3)) >= 99);
        assertEquals("0", c.getString(4));
        assertEquals(5, HttpHelper.decode(c.getBlob(5)).split(",").length);
        assertFalse(new File(StoragePaths.iniFile).exists());
        assertEquals("开始", f.actionButton.getText().toString());
    }

    @Test
    public void runWithoutRouteIsNotSaved() {
        allowGps();
        RunTrackFragment f = open();
        fix(40.0, 116.3);
        start(f);
        f.actionButton.performClick();
        assertEquals("跑步路程未达到要求,暂不可上传", ((TextView) f.rootView.findViewById(0x7f0805fe)).getText().toString());
        assertEquals(0, MainActivity.store.getPendingUploadCount());
    }

    @Test
    public void unfinishedRunIsRestoredOrDropped() {
        allowGps();
        RunTrackFragment.writeTempFile("01:15;0.50;2.40;40.0|116.3,40.001|116.3");
        RunTrackFragment f = open();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("结束", f.actionButton.getText().toString());
        assertEquals(View.VISIBLE, f.runInfoLayout.getVisibility());
        assertEquals(2, f.trackPoints.size());
        Chronometer timer = f.rootView.findViewById(R.id.run_timer);
        assertEquals(75000, SystemClock.elapsedRealtime() - timer.getBase(), 1000);
        assertEquals("0.11", ((TextView) f.rootView.findViewById(R.id.run_distance)).getText().toString());

        // A second start is offered the file again; declining drops it.
        Robolectric.buildActivity(Pedometer.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(StoragePaths.iniFile).exists());
    }

    @Test
    public void photoIsWatermarkedAndNamedAfterStudentAndToken() throws Exception {
        allowGps();
        RunTrackFragment f = open();
        RunTrackFragment.userToken = "1700000000";
        f.takePhoto();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Uri out = camera.getParcelableExtra("output");
        assertEquals("content://com.example.hongqingting.fileprovider/photo/temp.jpg", out.toString());
        Bitmap white = Bitmap.createBitmap(1500, 3000, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        try (FileOutputStream o = new FileOutputStream(f.tempPhotoPath)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        fix(40.0, 116.3);
        File saved = new File(StoragePaths.photoDir, "T001-1700000000.jpg");
        assertTrue(saved.exists());
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        int red = 0;
        for (int x = 214; x < 1400; x += 2) {
            int p = photo.getPixel(x, 370);
            if ((p >> 16 & 0xff) > 200 && (p >> 8 & 0xff) < 80) red++;
        }
        assertTrue(red > 10);
    }
}
