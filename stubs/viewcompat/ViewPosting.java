// Stand-in for androidx.core.view.ViewCompat.postOnAnimation.
package viewcompat;

import android.view.View;

public final class ViewPosting {
    private ViewPosting() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
