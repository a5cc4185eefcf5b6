/*
 * Runs one of several small UI and callback actions, chosen by kind, with an int position as its
 * only value. It reports font failures, notifies emoji init callbacks, scrolls a floor list or
 * calendar to a position, or shows a toast from a string resource. MessageTask case 10 posts kind
 * 2 to scroll the floor view.
 */
package app.ui;

import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.col._3sl.g1_2;
import com.example.hongqingting.util.BaseActivity;
import com.google.android.material.datepicker.MaterialCalendar;

import compat.CallbackHolder;

import java.util.ArrayList;
import java.util.List;

// Runnable whose action is picked by kind.
public final class CallbackTask implements Runnable {
    public final Object target;
    public final int kind;
    /**
     * Used as a failure reason, a mode flag, a scroll multiplier, an adapter position, or a string
     * resource id, depending on kind.
     */
    public final int position;

    public CallbackTask(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    /**
     * Always builds a kind 1 task. A null list throws NullPointerException with the given message.
     * The list is copied so later changes to the caller's list do not affect the loop.
     */
    public CallbackTask(List list, int position, Throwable error) {
        Preconditions.checkNotNull(list, "initCallbacks cannot be null");
        this.kind = 1;
        list = new ArrayList(list);
        this.target = list;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ResourcesCompat.FontCallback callback = ((CallbackHolder) this.target).callback;
                if (callback != null) {
                    // Reports the failure reason only if a callback is still held.
                    callback.onFontRetrievalFailed(this.position);
                }
                break;
            }
            case 1: {
                List callbacks = (List) this.target;
                int count = callbacks.size();
                int i = 0;
                // Only position 1 calls onInitialized() on each callback. Any other value merely calls
                // getClass(), which still throws NullPointerException on a null element.
                if (this.position == 1) {
                    while (i < count) {
                        ((EmojiCompat.InitCallback) callbacks.get(i)).onInitialized();
                        ++i;
                    }
                } else {
                    while (i < count) {
                        ((EmojiCompat.InitCallback) callbacks.get(i)).getClass();
                        ++i;
                    }
                }
                break;
            }
            case 2: {
                g1_2 floorView = (g1_2) this.target;
                // The scroll offset is row step c times position. For example, c = 40 and position
                // 2 scrolls to y = 80.
                int scrollY = floorView.c * this.position;
                floorView.smoothScrollTo(0, scrollY);
                break;
            }
            case 3: {
                RecyclerView recyclerView = ((MaterialCalendar) this.target).recyclerView;
                // Does nothing while layout is suppressed or before a layout manager is attached.
                if (!recyclerView.mLayoutSuppressed) {
                    RecyclerView.LayoutManager layout = recyclerView.mLayout;
                    if (layout != null) {
                        layout.scrollToPosition(recyclerView, this.position);
                    }
                }
                break;
            }
            default: {
                BaseActivity activity = (BaseActivity) this.target;
                if (activity.toast == null) {
                    // The position is passed as a string resource id to the int overloads of
                    // makeText and setText. The activity's single toast is reused in the same way
                    // as in MessageTask.
                    activity.toast = Toast.makeText(activity.getApplicationContext(), this.position, Toast.LENGTH_LONG);
                } else {
                    activity.toast.setText(this.position);
                }
                activity.toast.show();
            }
        }
    }
}
