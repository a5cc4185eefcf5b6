package app.run;

import static app.run.TabsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.webkit.WebView;
import android.widget.TextView;
import com.amap.api.col._3sl.C0_2;
import com.example.hongqingting.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TabsPagesTest {

    static String text(Pedometer p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabOpensRunListAboutAndLogsOut() {
        Pedometer p = open("student");
        p.tabButtons[2].performClick();
        assertEquals("张三", text(p, R.id.me_name));
        p.findViewById(R.id.me_upload).performClick();
        assertEquals(RunListActivity.class.getName(), nextClass(p));
        p.findViewById(R.id.me_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextClass(p));
        p.findViewById(R.id.me_logout).performClick();
        assertFalse(MainActivity.isBound());
        assertEquals(LoginActivity.class.getName(), nextClass(p));
        assertTrue(p.isFinishing());
    }

    @Test
    public void aboutLinksOpenWebPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_agreement).performClick();
        assertEquals("用户协议", next(about).getStringExtra("extra_title"));
        about.findViewById(R.id.about_privacy).performClick();
        Intent link = next(about);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        WebView web = page.findViewById(R.id.webview_content);
        assertEquals(link.getStringExtra("extra_url"), shadowOf(web).getLastLoadedUrl());
    }

    static Pedometer teacherInfo() {
        Pedometer p = open("teacher");
        p.tabButtons[2].performClick();
        return p;
    }

    static void answerWarning(Pedometer p, int button) {
        p.findViewById(R.id.btn_wipe_data).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("全部锻炼数据将会清空,请确保跑步记录已上传!", shadowOf(warning).getMessage().toString());
        warning.getButton(button).performClick();
        idle();
    }

    @Test
    public void bindingInfoWipeWarningAndRunList() {
        Pedometer p = teacherInfo();
        assertEquals("李老师", text(p, R.id.tv_info_1));
        assertEquals("T001", text(p, R.id.tv_info_2));
        assertEquals("10594", text(p, R.id.tv_info_4));
        MainActivity.store.insertRunData("b", "e", "2100", "600", "E01", "");
        answerWarning(p, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, MainActivity.store.getPendingUploadCount());
        answerWarning(p, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MainActivity.store.getPendingUploadCount());
        p.findViewById(R.id.btn_run_list).performClick();
        assertEquals(RunListActivity.class.getName(), nextClass(p));
    }

    @Test
    public void badBindingShowsMessage() {
        Pedometer p = open("teacher");
        MainActivity.store.clearUserInfo();
        p.tabButtons[2].performClick();
        assertEquals("您的绑定信息有误,请重新下载进行绑定", toast());
    }

    @Test
    public void locateReceivesFixes() {
        Pedometer p = teacherInfo();
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) p.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        p.findViewById(R.id.btn_locate).performClick();
        LocationResultListener listener = null;
        for (LocationListener l : shadowOf(lm).getLocationUpdateListeners()) {
            if (l instanceof C0_2 && ((C0_2) l).b instanceof LocationResultListener) listener = (LocationResultListener) ((C0_2) l).b;
        }
        assertEquals(1, listener.mode);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.0);
        fix.setLongitude(140.0);
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals(35.0, listener.lastResult.latitude, 1e-9);
    }

    @Test
    public void hiddenButtons() {
        Pedometer p = teacherInfo();
        p.findViewById(R.id.btn_emergency).performClick();
        assertEquals(Intent.ACTION_DIAL, next(p).getAction());
        p.findViewById(R.id.btn_heart).performClick();
        assertEquals("设备不支持心率测量", toast());
        SensorManager sm = (SensorManager) p.getSystemService(Context.SENSOR_SERVICE);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(steps);
        p.findViewById(R.id.btn_pedometer).performClick();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{1234}).build());
        assertEquals("步数:1234", toast());
    }
}
