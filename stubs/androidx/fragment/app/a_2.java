// Stand-in for androidx.fragment.app.BackStackRecord (a FragmentTransaction): its ops run on commit, d().
package androidx.fragment.app;

import java.util.ArrayList;

public final class a_2 {
    private final B_2 manager;
    private final ArrayList<Object[]> ops = new ArrayList<>();

    public a_2(B_2 manager) {
        this.manager = manager;
    }

    /** e(containerId, fragment, tag, op) is doAddOp; op 1 is add. */
    public void e(int containerId, Fragment fragment, String tag, int op) {
        ops.add(new Object[]{fragment, containerId, tag});
    }

    /** h(fragment) is show: the fragment's view becomes the visible one of its container. */
    public void h(Fragment fragment) {
        ops.add(new Object[]{fragment});
    }

    /** d(allowStateLoss) is commit. */
    public void d(boolean allowStateLoss) {
        for (Object[] op : ops) {
            Fragment f = (Fragment) op[0];
            if (op.length == 3) manager.add(f, (Integer) op[1], (String) op[2]);
            else manager.show(f);
        }
        ops.clear();
    }
}
