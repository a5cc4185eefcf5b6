// Stand-in for androidx.localbroadcastmanager LocalBroadcastManager: pendingBroadcasts go out through MessageHandler kind 1.
package app.broadcast;

import android.content.Context;

import com.amap.api.col._3sl.z2;

import java.util.ArrayList;

public final class LocalBroadcaster {
    public final Object lock = new Object();
    public final ArrayList<z2> pendingBroadcasts = new ArrayList<>();
    public final Context context;

    public LocalBroadcaster(Context context) {
        this.context = context;
    }
}
