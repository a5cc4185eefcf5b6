// Stand-in for RecyclerView.LayoutManager: scrollToPosition(view, position) brings that item to the top.
package layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListLayout {
    public void scrollToPosition(RecyclerView recyclerView, int position) {
        View child = recyclerView.getChildAt(position);
        if (child != null) recyclerView.scrollTo(0, child.getTop());
    }
}
