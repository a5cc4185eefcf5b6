package app.run;

import static app.run.TabsSupport.idle;
import static app.run.TabsSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.fragment.app.a_2;
import androidx.fragment.app.q_2;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.messaging.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class TabsUpdateTest {

    @Test
    public void newerVersionDownloadsThenInstallsOrFails() throws Exception {
        Pedometer p = TabsSupport.open("teacher");
        assertEquals("1.0", MainActivity.versionName);
        DownloadManager dm = (DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // An older install: the next resume finds the server's 1.0 newer.
        MainActivity.versionName = "0.9";
        TabsSupport.controller.pause().resume();
        waitFor(() -> downloads.getRequestCount() == 1);
        assertEquals("http://cloud.example:8012/cloud/app.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The binding page's hidden update button (ButtonClickListener 7) checks again.
        p.tabButtons[2].performClick();
        p.findViewById(R.id.btn_second).performClick();
        waitFor(() -> downloads.getRequestCount() == 2);

        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent install = shadowOf(p).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    static Intent sendApk(Pedometer p, MessageHandler h) {
        Message m = h.obtainMessage(2);
        m.getData().putString("apkSavePath", "/sdcard/update.apk");
        h.sendMessage(m);
        h.sendEmptyMessage(2);
        idle();
        return shadowOf(p).getNextStartedActivity();
    }

    @Test
    public void installMessages() {
        Pedometer p = TabsSupport.open("teacher");
        UpdateFragment update = new UpdateFragment();
        a_2 ft = new a_2(((q_2) p.q.host).h);
        ft.e(R.id.fragment_container, update, "update", 1);
        ft.d(false);
        Intent install = sendApk(p, new MessageHandler(7, update));
        assertEquals("file:///sdcard/update.apk", install.getDataString());
        assertNull(shadowOf(p).getNextStartedActivity());
        p.tabButtons[2].performClick();
        install = sendApk(p, new MessageHandler(8, p.fragments[2]));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
