package app.run;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.R;
import com.example.hongqingting.RunListActivity;
import com.example.hongqingting.RunNoteActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.HttpHelper;
import app.data.RunRecordAdapter;
import app.data.StoragePaths;
import backend.BackendServer;

/** The run list: its rows, the upload of runs and photos with each status the answer and the rule give, the note. */
@RunWith(RobolectricTestRunner.class)
public class TrackRunListTest extends TrackBase {
    RunListActivity list;

    // Runs of event E01 (at least 2 km at 1-6 m/s): ok, too short, too fast, too slow.
    void open() {
        teacher();
        MainActivity.store.insertRunParam("1.0-6.0", "2", "1.0-5.0", "2.0", "1.6", "E01", "0", "阳光跑", "", "", "", "", "", "A01", "R01");
        String[][] runs = {{"1700000000", "3.0", "900"}, {"1700001000", "1.0", "400"}, {"1700002000", "3.0", "300"}, {"1700003000", "3.0", "5000"}};
        for (String[] r : runs) MainActivity.store.insertRunData(r[0], r[0] + "9", r[1], r[2], "E01", "1");
        MainActivity.store.saveTrack("1700000000", "17000000009", HttpHelper.encode("40.0|116.3,40.001|116.3"));
        list = Robolectric.buildActivity(RunListActivity.class).setup().get();
    }

    View row(int i) {
        return ((android.view.ViewGroup) list.findViewById(R.id.rv_run)).getChildAt(i);
    }

    String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    AlertDialog upload() throws Exception {
        list.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rowsUploadAndTakeTheirStatus() throws Exception {
        open();
        assertEquals(4, ((android.view.ViewGroup) list.findViewById(R.id.rv_run)).getChildCount());
        assertEquals(RunRecordAdapter.formatTime("1700003000"), text(0, R.id.item_begin));
        assertEquals("3.0公里", text(0, R.id.item_distance));
        assertEquals("5000秒", text(0, R.id.item_time));
        assertEquals("未上传", text(0, R.id.item_status));
        File photo = new File(StoragePaths.photoDir, "T001-17000000009.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        AlertDialog result = upload();
        String message = shadowOf(result).getMessage().toString();
        assertTrue(message, message.contains("但速度过慢") && message.contains("但速度过快") && message.contains("但距离不达标"));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("速度过慢", text(0, R.id.item_status));
        assertEquals("速度过快", text(1, R.id.item_status));
        assertEquals("距离不达标", text(2, R.id.item_status));
        assertEquals("已上传", text(3, R.id.item_status));
        assertTrue(BackendServer.uploaded("runs").stream().anyMatch(r -> r.contains("\"begintime\":\"1700000000\"")
                && r.contains("\"distance\":\"3000\"") && r.contains(HttpHelper.encode(HttpHelper.encode("40.0|116.3,40.001|116.3")))));
        waitFor(() -> !photo.exists());
        assertTrue(BackendServer.uploaded("photos").stream().anyMatch(p -> p.contains("T001-17000000009.jpg")));

        list.findViewById(R.id.btn_upload).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("您没有需要上传的数据,请完成跑步之后再来"));
    }

    @Test
    public void refusedRunsStayPending() throws Exception {
        open();
        BackendServer.answerWith("{\"r\":\"0\",\"m\":\"不在活动时间\"}");
        try {
            assertTrue(shadowOf(upload()).getMessage().toString().startsWith("上传失败：不在活动时间"));
        } finally {
            BackendServer.answerWith(null);
        }
        assertEquals(4, MainActivity.store.getPendingUploadCount());
    }

    @Test
    public void rowOpensItsNoteAndBackCloses() {
        open();
        row(3).performClick();
        Intent note = shadowOf(list).getNextStartedActivity();
        assertEquals(RunNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("1700000000", note.getStringExtra("begintime"));
        assertEquals("17000000009", note.getStringExtra("endtime"));
        list.findViewById(R.id.iv_run_list_back).performClick();
        assertTrue(list.isFinishing());
    }
}
