/*
 * Tests RunListActivity over four stored runs of event E01 for teacher T001. open() binds the
 * teacher, adds the event's run parameters and inserts the four runs. It stores an encoded track
 * for the first run, then builds the list. upload() clicks the upload button and polls until the
 * latest dialog is no longer the progress dialog, returning the result dialog. One test checks
 * rows, the status each run takes after upload, and the upload and removal of the photo named
 * after the teacher and the end time. The other forces a refusal and checks that all runs stay
 * pending and that a row opens its note.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import com.example.hongqingting.*;
import java.io.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.data.*;
import backend.*;

/** The run list: rows, upload of runs (each status) and photos, the note. */
@RunWith(RobolectricTestRunner.class)
public class TrackRunListTest extends TrackBase {
    RunListActivity list;

    // Runs of event E01 (at least 2 km at 1-6 m/s): ok, too short, too fast, too slow.
    void open() {
        teacher();
        store.insertRunParam("1.0-6.0", "2", "1.0-5.0", "2.0", "1.6", "E01", "0", "阳光跑", "", "", "", "", "", "A01", "R01");
        // Each row is begin time, distance in km and time in s. 3 km in 900 s is 3.33 m/s; 1 km is
        // under the 2 km minimum; 3 km in 300 s is 10 m/s; 3 km in 5000 s is 0.6 m/s.
        String[][] runs = {{"1700000000", "3.0", "900"}, {"1700001000", "1.0", "400"}, {"1700002000", "3.0", "300"}, {"1700003000", "3.0", "5000"}};
        // Each end time is the begin time with 9 appended, so the first run ends at 17000000009,
        // the token in the photo name below.
        for (String[] r : runs) store.insertRunData(r[0], r[0] + "9", r[1], r[2], "E01", "1");
        store.saveTrack("1700000000", "17000000009", HttpHelper.encode("40.0|116.3,40.001|116.3"));
        list = Robolectric.buildActivity(RunListActivity.class).setup().get();
    }

    String text(int row, int id) {
        return text(((ViewGroup) list.findViewById(R.id.rv_run)).getChildAt(row), id);
    }

    AlertDialog upload() throws Exception {
        list.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rowsUploadAndTakeTheirStatus() throws Exception {
        open();
        // Rows are newest first, so row 0 is the run that began at 1700003000 and row 3 is the
        // oldest.
        assertEquals(RunRecordAdapter.formatTime("1700003000"), text(0, R.id.item_begin));
        assertEquals("3.0公里", text(0, R.id.item_distance));
        assertEquals("5000秒", text(0, R.id.item_time));
        assertEquals("未上传", text(0, R.id.item_status));
        File photo = new File(StoragePaths.photoDir, "T001-17000000009.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        AlertDialog result = upload();
        assertTrue(shadowOf(result).getMessage().toString().contains("，但速度过慢"));
        // The result dialog must be dismissed with its positive button, and the looper drained,
        // before the rows show their new statuses.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("速度过慢", text(0, R.id.item_status));
        assertEquals("速度过快", text(1, R.id.item_status));
        assertEquals("距离不达标", text(2, R.id.item_status));
        assertEquals("已上传", text(3, R.id.item_status));
        // saveTrack was given the track encoded once. The uploaded run carries it encoded a second
        // time, and the distance in metres: 3.0 km as 3000.
        String track = HttpHelper.encode(HttpHelper.encode("40.0|116.3,40.001|116.3"));
        assertTrue(BackendServer.uploaded("runs").stream().anyMatch(r -> r.contains("\"distance\":\"3000\"") && r.contains(track)));
        // The photo is sent after the dialog appears, so the test polls until the file has been
        // deleted.
        waitFor(() -> !photo.exists());
        assertTrue(BackendServer.uploaded("photos").stream().anyMatch(p -> p.contains("T001-17000000009.jpg")));

        // Every run now has a status, so a second click finds nothing to upload and only shows a
        // toast.
        list.findViewById(R.id.btn_upload).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("您没有需要上传的数据,请完成跑步之后再来"));
    }

    @Test
    public void refusedRunsStayPendingRowOpensItsNote() throws Exception {
        open();
        // A reply with r=0 fails the upload and puts the server's message m after the failure
        // prefix.
        BackendServer.answerWith("{\"r\":\"0\",\"m\":\"不在活动时间\"}");
        try {
            assertTrue(shadowOf(upload()).getMessage().toString().startsWith("上传失败：不在活动时间"));
        } finally {
            BackendServer.answerWith(null);
        }
        // Refused runs keep their pending state, so all four still count.
        assertEquals(4, store.getPendingUploadCount());
        ((ViewGroup) list.findViewById(R.id.rv_run)).getChildAt(3).performClick();
        Intent note = shadowOf(list).getNextStartedActivity();
        // Row 3 is the oldest run, and its begin and end times travel to the note as extras.
        assertEquals(RunNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("1700000000", note.getStringExtra("begintime"));
        assertEquals("17000000009", note.getStringExtra("endtime"));
        list.findViewById(R.id.iv_run_list_back).performClick();
        assertTrue(list.isFinishing());
    }
}
