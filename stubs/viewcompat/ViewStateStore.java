// Stand-in for androidx.core.view.ViewCompat's static per-view map (sViewPropertyAnimatorMap).
package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewStateStore {
    public static WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewStateStore() {
    }
}
