package app.run;

import static app.run.TabsSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.col._3sl.C0_2;
import com.example.hongqingting.AboutActivity;
import com.example.hongqingting.LoginActivity;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;
import com.example.hongqingting.RunListActivity;
import com.example.hongqingting.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsPagesTest {

    static Class<?> started(android.app.Activity a) throws Exception {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meTabOpensRunListAboutAndLogsOut() throws Exception {
        Pedometer p = TabsSupport.open("student");
        p.tabButtons[2].performClick();
        assertEquals("张三", ((TextView) p.findViewById(R.id.me_name)).getText().toString());
        p.findViewById(R.id.me_upload).performClick();
        assertEquals(RunListActivity.class, started(p));
        p.findViewById(R.id.me_about).performClick();
        assertEquals(AboutActivity.class, started(p));
        p.findViewById(R.id.me_logout).performClick();
        assertFalse(MainActivity.isBound());
        assertEquals(LoginActivity.class, started(p));
        assertTrue(p.isFinishing());
    }

    @Test
    public void aboutLinksOpenWebPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_agreement).performClick();
        assertEquals("用户协议", shadowOf(about).getNextStartedActivity().getStringExtra("extra_title"));
        about.findViewById(R.id.about_privacy).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        WebView web = page.findViewById(R.id.webview_content);
        assertEquals(link.getStringExtra("extra_url"), shadowOf(web).getLastLoadedUrl());
    }

    static Pedometer teacherInfo() {
        Pedometer p = TabsSupport.open("teacher");
        p.tabButtons[2].performClick();
        return p;
    }

    @Test
    public void bindingInfoFieldsAndWipeWarning() {
        Pedometer p = teacherInfo();
        assertEquals("李老师", ((TextView) p.findViewById(R.id.tv_info_1)).getText().toString());
        assertEquals("T001", ((TextView) p.findViewById(R.id.tv_info_2)).getText().toString());
        assertEquals("10594", ((TextView) p.findViewById(R.id.tv_info_4)).getText().toString());
        MainActivity.store.insertRunData("b", "e", "2100", "600", "E01", "");
        p.findViewById(R.id.btn_wipe_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, MainActivity.store.getPendingUploadCount());
        p.findViewById(R.id.btn_wipe_data).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("全部锻炼数据将会清空,请确保跑步记录已上传!", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MainActivity.store.getPendingUploadCount());

        p.findViewById(R.id.btn_run_list).performClick();
        assertEquals(RunListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badBindingShowsMessage() {
        Pedometer p = TabsSupport.open("teacher");
        MainActivity.store.clearUserInfo();
        p.tabButtons[2].performClick();
        idle();
        assertEquals("您的绑定信息有误,请重新下载进行绑定", ShadowToast.getTextOfLatestToast());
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
        assertEquals(Intent.ACTION_DIAL, shadowOf(p).getNextStartedActivity().getAction());
        p.findViewById(R.id.btn_heart).performClick();
        idle();
        assertEquals("设备不支持心率测量", ShadowToast.getTextOfLatestToast());
        SensorManager sm = (SensorManager) p.getSystemService(Context.SENSOR_SERVICE);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(steps);
        p.findViewById(R.id.btn_pedometer).performClick();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{1234}).build());
        idle();
        assertEquals("步数:1234", ShadowToast.getTextOfLatestToast());
    }
}
