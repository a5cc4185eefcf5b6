package app.run;

import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.Chronometer;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.example.hongqingting.MainActivity;

import app.data.StoragePaths;
import app.model.RunPoint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * The running run's one-second tick: time, distance (totalDistance), average speed in km/h, the
 * track on the map, a notice at each distance of notices (km), and the run-state files that
 * RunFragment.onStart() offers to restore.
 */
public final class RunTickRunnable implements Runnable {
    public final RunFragment fragment;
    public final TextView distanceText;
    public final double[] notices;
    public final Chronometer chronometer;
    public final TextView speedText;

    public RunTickRunnable(RunFragment fragment, TextView distanceText, double[] notices, Chronometer chronometer, TextView speedText) {
        this.fragment = fragment;
        this.distanceText = distanceText;
        this.notices = notices;
        this.chronometer = chronometer;
        this.speedText = speedText;
    }

    @Override
    public final void run() {
        double km = update(fragment, distanceText, chronometer, speedText);
        for (double notice : notices) {
            // Each distance is announced once in a run.
            if (km >= notice && fragment.announcedDistances.add(notice)) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.showToast("您已跑了" + notice + "公里，请继续加油！");
                }
            }
        }
        fragment.handler.postDelayed(this, 1000L);
    }

    /** One tick for a started or restored run; returns the distance in km. */
    public static double update(RunFragment f, TextView distanceText, Chronometer chronometer, TextView speedText) {
        double km = 0.0;
        try {
            if (f.running) {
                f.elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
            }
            km = f.totalDistance() / 1000.0;
            distanceText.setText(f.distanceFormat.format(km));
            double hours = f.elapsedMillis / 3600000.0;
            speedText.setText(f.distanceFormat.format(hours > 0 ? km / hours : 0.0));
            LatLng current = f.currentLatLng;
            if (current != null && !f.trackPoints.isEmpty() && !f.trackBuffer.points.contains(current)) {
                f.trackBuffer.add(current);
                RunFragment.updateTrack(f);
            }
            if (f.recordingActive) {
                // The time comes from elapsedMillis: the chronometer's text stands still while it is not shown.
                saveState(f, DateUtils.formatElapsedTime(f.elapsedMillis / 1000L), distanceText.getText().toString(), speedText.getText().toString());
            }
        } catch (ConcurrentModificationException e) {
            // A fix was being added on the location thread; the next tick catches up.
        }
        return km;
    }

    /**
     * iniFile: "time;distance;speed" as shown. trackFile: one accepted fix or pause ("888") /
     * resume ("999") marker a line, as
     * RunPoint.serialize writes it ("lat,lng;time;note;checkpoint;speed;providerBearing;...", the
     * lines readRunPoints parses).
     * pointsFile: "startTime;ruleid;eventname;atttype;nextCheckpointIndex".
     */
    public static void saveState(RunFragment f, String time, String distance, String speed) {
        RunTrackFragment.writeTempFile(time + ";" + distance + ";" + speed);
        StringBuilder track = new StringBuilder();
        for (RunPoint p : new ArrayList<RunPoint>(f.runPoints)) {
            // The markers go too, so a restored run's distance leaves out its pauses again.
            if (p.valid || "888".equals(p.latitude) || "999".equals(p.latitude)) track.append(p.serialize()).append('\n');
        }
        writeFile(StoragePaths.trackFile, track.toString());
        writeFile(StoragePaths.pointsFile, RunFragment.startTime + ";" + f.eventNo + ";" + f.ruleName + ";"
                + f.regionFlag + ";" + f.nextCheckpointIndex);
    }

    public static void writeFile(String path, String content) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
