/*
 * Refreshes a restored run once a second: each call hands the fragment and its views to
 * RunTickRunnable.update, then reposts itself on the fragment's handler, so it keeps going until
 * it is removed from that handler. Unlike the started run's tick, it announces no distances.
 */
package app.ticker;

import android.widget.Chronometer;
import android.widget.TextView;

import app.run.RunFragment;
import app.run.RunTickRunnable;

/** The one-second tick of a restored run: the same figures and run-state files as a started run. */
public final class RestoreRunnable implements Runnable {
    public final RunFragment fragment;
    public final TextView distanceText;
    public final Chronometer chronometer;
    public final TextView speedText;
    public final int mode;

    public RestoreRunnable(RunFragment fragment, TextView distanceText, Chronometer chronometer, TextView speedText, int mode) {
        this.fragment = fragment;
        this.distanceText = distanceText;
        this.chronometer = chronometer;
        this.speedText = speedText;
        this.mode = mode;
    }

    @Override
    public final void run() {
        RunTickRunnable.update(fragment, distanceText, chronometer, speedText);
        fragment.handler.postDelayed(this, 1000L);
    }
}
