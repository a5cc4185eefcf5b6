/*
 * Main tabbed screen shown after login. onCreate makes sure the shared record store exists and may
 * ask about location access. It then picks the student or teacher layout from the store's "type"
 * value and fills three fragment slots that match three tab buttons. The first fragment is added
 * under tag "fm_0" and shown, and all three buttons share one click listener. The back key first
 * walks back a WebFragment's page history; otherwise it needs two presses within two seconds to
 * quit. Each resume starts one upload task and four sync tasks, and the static instance lets other
 * screens show messages through this activity.
 */
package com.example.hongqingting;

import app.ui.DialogBuilder;

import app.dialog.DialogParams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentController;
import androidx.multidex.MultiDex;

import com.example.hongqingting.util.BaseToActivity;

import app.run.RunFragment;
import app.run.WebFragment;
import app.run.RunTrackFragment;
import app.run.BindingInfoFragment;
import app.run.MeFragment;
import app.run.ConfirmClickListener;
import app.run.ViewClickListener;

import app.compat.PermissionChecker;

import app.upload.UploadTask;

import app.data.RunRecordStore;
import app.data.SyncTask;
import app.data.DebugLog;

public class Pedometer extends BaseToActivity {

    /**
     * Set in onCreate to the newest instance; other screens pass it to DebugLog.show as their
     * context.
     */
    public static Pedometer instance;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; because it starts at
     * 0, the first press always shows the hint.
     */
    public long  lastBackPressTime;
    public int currentTabIndex;
    /**
     * Slot i holds the fragment for tab button i, so both arrays are filled in the same order.
     */
    public final Fragment[] fragments = new Fragment[3];
    public final Button[] tabButtons = new Button[3];
    /**
     * Stays 0 in this class, so the first button is the one marked selected at start.
     */
    public int selectedTab = 0;

