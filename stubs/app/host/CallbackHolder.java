// Stand-in for androidx.fragment.app.FragmentController: host is its FragmentActivity.HostCallbacks (q_2).
package app.host;

import androidx.fragment.app.q_2;

public final class CallbackHolder {
    public final q_2 host;

    public CallbackHolder(q_2 host) {
        this.host = host;
    }
}
