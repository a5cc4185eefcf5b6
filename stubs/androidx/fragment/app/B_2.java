// Stand-in for androidx.fragment.app.FragmentManager: keeps the added fragments and moves them with the activity's state.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class B_2 {
    final FragmentActivity activity;
    final ArrayList<Fragment> fragments = new ArrayList<>();
    /** The activity's state: 0 not created, 1 created, 2 started, 3 resumed. */
    int state;

    B_2(FragmentActivity activity) {
        this.activity = activity;
    }

    /** x(tag) is findFragmentByTag. */
    public Fragment x(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(fragments.get(i).tag)) return fragments.get(i);
        }
        return null;
    }

    /** w(id) is findFragmentById: the shown fragment in container id. */
    public Fragment w(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.containerId == id && (f.E == null || f.E.getVisibility() == View.VISIBLE)) return f;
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
            if (other != f && other.containerId == f.containerId && other.E != null) other.E.setVisibility(View.GONE);
        }
        if (f.E != null) f.E.setVisibility(View.VISIBLE);
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(fragments)) moveTo(f, newState);
    }

    private void moveTo(Fragment f, int target) {
        while (f.state < target) {
            f.state++;
            if (f.state == 1) {
                f.x(null);
                ViewGroup container = activity.findViewById(f.containerId);
                f.E = f.onCreateView(activity.getLayoutInflater(), container, null);
                if (f.E != null && container != null && f.E.getParent() == null) container.addView(f.E);
            } else if (f.state == 2) {
                f.m();
            } else {
                f.u();
            }
        }
        while (f.state > target) {
            if (f.state == 3) f.w();
            else if (f.state == 2) f.r();
            else f.z();
            f.state--;
        }
    }
}
