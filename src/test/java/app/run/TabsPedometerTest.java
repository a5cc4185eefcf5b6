/*
 * Checks the tab host activity. Each account type must get its own three fragments, with only the
 * selected tab's view visible and its button selected. The run page asks for fine location and
 * then background location, and lets go of its receivers on destroy. Back steps through web
 * history, then toasts, then exits; the location dialog and the permission results give the
 * expected toasts.
 */
package app.run;

import static app.run.TabsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.*;
import android.webkit.WebView;
import com.example.hongqingting.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TabsPedometerTest {

    /**
     * For each of the three tabs, the fragment's view is visible and its button selected exactly
     * when it is the given tab. A fragment without a view counts as hidden.
     */
    static void assertShown(Pedometer p, int tab) {
        for (int i = 0; i < 3; i++) {
            View v = p.fragments[i].mView;
            assertEquals(i == tab, v != null && v.getVisibility() == View.VISIBLE);
            assertEquals(i == tab, p.tabButtons[i].isSelected());
        }
    }

    @Test
    public void studentTabsSwitch() {
        Pedometer p = open("student");
        assertTrue(p.fragments[0] instanceof RunFragment && p.fragments[1] instanceof WebFragment && p.fragments[2] instanceof MeFragment);
        assertShown(p, 0);
        p.findViewById(R.id.btn_tab_me).performClick();
        assertShown(p, 2);
        p.findViewById(R.id.btn_tab_nav).performClick();
        assertShown(p, 1);
    }

    @Test
    public void runPageAsksForPreciseLocationThenBackgroundAndLetsGoOfItsReceivers() {
        Pedometer p = open("student");
        shadowOf(p.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RunFragment run = (RunFragment) p.fragments[0];
        run.startLayout.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        // The first click asks for fine location alone with request code 1. Granting it (0 is
        // PERMISSION_GRANTED) brings a request for background location.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        p.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{0});
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(p).getLastRequestedPermission().requestedPermissions);

        // Once the activity is destroyed, neither of the run page's receivers may remain
        // registered with the application.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(p.getApplication()).getRegisteredReceivers()) {
            assertNotSame(run.screenReceiver, w.broadcastReceiver);
            assertNotSame(run.backgroundReceiver, w.broadcastReceiver);
        }
    }

    @Test
    public void teacherLayout() {
        Pedometer p = open("teacher");
        assertTrue(p.fragments[0] instanceof RunTrackFragment && p.fragments[1] instanceof WebFragment && p.fragments[2] instanceof BindingInfoFragment);
        p.tabButtons[2].performClick();
        assertShown(p, 2);
    }

    static void back(Pedometer p) {
        // Sends only the key-down event of back, the one onKeyDown handles.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backWalksWebHistoryThenExitsOnSecondPress() {
        Pedometer p = open("student");
        p.tabButtons[1].performClick();
        WebView web = p.fragments[1].mView.findViewById(R.id.web_bbs);
        String home = web.getUrl();
        // Two history entries let the first back press go back in the web view instead of counting
        // toward exit.
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(home + "?page=2");
        back(p);
        assertEquals(home, web.getUrl());
        assertNotEquals("再按一次退出", toast());
        // With the history at its start, this press only toasts and keeps the activity.
        back(p);
        assertEquals("再按一次退出", toast());
        assertFalse(p.isFinishing());
        // The third press ends by calling System.exit. checkExit turns that into a
        // SecurityException the test can catch, and the no-op checkPermission lets every other
        // check pass, including clearing the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        assertThrows(SecurityException.class, () -> back(p));
        System.setSecurityManager(null);
        // finish ran before the exit call threw.
        assertTrue(p.isFinishing());
    }

    /**
     * Returns the showing dialog with the location title, or null when none is showing.
     */
    static AlertDialog locationDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && "开启定位功能".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void locationDialogAndPermissionResults() {
        Pedometer p = open("student");
        locationDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the location dialog requests permissions with code 100.
        assertEquals(100, shadowOf(p).getLastRequestedPermission().requestCode);
        // A second page shows the dialog again, and refusing it stores the once-denied preference.
        Pedometer second = Robolectric.buildActivity(Pedometer.class).setup().get();
        locationDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(second).getBoolean("location_permission_denied_once", false));
        // After that refusal, a fresh page with cleared dialog records shows no location dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(Pedometer.class).setup();
        assertNull(locationDialog());

        // Only the request code and the grant result vary here; the permission list is empty.
        String[] perms = {};
        p.onRequestPermissionsResult(100, perms, new int[]{0});
        assertEquals("获取权限成功,请退出重新打开[35]", toast());
        p.onRequestPermissionsResult(222, perms, new int[]{-1});
        assertEquals("相机权限获取不成功,可能无法拍照[35]", toast());
        p.onRequestPermissionsResult(222, perms, new int[]{0});
        p.onRequestPermissionsResult(123, perms, new int[]{0});
        // The last toast still comes from the granted 222 result, so the 123 result and the
        // refused 100 result add no toast.
        p.onRequestPermissionsResult(100, perms, new int[]{-1});
        assertEquals("相机权限获取成功[35]", toast());
    }
}
