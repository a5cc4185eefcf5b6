// Stand-in for androidx.fragment.app.FragmentActivity.HostCallbacks: h is its fragment manager.
package androidx.fragment.app;

public final class q_2 {
    public final B_2 h;

    q_2(FragmentActivity activity) {
        h = new B_2(activity);
    }
}
