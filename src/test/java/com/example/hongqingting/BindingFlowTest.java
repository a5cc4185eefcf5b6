/*
 * Follows an unbound user from MainActivity to the main tabs. Every test starts from
 * BindingSupport.setUp with a1b2c3d4. Activities are built one at a time with Robolectric, and
 * each next step is read from the Intent the previous activity started. One test reads the bundled
 * binding page and matches every window.android call to an @JavascriptInterface method of
 * JavaScriptinterface by name and argument count.
 */
package com.example.hongqingting;

import static com.example.hongqingting.BindingSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.example.hongqingting.util.JavaScriptinterface;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A new user's way: start, login screen, binding page, permissions, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class BindingFlowTest {
    @Before
    public void setUp() {
        BindingSupport.setUp("a1b2c3d4");
    }

    @Test
    public void unboundStartLeadsThroughLoginToBindingPageAndRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is drained so that anything MainActivity posted has run before the started
        // Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_bind).performClick();
        assertEquals(SchoolActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        assertEquals("file:///android_asset/www/xuexiaobangding.html", shadowOf(school.webView).getLastLoadedUrl());
        assertTrue(shadowOf(school.webView).getJavascriptInterface("android") instanceof JavaScriptinterface);
    }

    @Test
    public void pageCallsOnlyBridgeMethodsWithTheirArity() throws Exception {
        String page;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("www/xuexiaobangding.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 captures the method name; group 2 captures the text up to the next ')'.
        Matcher call = Pattern.compile("window\\.android\\.(\\w+)\\(([^)]*)\\)").matcher(page);
        int calls = 0;
        while (call.find()) {
            // Arguments are counted by commas: blank text counts as zero, and a,b counts as two.
            int arity = call.group(2).isBlank() ? 0 : call.group(2).split(",").length;
            boolean found = false;
            for (Method m : JavaScriptinterface.class.getMethods()) {
                // A call matches only a public method with the same name, the same parameter count
                // and the annotation, because WebView exposes only annotated methods to the page.
                found |= m.getName().equals(call.group(1)) && m.getParameterCount() == arity
                        && m.isAnnotationPresent(JavascriptInterface.class);
            }
            assertTrue(call.group(0), found);
            calls++;
        }
        // The page holds exactly five bridge calls, so adding or removing one also fails.
        assertEquals(5, calls);
    }

    @Test
    public void boundStudentGrantsPermissionsAndReachesMainTabs() throws Exception {
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        JavaScriptinterface bridge = (JavaScriptinterface) shadowOf(school.webView).getJavascriptInterface("android");
        bridge.getschoolno();
        bridge.finish("student|" + bridge.check("10594,student,2021001,123456"));
        assertTrue(school.webView.getWebViewClient().shouldOverrideUrlLoading(school.webView, "app://bound"));
        ShadowActivity.PermissionsRequest request = shadowOf(school).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Granting both requested permissions (0 is PERMISSION_GRANTED) finishes the page and
        // starts MainActivity.
        school.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0, 0});
        assertTrue(school.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());

        // Emptying schoollist lets the wait below prove that the refresh refilled it.
        MainActivity.store.getWritableDatabase().execSQL("delete from schoollist");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tabs = shadowOf(main).getNextStartedActivity();
        assertEquals(Pedometer.class.getName(), tabs.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(Pedometer.class, tabs).setup().get().isFinishing());
        assertTrue(main.isFinishing());
        // SyncThread type 0 refreshes the school directory.
        BindingSupport.await(() -> MainActivity.store.getSchoolList().contains("10001"));
    }

    @Test
    public void deniedPermissionKeepsBindingPage() {
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // -1 is PERMISSION_DENIED, so the page toasts and stays open.
        school.onRequestPermissionsResult(100, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1});
        assertEquals("获取权限失败,请重新打开", toast());
        assertFalse(school.isFinishing());
    }
}
