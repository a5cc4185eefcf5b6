// Stand-in for androidx.fragment.app.BackStackRecord (a FragmentTransaction): its ops run on commitInternal.
package androidx.fragment.app;

import java.util.ArrayList;

public final class BackStackRecord {
    private final FragmentManager manager;
    private final ArrayList<Object[]> ops = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /** Op 1 is add. */
    public void doAddOp(int containerId, Fragment fragment, String tag, int op) {
        ops.add(new Object[]{fragment, containerId, tag});
    }

    /** The fragment's view becomes the visible one of its container. */
    public void show(Fragment fragment) {
        ops.add(new Object[]{fragment});
    }

    public void commitInternal(boolean allowStateLoss) {
        for (Object[] op : ops) {
            Fragment f = (Fragment) op[0];
            if (op.length == 3) manager.add(f, (Integer) op[1], (String) op[2]);
            else manager.show(f);
        }
        ops.clear();
    }
}
