package app.run;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * One layout pass after the countdown views were added (kind 0: they are brought to the front)
 * or removed (kind 1: the start control is brought back to the front); then it removes itself.
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RunFragment fragment;
    public final ViewGroup root;
    public final int kind;

    public LayoutChangeListener(RunFragment fragment, ViewGroup root, int kind) {
        this.fragment = fragment;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (kind == 0) {
            if (fragment.countdownText != null) fragment.countdownText.bringToFront();
            if (fragment.hintText != null) fragment.hintText.bringToFront();
        } else if (fragment.startLayout != null) {
            fragment.startLayout.bringToFront();
        }
    }
}
