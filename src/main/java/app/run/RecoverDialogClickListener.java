/*
 * Continues or discards an unfinished run from the files RunTickRunnable.saveState leaves behind.
 * Kind 0 deletes them. Kind 1 reads the shown time, distance and speed, then the saved run state
 * and the recorded points, and reloads the plan and the track into RunFragment. It then marks the
 * run as running and restarts location. Any failure while reading deletes the files instead.
 */
package app.run;

import android.content.DialogInterface;

import com.amap.api.maps.model.LatLng;

import app.data.StoragePaths;
import app.dialog.PlanItemClickListener;
import app.model.RunPoint;

import java.util.ArrayList;

/**
 * The offer of an unfinished run (the files RunTickRunnable.saveState writes): 1 continues it,
 * 0 drops the files.
 */
public final class RecoverDialogClickListener implements DialogInterface.OnClickListener {
    public final RunFragment fragment;
    public final int kind;

    public RecoverDialogClickListener(RunFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunFragment f = fragment;
        // The run of this page is still going: its files are its own.
        if (f.running || f.paused) return;
        if (kind == 0) {
            f.deleteRunFiles();
            return;
        }
        try {
            String[] shown = RunFragment.readFileText(f, StoragePaths.iniFile).split(";");   // time;distance;speed
            String[] state = RunFragment.readFileText(f, StoragePaths.pointsFile).split(";"); // startTime;ruleid;eventname;atttype;next
            RunFragment.startTime = state[0];
            // Set before the plan is loaded, so its markers are drawn for the checkpoints passed.
            f.nextCheckpointIndex = Integer.parseInt(state[4]);
            PlanItemClickListener.loadPlan(f, state[1] + "," + state[2] + "," + state[3]);
            // Checkpoints before nextCheckpointIndex - 1 count as reached: with a saved index of
            // 3, plan rules 0 and 1 leave the unreached set. The loop also stops at the end of the
            // plan list.
            for (int i = 0; i < f.nextCheckpointIndex - 1 && i < f.planRules.size(); i++) {
                f.unreachedPoints.remove(f.planRules.get(i).pointId);
            }

            ArrayList<RunPoint> points = RunFragment.readRunPoints(f);
            // Every line is an accepted fix except the pause ("888") and resume ("999") markers.
            for (RunPoint p : points) {
                p.valid = !"888".equals(p.latitude) && !"999".equals(p.latitude);
            }
            f.runPoints = points;
            ArrayList<LatLng> track = new ArrayList<LatLng>();
            ArrayList<LatLng> latLngs = RunFragment.loadLatLngs(f);
            // latLngs is walked by index into points, so a coordinate list longer than the point
            // list throws and ends in the catch below, which deletes the files. Pause and resume
            // markers are skipped, and coordinates the conversion turns into null are left out of
            // the track.
            for (int i = 0; i < latLngs.size(); i++) {
                if (!points.get(i).valid) continue;
                LatLng converted = f.convertCoordinate(latLngs.get(i));
                if (converted != null) track.add(converted);
            }
            f.trackPoints = track;
            f.currentLatLng = track.isEmpty() ? null : track.get(track.size() - 1);
            f.lastLocation = null;
            f.fixCount = 0;
            f.stopped = false;
            f.paused = false;
            f.running = true;
            f.recordingActive = true;
            f.schoolNo = com.example.hongqingting.MainActivity.store.getSchoolNo();
            f.trackerNo = com.example.hongqingting.MainActivity.store.getStudentNo();

            // The first saved field is the displayed elapsed time, turned into a chronometer base
            // so the clock carries on from it.
            f.restoreRun(shown[1], shown[2], f.chronometerBase(shown[0]));
            SlideTouchListener.showRunControls(f);
            if (f.checkLocationAndStart(1)) {
                f.startLocationService();
            }
        } catch (Exception e) {
            e.printStackTrace();
            f.deleteRunFiles();
        }
    }
}
