// Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical list holding one bound item view per adapter item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    /** While set, no scrolling is asked of the layout. */
    public boolean mLayoutSuppressed;
    public LayoutManager mLayout;
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        populate();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.mLayout = layout;
        populate();
    }

    /** As in the library, items are laid out once both an adapter and a layout manager are set. */
    void populate() {
        removeAllViews();
        if (adapter == null || mLayout == null) return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    /** scrollToPosition(view, position) brings that item to the top. */
    public static class LayoutManager {
        public void scrollToPosition(RecyclerView recyclerView, int position) {
            View child = recyclerView.getChildAt(position);
            if (child != null) recyclerView.scrollTo(0, child.getTop());
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.populate();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }
}
