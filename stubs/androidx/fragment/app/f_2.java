// Stand-in for a broadcast target of DispatchReceiver kind 2: p() is its on-receive hook, for subclasses to act on.
package androidx.fragment.app;

public class f_2 {
    public void p() {
    }
}
