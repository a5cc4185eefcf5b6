/*
 * Exercises the tabs other than the run page after binding through TabsSupport. For a student, the
 * Me tab opens the upload list, the about page with its agreement and privacy links, and logout.
 * For a teacher, the binding page shows the bound fields, wipes data after a warning, opens the
 * run list, and handles locating, dialing, heart-rate and step sensors. Other tests cover a broken
 * binding's message and the update flow: a download request on resume and by button, install on
 * success, a toast on failure, and install intents sent from message handlers.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static app.run.TabsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.os.Message;
import android.widget.TextView;
import androidx.fragment.app.*;
import com.amap.api.col._3sl.C0_2;
import com.example.hongqingting.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.messaging.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class TabsPagesTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabAndAboutLinks() {
        Pedometer p = open("student");
        p.tabButtons[2].performClick();
        p.findViewById(R.id.me_upload).performClick();
        assertEquals(RunListActivity.class.getName(), nextClass(p));
        p.findViewById(R.id.me_about).performClick();
        // Built from the intent the about button started, and kept for use after logout.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(p)).setup().get();
        p.findViewById(R.id.me_logout).performClick();
        // Logout clears the binding, opens the login page and finishes the tabs.
        assertFalse(MainActivity.isBound());
        assertEquals(LoginActivity.class.getName(), nextClass(p));
        assertTrue(p.isFinishing());

        about.findViewById(R.id.about_agreement).performClick();
        assertEquals("用户协议", next(about).getStringExtra("extra_title"));
        about.findViewById(R.id.about_privacy).performClick();
        Intent link = next(about);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("隐私政策", text(page, R.id.webview_title));
        // The privacy page must load exactly the URL passed in extra_url.
        assertEquals(link.getStringExtra("extra_url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }

    /**
     * Opens the wipe-data warning, checks its text, answers with the given button and idles so the
     * answer's work runs.
     */
    static void answerWarning(Pedometer p, int button) {
        p.findViewById(R.id.btn_wipe_data).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("全部锻炼数据将会清空,请确保跑步记录已上传!", shadowOf(warning).getMessage().toString());
        warning.getButton(button).performClick();
        idle();
    }

    @Test
    public void bindingInfoPage() {
        Pedometer p = open("teacher");
        p.tabButtons[2].performClick();
        assertEquals("李老师", text(p, R.id.tv_info_1));
        assertEquals("T001", text(p, R.id.tv_info_2));
        assertEquals("10594", text(p, R.id.tv_info_4));
        // One run row waits for upload: refusing the warning keeps it and confirming clears it.
        MainActivity.store.insertRunData("b", "e", "2100", "600", "E01", "");
        answerWarning(p, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, MainActivity.store.getPendingUploadCount());
        answerWarning(p, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MainActivity.store.getPendingUploadCount());
        p.findViewById(R.id.btn_run_list).performClick();
        assertEquals(RunListActivity.class.getName(), nextClass(p));

        LocationManager lm = gps(p);
        p.findViewById(R.id.btn_locate).performClick();
        p.findViewById(R.id.btn_locate).performClick();
        LocationResultListener located = null;
        // After two taps, exactly one of the manager's registered update listeners must match, and
        // located keeps it.
        int clients = 0;
        for (LocationListener l : shadowOf(lm).getLocationUpdateListeners()) {
            if (((C0_2) l).b instanceof LocationResultListener) {
                located = (LocationResultListener) ((C0_2) l).b;
                clients++;
            }
        }
        // A second tap replaces the first client.
        assertEquals(1, clients);
        assertEquals(1, located.mode);
        // Longitude 140 lies outside China, so latitude 35 is expected back unshifted, within
        // 1e-9.
        fix(lm, 35.0);
        assertEquals(35.0, located.lastResult.latitude, 1e-9);

        p.findViewById(R.id.btn_emergency).performClick();
        assertEquals(Intent.ACTION_DIAL, next(p).getAction());
        p.findViewById(R.id.btn_heart).performClick();
        // No heart sensor is registered, so the tap only toasts.
        assertEquals("设备不支持心率测量", toast());
        SensorManager sm = (SensorManager) p.getSystemService(Context.SENSOR_SERVICE);
        // A step counter is added before the tap; an event with value 1234 then reaches the page's
        // listener and is shown.
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(steps);
        p.findViewById(R.id.btn_pedometer).performClick();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{1234}).build());
        assertEquals("步数:1234", toast());
    }

    @Test
    public void badBindingShowsMessage() {
        Pedometer p = open("teacher");
        MainActivity.store.clearUserInfo();
        p.tabButtons[2].performClick();
        assertEquals("您的绑定信息有误,请重新下载进行绑定", toast());
    }

    @Test
    public void newerVersionDownloadsThenInstallsOrFails() throws Exception {
        Pedometer p = open("teacher");
        assertEquals("1.0", MainActivity.versionName);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE));
        // An older install: the next resume finds the server's 1.0 newer.
        MainActivity.versionName = "0.9";
        // With a lower version set, the next resume requests the server's package through
        // DownloadManager.
        controller.pause().resume();
        waitFor(() -> downloads.getRequestCount() == 1);
        assertEquals("http://cloud.example:8012/cloud/app.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The hidden update button (ButtonClickListener 7) checks again.
        p.tabButtons[2].performClick();
        p.findViewById(R.id.btn_second).performClick();
        waitFor(() -> downloads.getRequestCount() == 2);
        // Marking the first request successful and broadcasting completion starts an install
        // intent with the package MIME type. Marking the second failed gives a toast and starts
        // nothing.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("application/vnd.android.package-archive", next(p).getType());
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertEquals("下载失败", toast());
        assertNull(next(p));

        // The UpdateFragment is added to fragment_container by a back-stack record before its
        // handler is tried.
        UpdateFragment update = new UpdateFragment();
        BackStackRecord ft = new BackStackRecord(p.mFragments.mHost.mFragmentManager);
        ft.doAddOp(R.id.fragment_container, update, "update", 1);
        ft.commitInternal(false);
        // Handlers 7 and 8 each start one install intent. For the update fragment it carries the
        // saved path as a file URI; for the third tab it carries the package MIME type.
        assertEquals("file:///sdcard/update.apk", sendApk(p, new MessageHandler(7, update)).getDataString());
        assertEquals("application/vnd.android.package-archive", sendApk(p, new MessageHandler(8, p.fragments[2])).getType());
    }

    // The message with apkSavePath installs; the one without does nothing.
    static Intent sendApk(Pedometer p, MessageHandler h) {
        // next is read twice, so any intent started by the empty message would fail the null
        // check.
        Message m = h.obtainMessage(2);
        m.getData().putString("apkSavePath", "/sdcard/update.apk");
        h.sendMessage(m);
        h.sendEmptyMessage(2);
        idle();
        Intent install = next(p);
        assertNull(next(p));
        return install;
    }
}
