/*
 * Dispatches clicks by kind, with target cast to the screen that kind expects; a wrong pairing
 * fails with ClassCastException at the first click. Kind 6 switches Pedometer tabs through a
 * fragment transaction built directly on the host's FragmentManager. Kind 8 starts a run after a
 * location check and a plan choice keyed on the current date, time and weekday. Kind 10 toggles
 * RunTrackFragment between a countdown start and a stop that saves or discards the route. Other
 * kinds do nothing.
 */
package app.run;

import android.app.Activity;
import android.view.View;
import android.widget.Chronometer;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.BackStackRecord;

import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;

import app.data.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The app's click listener. kind 6: Pedometer's tab buttons; 7: closes RunNoteActivity; 8: the
 * run page's start (location check, then the plan of this moment); 10: starts or stops the
 * tracked run of RunTrackFragment.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 6:
                switchTab((Pedometer) target, v);
                break;
            case 7:
                ((Activity) target).finish();
                break;
            case 8: {
                RunFragment fragment = (RunFragment) target;
                // A run that is already running or paused ignores the start button.
                if (fragment.running || fragment.paused) return;
                if (fragment.checkLocationAndStart(1)) {
                    Date now = new Date();
                    // Plans hold dates as yyyy-MM-dd, times as HH:mm and weekdays 1 (Monday) to 7.
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and every
                    // other day to one less: Monday 2 gives 1, Saturday 7 gives 6.
                    int weekDay = day == Calendar.SUNDAY ? 7 : day - 1;
                    RunFragment.chooseRunPlan(fragment, new SimpleDateFormat("yyyy-MM-dd").format(now),
                            new SimpleDateFormat("HH:mm").format(now), String.valueOf(weekDay));
                }
                break;
            }
            case 10: {
                RunTrackFragment fragment = (RunTrackFragment) target;
                // The button's label decides the action: 开始 means no tracked run is going, and any
                // other text means one is.
                if ("开始".contentEquals(fragment.actionButton.getText())) {
                    RunTrackFragment.showStartCountdown(fragment);
                } else {
                    stopTrackedRun(fragment);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void switchTab(Pedometer pedometer, View v) {
        int index = -1;
        // The loop runs to the end, so a view listed twice takes its last index; a view not in
        // tabButtons leaves -1, and the click is ignored.
        for (int i = 0; i < pedometer.tabButtons.length; i++) {
            if (pedometer.tabButtons[i] == v) index = i;
        }
        if (index < 0) return;
        if (index != pedometer.currentTabIndex) {
            FragmentManager fm = pedometer.mFragments.mHost.mFragmentManager;
            BackStackRecord ft = new BackStackRecord(fm);
            Fragment f = pedometer.fragments[index];
            // Checking both isAdded and the tag keeps the fragment from being added a second time
            // under fm_<index>.
            if (!f.isAdded() && fm.findFragmentByTag("fm_" + index) == null) {
                ft.doAddOp(R.id.fragment_container, f, "fm_" + index, 1);
            }
            // Showing a fragment hides the others of the container.
            ft.show(f);
            ft.commitInternal(false);
        }
        // Selection is reset even when the tapped tab is already current, which leaves that tab
        // selected.
        pedometer.tabButtons[pedometer.currentTabIndex].setSelected(false);
        v.setSelected(true);
        pedometer.currentTabIndex = index;
        pedometer.selectedTab = index;
    }

    /** Ends the tracked run: a run without a route cannot be kept, any other is saved. */
    private static void stopTrackedRun(RunTrackFragment fragment) {
        fragment.handler.removeCallbacks(fragment.timerTask);
        if (fragment.callbackHolder != null) fragment.callbackHolder.stop();
        ((Chronometer) fragment.rootView.findViewById(R.id.run_timer)).stop();
        // The iniFile with the shown time, distance and speed is deleted before either branch.
        new File(StoragePaths.iniFile).delete();
        // Fewer than two points make no route, so stopRun takes over and nothing is saved here.
        if (fragment.trackPoints.size() < 2) {
            RunTrackFragment.stopRun(fragment);
            return;
        }
        // endTime is set before saveRecord, so the saved record carries this stop's time.
        RunTrackFragment.endTime = RunTrackFragment.currentTimestampSeconds(fragment);
        fragment.saveRecord();
        fragment.runInfoLayout.setVisibility(View.GONE);
        fragment.actionButton.setText("开始");
        // After saving, the button is back at 开始 and tracking starts again for the next run.
        fragment.startTracking();
    }
}
