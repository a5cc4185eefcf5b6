/*
 * Turns a horizontal drag on a run control into a pause, resume or stop of the run page's run. On
 * down the raw x goes into downX. Each move shifts the view by the drag and, for the stop layout,
 * fills progressView. On up or cancel the view and the progress bar reset, and only an up that has
 * travelled at least SLIDE_DISTANCE in either direction acts. showRunControls swaps the start
 * layout for the slide controls.
 */
package app.run;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * kind 0 (pause circle): a slide of SLIDE_DISTANCE px pauses a running run or resumes a paused
 * one. kind 1 (stop layout): a slide of SLIDE_DISTANCE px stops the run; the progress bar shows
 * how far the slide has come. A shorter slide springs back.
 */
public final class SlideTouchListener implements View.OnTouchListener {
    public static final float SLIDE_DISTANCE = 150.0F;

    public final int kind;
    public final RunFragment fragment;
    public float downX;

    public SlideTouchListener(int kind, RunFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        RunFragment f = fragment;
        // On ACTION_DOWN this still uses the previous gesture's downX, but that value is not used
        // before downX is reset.
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(dx);
                // Progress is the share of SLIDE_DISTANCE covered, capped at 100: a 75 px drag
                // gives 75 * 100 / 150 = 50.
                if (kind == 1) f.progressView.setProgress((int) (Math.min(Math.abs(dx), SLIDE_DISTANCE) * 100 / SLIDE_DISTANCE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setTranslationX(0.0F);
                f.progressView.setProgress(0);
                // A cancel only resets; abs lets a leftward slide count the same as a rightward
                // one.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) >= SLIDE_DISTANCE) {
                    if (kind == 0) {
                        if (f.running) {
                            RunFragment.pauseRun(f);
                            setLabel(v, "继续");
                        } else if (f.paused) {
                            RunFragment.resumeRun(f);
                            // Resuming also calls startLocationService, which the pause branch
                            // does not touch here.
                            f.startLocationService();
                            setLabel(v, "暂停");
                        }
                    } else if (f.running || f.paused) {
                        // The pause control is relabelled first, so the next run's controls start
                        // on the pause label.
                        setLabel(f.pauseCircle, "暂停");
                        RunFragment.stopRun(f);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private static void setLabel(View v, String text) {
        // The label is the view's first child, and only when it is a TextView; any other view is
        // left as it is.
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof TextView) {
            ((TextView) ((ViewGroup) v).getChildAt(0)).setText(text);
        }
    }

    /** Shows the slide controls of a started or restored run; the stop control blinks a few times. */
    public static void showRunControls(RunFragment f) {
        f.startLayout.setVisibility(View.INVISIBLE);
        f.stopLayout.setVisibility(View.VISIBLE);
        f.stopLayout.bringToFront();
        f.pauseCircle.setVisibility(View.VISIBLE);
        f.pauseCircle.bringToFront();
        f.progressView.setProgress(0);
        f.progressView.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.3F);
        animator.setDuration(600L);
        // With REVERSE, three repeats after the first pass give 1 to 0.3, back to 1, to 0.3 and
        // back to 1, ending fully opaque after 4 * 600 = 2400 ms.
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(a -> f.stopLayout.setAlpha((Float) a.getAnimatedValue()));
        f.animator = animator;
        animator.start();
    }
}
