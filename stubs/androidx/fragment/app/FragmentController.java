// Stand-in for androidx.fragment.app.FragmentController: mHost is its FragmentActivity's host callbacks.
package androidx.fragment.app;

public final class FragmentController {
    public final FragmentHostCallback mHost;

    public FragmentController(FragmentHostCallback host) {
        this.mHost = host;
    }
}
