package app.countdown;

import android.view.View;
import android.view.ViewGroup;

import app.messaging.ProgressTicker;
import app.run.RunFragment;
import app.run.SlideTouchListener;

/**
 * The countdown before a run: once a second the number of seconds left (countdownSeconds at
 * first) and the progress bar's share of the countdown; at 0 the countdown views go and the run
 * starts with its background location.
 */
public final class CountdownLabelRunnable implements Runnable {
    public final RunFragment fragment;
    public final ViewGroup root;
    /** Seconds left; -1 before the first tick. */
    public int remaining = -1;

    public CountdownLabelRunnable(RunFragment fragment, ViewGroup root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public final void run() {
        RunFragment f = fragment;
        if (remaining < 0) {
            remaining = f.countdownSeconds;
            f.startLayout.setVisibility(View.INVISIBLE);
            f.progressView.setProgress(0);
            f.progressView.setVisibility(View.VISIBLE);
        }
        if (remaining > 0) {
            f.countdownText.setText(String.valueOf(remaining));
            // The bar moves to the share of the countdown reached at the end of this second.
            ProgressTicker ticker = new ProgressTicker(f.progressView);
            ticker.progress = f.progressView.progress;
            f.progressView.targetProgress = (f.countdownSeconds - remaining + 1) * 100 / f.countdownSeconds;
            new Thread(ticker).start();
            remaining--;
            f.labelHandler.postDelayed(this, 1000L);
        } else {
            f.removeTimerViews(root);
            RunFragment.startTime = RunFragment.currentTimestamp();
            f.startRun();
            f.startLocationService();
            SlideTouchListener.showRunControls(f);
        }
    }
}
