// Stand-in for androidx.fragment.app.FragmentHostCallback (FragmentActivity's HostCallbacks): it holds the fragment manager.
package androidx.fragment.app;

public final class FragmentHostCallback {
    public final FragmentManager mFragmentManager;

    FragmentHostCallback(FragmentActivity activity) {
        mFragmentManager = new FragmentManager(activity);
    }
}
