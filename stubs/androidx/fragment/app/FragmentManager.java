// Stand-in for androidx.fragment.app.FragmentManager: keeps the added fragments and moves them with the activity's state.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class FragmentManager {
    final FragmentActivity activity;
    final ArrayList<Fragment> fragments = new ArrayList<>();
    /** The activity's state: 0 not created, 1 created, 2 started, 3 resumed. */
    int state;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(fragments.get(i).tag)) return fragments.get(i);
        }
        return null;
    }

    /** The shown fragment in container id. */
    public Fragment findFragmentById(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // The library ignores visibility here; this stub skips fragments whose view is not
            // visible.
            if (f.containerId == id && (f.mView == null || f.mView.getVisibility() == View.VISIBLE)) return f;
        }
        return null;
    }

    void add(Fragment f, int containerId, String tag) {
        f.activity = activity;
        f.containerId = containerId;
        f.tag = tag;
        f.added = true;
        fragments.add(f);
        moveTo(f, state);
    }

    void show(Fragment f) {
        for (Fragment other : fragments) {
            // The library's show only unhides this fragment; this stub also sets every other view
            // in the same container to GONE.
            if (other != f && other.containerId == f.containerId && other.mView != null) other.mView.setVisibility(View.GONE);
        }
        if (f.mView != null) f.mView.setVisibility(View.VISIBLE);
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(fragments)) moveTo(f, newState);
    }

    private void moveTo(Fragment f, int target) {
        while (f.state < target) {
            f.state++;
            if (f.state == 1) {
                f.onCreate(null);
                ViewGroup container = activity.findViewById(f.containerId);
                f.mView = f.onCreateView(activity.getLayoutInflater(), container, null);
                if (f.mView != null && container != null && f.mView.getParent() == null) container.addView(f.mView);
            } else if (f.state == 2) {
                f.onStart();
            } else {
                f.onResume();
            }
        }
        while (f.state > target) {
            if (f.state == 3) f.onPause();
            else if (f.state == 2) f.onStop();
            else f.onDestroy();
            f.state--;
        }
    }
}
