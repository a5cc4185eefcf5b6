package app.run;

import static app.run.TabsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.*;
import android.os.Message;
import androidx.fragment.app.*;
import com.example.hongqingting.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import app.messaging.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class TabsUpdateTest {

    @Test
    public void newerVersionDownloadsThenInstallsOrFails() throws Exception {
        Pedometer p = open("teacher");
        assertEquals("1.0", MainActivity.versionName);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE));
        // An older install: the next resume finds the server's 1.0 newer.
        MainActivity.versionName = "0.9";
        controller.pause().resume();
        waitFor(() -> downloads.getRequestCount() == 1);
        assertEquals("http://cloud.example:8012/cloud/app.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The binding page's hidden update button (ButtonClickListener 7) checks again.
        p.tabButtons[2].performClick();
        p.findViewById(R.id.btn_second).performClick();
        waitFor(() -> downloads.getRequestCount() == 2);

        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("application/vnd.android.package-archive", next(p).getType());
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertEquals("下载失败", toast());
        assertNull(next(p));
    }

    // The message with apkSavePath installs; the one without does nothing.
    static Intent sendApk(Pedometer p, MessageHandler h) {
        Message m = h.obtainMessage(2);
        m.getData().putString("apkSavePath", "/sdcard/update.apk");
        h.sendMessage(m);
        h.sendEmptyMessage(2);
        idle();
        Intent install = next(p);
        assertNull(next(p));
        return install;
    }

    @Test
    public void installMessages() {
        Pedometer p = open("teacher");
        UpdateFragment update = new UpdateFragment();
        a_2 ft = new a_2(((q_2) p.q.host).h);
        ft.e(R.id.fragment_container, update, "update", 1);
        ft.d(false);
        assertEquals("file:///sdcard/update.apk", sendApk(p, new MessageHandler(7, update)).getDataString());
        p.tabButtons[2].performClick();
        assertEquals("application/vnd.android.package-archive", sendApk(p, new MessageHandler(8, p.fragments[2])).getType());
    }
}
