/*
 * Runs one full checkpoint-plan session: warm-up fixes, two recorded legs, a pause with a fix in
 * the gap, a resume, two more legs, then stop. It then checks the saved rundata row, the points
 * serialized in the store, that the ini file is gone, and the track and relay uploads that
 * BackendServer received.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static app.run.RunFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.example.hongqingting.MainActivity;

import app.data.HttpHelper;
import app.data.StoragePaths;
import app.model.RunPoint;

import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RunFlowTest {

    @Test
    public void studentRunsPastCheckpointsWithPauseThenSavesAndUploads() throws Exception {
        RunFragment f = openRunPage();
        // The active page keeps a notification up while it locates in the background.
        assertNotNull(shadowOf(f.getActivity().getSystemService(NotificationManager.class)).getNotification(2001));
        startPlan(f, "定向跑");
        fix(f, 39.9984, 116.3040, 6);
        fix(f, 39.9984, 116.3041, 6); // the first two fixes only warm up
        fix(f, 39.9985, 116.3045, 6);
        fix(f, 39.9985, 116.3055, 6);
        slide(f.pauseCircle);
        assertTrue(f.paused);
        fix(f, 39.9990, 116.3055, 6); // not recorded while paused
        slide(f.pauseCircle);
        fix(f, 39.9995, 116.3055, 6);
        fix(f, 39.9995, 116.3045, 6);
        assertEquals(5, f.nextCheckpointIndex);
        slide(f.stopLayout);
        assertTrue(f.stopped);

        String[] row = row("distance,pointstatus,ruleid,eventno,pathseq,studentno,begintime").split("\\|");
        // Only the two legs run while not paused count. Each spans 0.001 degrees of longitude
        // along one latitude, about 85 m, and their sum in km is compared with an 11 m tolerance.
        double legs = AMapUtils.calculateLineDistance(new LatLng(39.9985, 116.3045), new LatLng(39.9985, 116.3055))
                + AMapUtils.calculateLineDistance(new LatLng(39.9995, 116.3055), new LatLng(39.9995, 116.3045));
        assertEquals(legs / 1000, Double.parseDouble(row[0]), 0.011); // the pause's gap adds nothing
        // Columns 1 to 5 are pointstatus, ruleid, eventno, pathseq and studentno. The path lists
        // the four recorded fixes at their map positions.
        assertEquals("1|R02|E02|39.9985,116.3045;39.9985,116.3055;39.9995,116.3055;39.9995,116.3045;|2021001",
                String.join("|", java.util.Arrays.copyOfRange(row, 1, 6)));
        String points = "";
        // Joins every point's serialized form with "@", then drops the leading separator.
        for (RunPoint p : f.runPoints) points += "@" + p.serialize();
        points = points.substring(1);
        assertEquals(6, f.runPoints.size()); // four fixes, the pause and the resume
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string turns back
        // into the raw bytes that decode expects.
        assertEquals(points, HttpHelper.decode(MainActivity.store.getLocation(row[6], RunFragment.endTime).getBytes("ISO-8859-1")));
        assertFalse(new File(StoragePaths.iniFile).exists());

        // Waits until this run's begintime appears among the tracks and a relay names the student
        // number.
        waitFor(() -> uploads("tracks").contains(row[6]) && uploads("relays").contains("\"stuno\":\"2021001\""));
        for (String t : uploads("tracks").split("\n")) {
            JSONObject track = JSON.parseObject(t);
            // Only the track whose begintime is this run's is checked; its Base64 field must hold
            // the same encoded points.
            if (track.getString("begintime").equals(row[6])) assertEquals(points, HttpHelper.decode(Base64.getDecoder().decode(track.getString("track"))));
        }
    }

    static String uploads(String kind) {
        try {
            return String.join("\n", BackendServer.uploaded(kind));
        } catch (Exception e) {
            return "";
        }
    }
}
