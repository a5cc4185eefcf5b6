// Stand-in for androidx.core.view.ViewCompat: postOnAnimation and its static per-view map.
package androidx.core.view;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static WeakHashMap<View, Object> sViewPropertyAnimatorMap = new WeakHashMap<>();

    private ViewCompat() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
