// Stand-in for androidx.recyclerview.widget.LinearLayoutManager; the list always runs vertically (orientation 1).
package androidx.recyclerview.widget;

import android.content.Context;

import layout.ListLayout;

public class LinearLayoutManager extends ListLayout {
    public final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
