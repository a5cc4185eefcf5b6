/*
 * Robolectric tests that start BackendServer and bind a fresh student store before each test. They
 * check that both track formats read back, that HttpHelper.get reports failures, that the
 * pending-upload count follows status and student, the event rules a mode 2 sync stores, and that
 * the export task takes its server from settings. The expected values come from DataFixture and
 * from what the backend answers.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.amap.api.maps.model.LatLng;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.RunNoteActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The store's and HttpHelper's rules that the run, list, upload and export jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    RunRecordStore store;

    @Before
    public void bind() {
        BackendServer.start();
        store = DataFixture.boundStudent(DataFixture.SERVER);
    }

    /**
     * Reads a stored track back with the same parser RunNoteActivity uses, so both storage formats
     * are checked through one path.
     */
    ArrayList route(String begin, String end) throws Exception {
        return RunNoteActivity.parseRoutePoints(store.getRunPath(begin, end));
    }

    @Test
    public void bothTrackFormatsReadBack() throws Exception {
        // the student's run: RunPoint.serialize() joined by "@", compressed
        store.insertRunData("b1", "e1", "2.1", "700", "R01", "1");
        // Each point begins with "lat,lng", and the second point's 39.9990 and 116.3050 are the
        // values asserted below.
        String track = "39.9985,116.3045;10:00:01;;;2.5;0;5;true@39.9990,116.3050;10:00:05;;;2.5;0;5;true";
        store.saveTrackData("b1", "e1", HttpHelper.compress(track));
        ArrayList points = route("b1", "e1");
        assertEquals(2, points.size());
        assertEquals(39.999, ((LatLng) points.get(1)).latitude, 1e-9);
        assertEquals(116.305, ((LatLng) points.get(1)).longitude, 1e-9);
        // the teacher's run: "lat|lng" joined by ",", encoded
        store.saveRunRecord("b2", "e2", "1.0", "400", "T", "1");
        store.saveTrack("b2", "e2", HttpHelper.encode("39.1|116.1,39.2|116.2"));
        points = route("b2", "e2");
        assertEquals(116.2, ((LatLng) points.get(1)).longitude, 1e-9);
        // the upload sends the stored bytes as Base64
        String sent = HttpHelper.encode(store.getLocation("b1", "e1").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(track, HttpHelper.decode(Base64.getDecoder().decode(sent)));
    }

    @Test
    public void getAnswersStatusCodeOnFailure() {
        // Per these asserts, a refused request yields its status code as text, and an unreachable
        // host (port 1 on localhost) yields an empty string.
        assertEquals("401", HttpHelper.get("https://sso.university.example/oauth2.0/profile?access_token=wrong"));
        assertEquals("404", HttpHelper.get("http://cloud.example:8012/nothing"));
        assertEquals("", HttpHelper.get("http://127.0.0.1:1/"));
    }

    @Test
    public void pendingCountFollowsStatusAndStudent() {
        store.insertRunData("b1", "e1", "2.1", "700", "R01", "1");
        store.insertRunData("b2", "e2", "2.2", "720", "R01", "1");
        assertEquals(2, store.getPendingUploadCount());
        // Status 3 takes b1 out of the pending count, while 0, like the inserted "1", counts it
        // again.
        store.updateStatus(3, "b1", "e1");
        assertEquals(1, store.getPendingUploadCount());
        store.updateStatus(0, "b1", "e1");
        assertEquals(2, store.getPendingUploadCount());
        // After another student is saved the count drops to 0, so pending runs are counted only
        // for the current student.
        store.saveUserInfo("王芳", "10001", "示例理工学院", "", "2021002", "", "女");
        assertEquals(0, store.getPendingUploadCount());
    }

    @Test
    public void eventRulesFromSyncedPlan() throws Exception {
        // A mode 2 sync fills the event plan from BackendServer, and the rules asserted below are
        // what it serves for school 10594.
        DataFixture.sync(2);
        HashMap<String, String> rules = store.getEventRules("E01");
        assertEquals("2.0", rules.get("malemiles"));
        assertEquals("1.6", rules.get("femalemiles"));
        assertEquals("1.0-5.0", rules.get("femalespeed"));
        assertEquals("1.0-6.0", rules.get("malespeed"));
        assertTrue(store.getEventRules("E09").isEmpty());
        assertEquals("2", store.getAttType("E02"));
        assertEquals("E01", store.findEventNo("R01"));
        // a row already holding the event number finds no rule
        assertEquals("", store.findEventNo("E01"));
    }

    @Test
    public void exportReadsServerFromSettings() {
        // Calls doInBackground directly on the test thread, so there is no executor or looper
        // wait. The fields the task needs are set beforehand.
        ExportTask task = new ExportTask();
        task.pedometer = Robolectric.buildActivity(Pedometer.class).get();
        task.data = "";
        // commit() writes synchronously, so the URL is already stored when the task runs on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(task.pedometer).edit()
                .putString("export_server_url", DataFixture.SERVER + "DflyServer").commit();
        String answer = (String) task.doInBackground(new String[0]);
        // The answer begins with the bound student's number, 2021001. Each entry of rows holds
        // seven fields.
        assertTrue(answer, answer.startsWith("2021001;80;85;90;"));
        assertEquals(7, ((ArrayList) task.rows.get(0)).size());
    }
}
