/*
 * Calls SchoolActivity's JavaScript bridge directly with the argument strings its binding page
 * sends, and checks answers, toasts and what MainActivity.store keeps. setUp passes a1b2c3d4 to
 * BindingSupport.setUp, and that value reappears as the prefix of stored uids. It then builds
 * SchoolActivity, takes the object registered as "android" on its WebView, and calls getschoolno
 * once so school list and server paths are stored before every test. OPTIONS is the HTML option
 * list for the two schools, and STUDENT is the record check returns for student 2021001.
 */
package com.example.hongqingting;

import static com.example.hongqingting.BindingSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.example.hongqingting.util.JavaScriptinterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The binding page's bridge calls, with the strings xuexiaobangding.html sends. */
@RunWith(RobolectricTestRunner.class)
public class BindingBridgeTest {
    static final String OPTIONS = "<option value='10594'>示例体育大学</option>;<option value='10001'>示例理工学院</option>";
    static final String STUDENT = "学号:2021001,身份证:110101200301011234,出生日期:2003-01-01,性别:男,10594,张三,示例体育大学";
    JavaScriptinterface bridge;

    @Before
    public void setUp() {
        BindingSupport.setUp("a1b2c3d4");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        bridge = (JavaScriptinterface) shadowOf(school.webView).getJavascriptInterface("android");
        bridge.getschoolno();
    }

    @Test
    public void getschoolnoSavesSchoolsAndReturnsOptions() {
        assertEquals(OPTIONS, bridge.getschoolno());
        // getschoolno also stores each school's server path, so 10594 maps to its DragonFlyServ
        // base.
        assertEquals("http://cloud.example:8012/10594/DragonFlyServ/", MainActivity.store.getServerPath("10594"));
    }

    @Test
    public void getschoolnoUsesStoredListWhenDirectoryIsDown() throws Exception {
        ProxySelector old = ProxySelector.getDefault();
        // The directory's connection is sent to a port that hangs up at once.
        try (ServerSocket dead = new ServerSocket(0)) {
            Thread closer = new Thread(() -> {
                // Each connection is accepted and closed at once. When the try block closes the
                // server socket, accept throws and the thread returns.
                while (true) try (Socket s = dead.accept()) { } catch (IOException e) { return; }
            });
            closer.start();
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    // Only requests whose path starts with /cloud/, the directory's, go to the
                    // dead port; every other request connects directly.
                    return List.of(uri.getPath().startsWith("/cloud/")
                            ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", dead.getLocalPort())) : Proxy.NO_PROXY);
                }
                public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
            });
            // The list stored by the call in setUp is returned instead.
            assertEquals(OPTIONS, bridge.getschoolno());
        } finally {
            // The default selector is restored even on failure, so later tests connect normally.
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void checkSendsMd5OfPasswordAndReturnsRecord() {
        // The argument is school, role, number and password joined by commas.
        assertEquals(STUDENT, bridge.check("10594,student,2021001,123456"));
    }

    @Test
    public void checkWithWrongPasswordAnswersFailed() {
        // A wrong password gives the server's plain reply, failed.
        assertEquals("failed", bridge.check("10594,student,2021001,654321"));
    }

    @Test
    public void checkWithoutServerShowsLinkFailure() {
        // 99999 is not among the stored schools, so check returns an empty string and toasts the
        // link failure.
        assertEquals("", bridge.check("99999,student,2021001,123456"));
        assertTrue(toast().startsWith("链接失败...请检查网络是否畅通"));
    }

    @Test
    public void finishBindsStudent() throws Exception {
        // finish takes the role, a pipe, then the record that check returned.
        bridge.finish("student|" + bridge.check("10594,student,2021001,123456"));
        assertEquals("绑定成功[35]", toast());
        // The stored user info is the number, a1b2c3d4 followed by 1001, and the school.
        assertEquals("2021001,a1b2c3d41001,10594", MainActivity.store.getUserInfo());
        assertEquals("1", MainActivity.store.getStatus());
        assertEquals("student", MainActivity.store.getConfig("type"));
        assertEquals("http://cloud.example:8012/10594/DragonFlyServ/", MainActivity.store.getServerUrl());
        assertTrue(BackendServer.uploaded("bindings").stream().anyMatch(b -> b.contains("a1b2c3d4")));
    }

    @Test
    public void finishBindsTeacher() {
        bridge.finish("teacher|" + bridge.check("10594,teacher,T001,123456"));
        assertEquals("绑定成功", toast());
        // The teacher's uid is the same prefix followed by 2001.
        assertEquals("T001,a1b2c3d42001,10594", MainActivity.store.getUserInfo());
        assertEquals("teacher", MainActivity.store.getConfig("type"));
        assertEquals("http://cloud.example:8012/10594/h5/index.html", BindingSupport.user("platform"));
    }

    @Test
    public void finishWithoutDeviceIdAsksForPermission() {
        // An empty android_id makes finish refuse to bind, leave the user info empty and clear
        // firstLaunch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "");
        bridge.finish("student|" + STUDENT);
        assertEquals("请赋予权限之后退出重试", toast());
        assertEquals("", MainActivity.store.getUserInfo());
        assertFalse(SchoolActivity.firstLaunch);
    }

    @Test
    public void ssocheckReturnsProfileOrRefusal() {
        assertEquals("姓名:李老师,性别:男", bridge.ssocheck("10594,teacher,teacher01,sso123456"));
        assertEquals("账号或密码错,请检查您的输后入重试.", bridge.ssocheck("10594,teacher,teacher01,wrong"));
    }

    @Test
    public void ssofinishBindsTeacherAndStudent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        bridge.ssofinish("teacher|工号:teacher01,密码:sso123456,10594,李老师,示例体育大学");
        assertEquals("绑定成功", toast());
        // Teacher SSO keeps uid 2001 without the a1b2c3d4 prefix.
        assertEquals("teacher01,2001,10594", MainActivity.store.getUserInfo());
        assertEquals("http://cloud.example:8012/10594/DragonFlyServ/", MainActivity.store.getServerUrl());
        assertEquals("http://cloud.example:8012/10594/h5/index.html", BindingSupport.user("platform"));
        // The student's answer comes from the school's server: its path and a device-prefixed uid are kept.
        bridge.ssofinish("student|学号:teacher01,密码:sso123456,10594,李老师,示例体育大学");
        assertEquals("teacher01,a1b2c3d42001,10594", MainActivity.store.getUserInfo());
        assertEquals("http://cloud.example:8012/10594/DragonFlyServ/", MainActivity.store.getServerUrl());
    }
}
