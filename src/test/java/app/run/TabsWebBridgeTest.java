/*
 * Drives, through Robolectric, the JavaScript bridge that the second tab's web page calls. Each
 * test opens the tab page through TabsSupport.open as a student or a teacher. It then uses
 * bridge() to click tab 1 and take the object registered as "android" on that tab's WebView. It
 * calls bridge methods directly and checks return values, toasts and what BackendServer recorded.
 * Some calls force a server reply with answerWith, and the @After hook passes null so a forced
 * reply set in one test is cleared before the next.
 */
package app.run;

import static app.data.DataFixture.waitFor;
import static app.run.TabsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import com.example.hongqingting.*;
import com.example.hongqingting.util.JavaScriptinterface;
import java.io.File;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import app.data.StoragePaths;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TabsWebBridgeTest {

    @After
    public void realAnswers() throws Exception {
        BackendServer.answerWith(null);
    }

    /**
     * Tab 1 must be clicked first so its fragment view, and the WebView inside it, exists before
     * the lookup. The URL check ties the page to school 10594's h5 index on the configured host.
     */
    static JavaScriptinterface bridge(Pedometer p) {
        p.tabButtons[1].performClick();
        WebView web = p.fragments[1].mView.findViewById(R.id.web_bbs);
        assertEquals("http://cloud.example:8012/10594/h5/index.html", web.getUrl());
        // The cast fails if anything other than the bridge was registered under the name the
        // page's scripts use.
        return (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void rankingSportDataAndGetters() throws Exception {
        JavaScriptinterface js = bridge(open("student"));
        // phb answers two parts joined by '|': a JSON array, then a JSON object. The pipe is
        // escaped because split takes a regex.
        String[] ranking = js.phb("school,week").split("\\|");
        assertTrue(ranking[0].startsWith("[") && ranking[1].startsWith("{"));
        assertEquals("示例体育大学|01,02|体育教育,运动训练", js.sportdata());
        assertEquals("cloud.example", js.getaddress());
        // No location fix has arrived in this test, so both coordinates read as zero.
        assertEquals("lat=0.0&lon=0.0", js.getlocation());
        assertEquals("2021001", js.getstudentno());
        assertEquals("10594", js.getlocalschoolno());
        js.show("你好");
        assertEquals("你好", toast());
        // A reply with r=1 but m=-1 makes phb return the plain string error instead of a ranking.
        BackendServer.answerWith("{\"r\":\"1\",\"m\":\"-1\"}");
        assertEquals("error", js.phb("school,week"));
    }

    /**
     * Returns the text of the toast that the export ends with. The toast count is read before the
     * call so that waitFor waits for a new toast rather than accepting one left by an earlier
     * export.
     */
    static String export(Pedometer p, JavaScriptinterface js, String url) throws Exception {
        // commit writes synchronously, so the URL is stored before excel reads it.
        PreferenceManager.getDefaultSharedPreferences(p).edit().putString("export_server_url", url).commit();
        int shown = ShadowToast.shownToastCount();
        js.excel("all");
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    @Test
    public void excelWritesRowsUnderHeaderOrShowsFailure() throws Exception {
        Pedometer p = open("teacher");
        JavaScriptinterface js = bridge(p);
        File xls = new File(StoragePaths.attUploadDir, "成绩表.xls");
        // The file is deleted first, so reading it below proves this export wrote it.
        xls.delete();
        String school = "http://cloud.example:8012/10594/DragonFlyServ/";
        assertEquals("导出到手机存储中文件夹Record成功", export(p, js, school + "DflyServer"));
        // jxl addresses cells as (column, row): row 0 holds the header, row 1 the first student,
        // and column 2 of that row holds 85.
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals("学号", sheet.getCell(0, 0).getContents());
        assertEquals("2021001", sheet.getCell(0, 1).getContents());
        assertEquals("85", sheet.getCell(2, 1).getContents());
        // With a forced reply of failed, the export to the excel endpoint shows that reply as its
        // toast.
        BackendServer.answerWith("failed");
        assertEquals("failed", export(p, js, school + "excel"));
        // Nothing answers on loopback port 1, so the connection fails and the network-error toast
        // appears.
        assertEquals("网络通讯异常", export(p, js, "http://127.0.0.1:1/DflyServer"));
    }

    @Test
    public void checkInByDistance() throws Exception {
        Pedometer p = open("student");
        LocationManager lm = gps(p);
        JavaScriptinterface js = bridge(p);
        // The first argument carries the point's coordinates separated by a comma; here only a
        // latitude is given, so the next fix yields the incomplete-point toast.
        js.qiandao("35.0000", "100", "示例体育大学", "Q1");
        fix(lm, 35.0020);
        assertEquals("点位信息不完整", toast());
        // A fix at 35.0020 lies 0.002 degrees of latitude, about 222 m, from 35.0000 and is
        // refused. The fix at 35.0005 below is about 56 m away and is accepted.
        js.qiandao("35.0000,140.0", "100", "示例体育大学", "Q1");
        fix(lm, 35.0020);
        assertEquals("距离过远,打卡失败", toast());
        // Both counts are taken before the successful check-in, so the end can prove that exactly
        // one punch was uploaded and that no location listener was left registered.
        int punches = BackendServer.uploaded("punches").size();
        int listeners = shadowOf(lm).getRequestLocationUpdateListeners().size();
        js.qiandao("35.0000,140.0", "100", "示例体育大学", "Q1");
        fix(lm, 35.0005);
        // The success toast comes only after the upload answers, so the test polls for it instead
        // of reading it at once.
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        String punch = BackendServer.uploaded("punches").get(punches);
        assertTrue(punch, punch.contains("\"code\":\"Q1\"") && punch.contains("2021001"));
        // One call checks in once: its client has stopped, so a further fix in range sends nothing.
        fix(lm, 35.0005);
        assertEquals(listeners, shadowOf(lm).getRequestLocationUpdateListeners().size());
        assertEquals(punches + 1, BackendServer.uploaded("punches").size());
    }
}
