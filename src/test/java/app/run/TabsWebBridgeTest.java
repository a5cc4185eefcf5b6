package app.run;

import static app.run.TabsSupport.idle;
import static app.run.TabsSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;
import com.example.hongqingting.util.JavaScriptinterface;

import java.io.File;
import java.time.Duration;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Test;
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

    static JavaScriptinterface bridge(Pedometer p) {
        p.tabButtons[1].performClick();
        WebView web = p.fragments[1].E.findViewById(R.id.web_bbs);
        assertEquals("http://cloud.example:8012/10594/h5/index.html", web.getUrl());
        return (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void rankingSportDataAndGetters() throws Exception {
        JavaScriptinterface js = bridge(TabsSupport.open("student"));
        String[] ranking = js.phb("school,week").split("\\|");
        assertTrue(ranking[0].startsWith("["));
        assertTrue(ranking[1].startsWith("{"));
        assertEquals("示例体育大学|01,02|体育教育,运动训练", js.sportdata());
        assertEquals("cloud.example", js.getaddress());
        assertEquals("lat=0.0&lon=0.0", js.getlocation());
        assertEquals("2021001", js.getstudentno());
        assertEquals("10594", js.getlocalschoolno());
        js.show("你好");
        idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        BackendServer.answerWith("{\"r\":\"1\",\"m\":\"-1\"}");
        assertEquals("error", js.phb("school,week"));
    }

    static void export(Pedometer p, JavaScriptinterface js, String url) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(p).edit().putString("export_server_url", url).commit();
        int shown = ShadowToast.shownToastCount();
        js.excel("all");
        waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void excelWritesRowsUnderHeaderOrShowsFailure() throws Exception {
        Pedometer p = TabsSupport.open("teacher");
        JavaScriptinterface js = bridge(p);
        File xls = new File(StoragePaths.attUploadDir, "成绩表.xls");
        xls.delete();
        export(p, js, "http://cloud.example:8012/10594/DragonFlyServ/DflyServer");
        assertEquals("导出到手机存储中文件夹Record成功", ShadowToast.getTextOfLatestToast());
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals("学号", sheet.getCell(0, 0).getContents());
        assertEquals("总成绩", sheet.getCell(6, 0).getContents());
        assertEquals("2021001", sheet.getCell(0, 1).getContents());
        assertEquals("85", sheet.getCell(2, 1).getContents());

        BackendServer.answerWith("failed");
        export(p, js, "http://cloud.example:8012/10594/DragonFlyServ/excel");
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        export(p, js, "http://127.0.0.1:1/DflyServer");
        assertEquals("网络通讯异常", ShadowToast.getTextOfLatestToast());
    }

    static void fix(LocationManager lm, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Fixes come some seconds apart, as a client asks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    @Test
    public void checkInByDistance() throws Exception {
        Pedometer p = TabsSupport.open("student");
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) p.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JavaScriptinterface js = bridge(p);
        // Outside China a fix needs no GCJ-02 shift, so the point compares directly.
        js.qiandao("35.0000", "100", "示例体育大学", "Q1");
        fix(lm, 35.0020, 140.0);
        assertEquals("点位信息不完整", ShadowToast.getTextOfLatestToast());
        js.qiandao("35.0000,140.0", "100", "示例体育大学", "Q1");
        fix(lm, 35.0020, 140.0);
        assertEquals("距离过远,打卡失败", ShadowToast.getTextOfLatestToast());
        int punches = BackendServer.uploaded("punches").size();
        fix(lm, 35.0005, 140.0);
        waitFor(() -> "打卡成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String punch = BackendServer.uploaded("punches").get(punches);
        assertTrue(punch, punch.contains("\"code\":\"Q1\"") && punch.contains("2021001"));
    }
}
