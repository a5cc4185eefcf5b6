package app.run;

import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.Chronometer;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The tracked run's one-second tick (mode 0 started, 1 restored): distance in km of the track,
 * average speed in km/h, and the run kept through writeTempFile as
 * "time;distance;speed;lat|lng,lat|lng,..." for the restore offer.
 */
public final class ChronometerTask implements Runnable {
    public final RunTrackFragment fragment;
    public final TextView distanceView;
    public final Chronometer chronometer;
    public final TextView speedView;
    public final int mode;
    private final DecimalFormat format = new DecimalFormat("0.00");

    public ChronometerTask(RunTrackFragment fragment, TextView distanceView, Chronometer chronometer, TextView speedView, int mode) {
        this.fragment = fragment;
        this.distanceView = distanceView;
        this.chronometer = chronometer;
        this.speedView = speedView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        for (Object point : fragment.trackPoints.toArray()) {
            points.add((LatLng) point);
        }
        double km = RunFragment.calculateDistance(points) / 1000.0;
        long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        double hours = elapsed / 3600000.0;
        distanceView.setText(format.format(km));
        speedView.setText(format.format(hours > 0 ? km / hours : 0.0));

        StringBuilder track = new StringBuilder();
        for (LatLng point : points) {
            if (track.length() > 0) track.append(',');
            track.append(point.latitude).append('|').append(point.longitude);
        }
        // The time comes from the base: the chronometer's text stands still while it is not shown.
        RunTrackFragment.writeTempFile(DateUtils.formatElapsedTime(elapsed / 1000L) + ";" + distanceView.getText() + ";"
                + speedView.getText() + ";" + track);
        fragment.handler.postDelayed(this, 1000L);
    }
}