    static {
        // Runs once when the class loads; the pool is released right away, so it keeps no streams.
        new SoundPool.Builder().setMaxStreams(10).build().release();
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Two presses within 2000 ms quit. For example, starting from 0, a press at 10000 shows the
     * hint and stores 10000; a press at 11500 (1500 later) quits, while one at 12500 (2500 later)
     * shows the hint again.
     */
    public final void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // finish alone would leave the process running; System.exit ends it.
            System.exit(0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // onCreate may run before the store exists, and every later step reads it, so it is
        // created here if needed.
        if (MainActivity.store == null) {
            MainActivity.store = new RunRecordStore(this);
        }

        String status = MainActivity.store.getStatus();
        if (PermissionChecker.check(instance, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance);
            boolean hasRequested = sp.getBoolean("location_permission_denied_once", false);
            boolean shouldRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
            // The dialog appears only when location is not granted, the
            // "location_permission_denied_once" flag is unset, and the system gives no rationale.
            // The system gives no rationale both before the first request and after a permanent
            // denial.
            if (!hasRequested && !shouldRationale) {
                DialogBuilder builder = new DialogBuilder(instance);
                DialogParams params = builder.params;
                params.title = "开启定位功能";
                params.message = "为记录您的阳光跑轨迹、距离和有效次数，需要获取位置信息。系统仅在跑步过程中记录数据，用于体育成绩考核判定。";
                ConfirmClickListener confirmListener = new ConfirmClickListener(0, this);
                params.positiveText = "去开启";
                params.positiveListener = confirmListener;
                // The positive listener is built with this activity and the negative one with the
                // preferences.
                ConfirmClickListener cancelListener = new ConfirmClickListener(1, sp);
                params.negativeText = "取消";
                params.negativeListener = cancelListener;
                builder.create().show();
            }
        }

        // result is ignored
        status.equals("");
        // If reading the type throws, onCreate returns before any layout is set, and the tab
        // arrays stay empty.
        boolean isTeacher;
        try {
            isTeacher = MainActivity.store.getValue("type").equals("teacher");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final Fragment[] childFragments = fragments;
        final Button[] buttons = tabButtons;
        // mFragments is the controller this activity inherits; its host's manager adds the first
        // fragment below.
        final FragmentController holder = mFragments;

        try {
            // Both branches run the same steps; only the layout and the fragments in slots 0 and 2
            // differ.
            if (!isTeacher) {
                // 学生端
                setContentView(R.layout.activity_pedometer);
                final RunFragment runFragment = new RunFragment();
                final WebFragment webFragment = new WebFragment();
                final MeFragment meFragment = new MeFragment();

                childFragments[0] = runFragment;
                childFragments[1] = webFragment;
                childFragments[2] = meFragment;

                FragmentManager fm = holder.mHost.mFragmentManager;
                BackStackRecord ft = new BackStackRecord(fm);
                currentTabIndex = 0;
                Fragment f = childFragments[0];
                // The fragment is added only when it is not already added and no fragment has tag
                // "fm_0", which keeps a second copy out of the container.
                if (!f.isAdded() && fm.findFragmentByTag("fm_" + currentTabIndex) == null) {
                    ft.doAddOp(R.id.fragment_container, f, "fm_" + currentTabIndex, 1);
                }
                ft.show(runFragment);
                ft.commitInternal(false);
                buttons[0] = findViewById(R.id.btn_tab_run);
                buttons[1] = findViewById(R.id.btn_tab_nav);
                buttons[2] = findViewById(R.id.btn_tab_me);

                // One listener, built with code 6 and this activity, serves all three buttons.
                final ViewClickListener listener = new ViewClickListener(6, this);
                for (Button b : buttons) b.setOnClickListener(listener);
                // Marks the button for slot 0, the fragment just shown.
                buttons[selectedTab].setSelected(true);
            } else {
                // 老师端
                setContentView(R.layout.activity_pedometer_teacher);
                final RunTrackFragment trackFragment = new RunTrackFragment();
                final WebFragment webFragment = new WebFragment();
                final BindingInfoFragment infoFragment = new BindingInfoFragment();

                childFragments[0] = trackFragment;
                childFragments[1] = webFragment;
                childFragments[2] = infoFragment;

                FragmentManager fm = holder.mHost.mFragmentManager;
                BackStackRecord ft = new BackStackRecord(fm);
                currentTabIndex = 0;
                Fragment f = childFragments[0];
                if (!f.isAdded() && fm.findFragmentByTag("fm_" + currentTabIndex) == null) {
                    ft.doAddOp(R.id.fragment_container, f, "fm_" + currentTabIndex, 1);
                }
                ft.show(trackFragment);
                ft.commitInternal(false);
                buttons[0] = findViewById(R.id.btn_tab_run);
                buttons[1] = findViewById(R.id.btn_tab_nav);
                buttons[2] = findViewById(R.id.btn_tab_me);

                final ViewClickListener listener = new ViewClickListener(6, this);
                for (Button b : buttons) b.setOnClickListener(listener);
                buttons[selectedTab].setSelected(true);
            }
        } catch (Exception e) {
            // A failure here is only printed, so the screen can be left with some tabs unset.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment currentFragment = mFragments.mHost.mFragmentManager.findFragmentById(R.id.fragment_container);
        // Only the first, non-repeated back press is handled here; other keys and held back
        // presses go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentFragment instanceof WebFragment) {
                WebView webView = currentFragment.mView.findViewById(R.id.web_bbs);
                // On the web tab, a page with history goes back one page; the exit check runs only
                // when there is no history.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    handleBackPress();
                    return true;
                }
            } else {
                handleBackPress();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 shows a success message and returns without calling the superclass; a denial
        // under that code shows nothing.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DebugLog.show(instance, "获取权限成功,请退出重新打开[" + Build.VERSION.SDK_INT + "]");
            }
            return;
        } else if (requestCode != 123) {
            // Code 222 reports camera success or failure through MainActivity's instance; every
            // code other than 100 reaches the superclass.
            if (requestCode == 222) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.show(MainActivity.instance, "相机权限获取不成功,可能无法拍照[" + Build.VERSION.SDK_INT + "]");
                } else {
                    DebugLog.show(MainActivity.instance, "相机权限获取成功[" + Build.VERSION.SDK_INT + "]");
                }
            }
        } else {
            if (grantResults.length > 0) {
                int i = grantResults[0];
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        Pedometer pedometer = instance;
        // Each resume starts the upload task, with this activity as payload, then sync tasks 2, 0,
        // 3 and 1 in that order, all before super.onResume.
        UploadTask uploadTask = new UploadTask(3);
        uploadTask.payload = pedometer;
        uploadTask.execute(new String[0]);
        new SyncTask(2).execute(new String[0]);
        new SyncTask(0).execute(new String[0]);
        new SyncTask(3).execute(new String[0]);
        new SyncTask(1).execute(new String[0]);
        super.onResume();
    }
}
