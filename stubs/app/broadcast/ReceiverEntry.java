// Stand-in for LocalBroadcastManager.ReceiverRecord: a registered receiver, skipped once removed.
package app.broadcast;

import android.content.BroadcastReceiver;

public final class ReceiverEntry {
    public final BroadcastReceiver receiver;
    public boolean removed;

    public ReceiverEntry(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
