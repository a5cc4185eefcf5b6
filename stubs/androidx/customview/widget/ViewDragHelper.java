// Stand-in for androidx.customview.widget.ViewDragHelper: moves its view along a settling scroller.
package androidx.customview.widget;

import android.view.View;
import android.widget.OverScroller;

public final class ViewDragHelper {
    public final View view;
    public final OverScroller scroller;

    public ViewDragHelper(View view) {
        this.view = view;
        this.scroller = new OverScroller(view.getContext());
    }

    /** Moves the view one step; true while the settle goes on. */
    public boolean continueSettling(boolean deferCallbacks) {
        if (!scroller.computeScrollOffset()) return false;
        view.offsetLeftAndRight(scroller.getCurrX() - view.getLeft());
        view.offsetTopAndBottom(scroller.getCurrY() - view.getTop());
        return !scroller.isFinished();
    }
}
