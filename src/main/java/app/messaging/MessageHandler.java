/*
 * Routes messages to one of nine behaviours picked by kind, and each behaviour treats target as a
 * different type. The behaviours are: updating a progress view, delivering queued local
 * broadcasts, pushing map UI settings, handing a city result to a listener, calling G1_2,
 * submitting a cached MapTaskHolder task, leaving MainActivity, and launching an APK install from
 * UpdateFragment or BindingInfoFragment. The creator must pair kind with a target of the matching
 * type; a mismatch only fails, with ClassCastException, when a message arrives. Messages run on
 * the looper passed in, or on the creating thread's looper for the two-argument constructor.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.col._3sl.C4;
import com.amap.api.col._3sl.G1_2;
import com.amap.api.col._3sl.J_2;
import com.amap.api.col._3sl.M2;
import com.amap.api.col._3sl.M_2;
import com.amap.api.col._3sl.N_2;
import com.amap.api.col._3sl.T0_2;
import com.amap.api.col._3sl.m4;
import com.amap.api.col._3sl.s_2;
import com.amap.api.col._3sl.z2;
import com.example.hongqingting.LoginActivity;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.view.MyProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.broadcast.LocalBroadcaster;
import app.broadcast.ReceiverEntry;
import app.data.SyncThread;
import app.map.MapTaskHolder;
import app.run.BindingInfoFragment;
import app.run.UpdateFragment;

public final class MessageHandler extends Handler {
    // Selects which behaviour handleMessage runs for this instance.
    public final int kind;
    /**
     * The object the selected behaviour acts on; its required type depends on kind, for example
     * MyProgressView for 0 and LocalBroadcaster for 1.
     */
    public final Object target;

    /**
     * Uses the default Handler constructor, which binds to the calling thread's Looper, so it must
     * be created on a thread that has one.
     */
    public MessageHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Same pairing as the other constructor, but bound to the given looper, so a background thread
     * can build a handler whose messages run on another thread.
     */
    public MessageHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                super.handleMessage(message);
                // Only what == 1 carries a value, and obj must be a boxed Integer, as
                // ProgressTicker sends it.
                if (message.what == 1) {
                    ((MyProgressView) this.target).setProgress(((Integer) message.obj).intValue());
                    return;
                }
                return;
            case 1:
                if (message.what == 1) {
                    LocalBroadcaster broadcaster = (LocalBroadcaster) this.target;
                    // Keeps looping until the queue is found empty, so broadcasts queued while
                    // receivers are running are delivered in the next pass instead of waiting for
                    // another message.
                    while (true) {
                        int size;
                        z2[] records;
                        // Take a snapshot of the pending broadcasts under the lock, deliver them outside it.
                        synchronized (broadcaster.lock) {
                            size = broadcaster.pendingBroadcasts.size();
                            if (size <= 0) {
                                return;
                            }
                            // Copying and clearing in one locked step lets senders keep queuing
                            // while delivery runs outside the lock.
                            records = new z2[size];
                            broadcaster.pendingBroadcasts.toArray(records);
                            broadcaster.pendingBroadcasts.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            z2 record = records[i];
                            // Each record's c field is read as a list of ReceiverEntry, and its
                            // b_2 field is the Intent handed to every entry.
                            int size2 = ((ArrayList) record.c).size();
                            for (int i2 = 0; i2 < size2; i2++) {
                                ReceiverEntry entry = (ReceiverEntry) ((ArrayList) record.c).get(i2);
                                // Entries flagged removed are skipped, so a receiver unregistered
                                // after the broadcast was queued does not receive it.
                                if (!entry.removed) {
                                    entry.receiver.onReceive(broadcaster.context, (Intent) record.b_2);
                                }
                            }
                        }
                    }
                } else {
                    super.handleMessage(message);
                    return;
                }
            case 2:
                // Each what value from 0 to 6 pushes one stored flag of s_2 (or a logo refresh) to
                // its delegate. Other values are ignored, and a null delegate drops the message.
                if (message != null) {
                    s_2 settings = (s_2) this.target;
                    m4 delegate = settings.a;
                    if (delegate != null) {
                        try {
                            switch (message.what) {
                                case 0:
                                    delegate.showZoomControlsEnabled(settings.g);
                                    return;
                                case 1:
                                    delegate.showScaleEnabled(settings.i);
                                    return;
                                case 2:
                                    delegate.showCompassEnabled(settings.h);
                                    return;
                                case 3:
                                    delegate.showMyLocationButtonEnabled(settings.e);
                                    return;
                                case 4:
                                    delegate.showIndoorSwitchControlsEnabled(settings.m);
                                    return;
                                case 5:
                                    delegate.showLogoEnabled(settings.j);
                                    return;
                                case 6:
                                    delegate.refreshLogo();
                                    return;
                                default:
                                    return;
                            }
                        } catch (Throwable th) {
                            // Failures are logged through M2.w and swallowed, so one failing
                            // setting does not crash the looper thread.
                            M2.w("UiSettingsDelegateImp", "handleMessage", th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 3:
                try {
                    message.getData();
                    Object obj = message.obj;
                    // Only a J_2 payload reaches the listener; any other obj, or a null listener
                    // d, is dropped.
                    if (obj instanceof J_2) {
                        J_2 city = (J_2) obj;
                        city.getCity();
                        city.getcompleteCode();
                        city.getState();
                        M_2 listener = ((N_2) this.target).d;
                        if (listener != null) {
                            listener.a(city);
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                return;
            case 4:
                super.handleMessage(message);
                int arg1 = message.arg1;
                int arg2 = message.arg2;
                try {
                    // arg1 and arg2 go unchanged to G1_2.a along with the target; any exception is
                    // printed and discarded.
                    G1_2.a((G1_2) this.target, arg1, arg2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                super.handleMessage(message);
                // While MapTaskHolder.disabled is set, no task is built or submitted.
                if (MapTaskHolder.disabled) {
                    return;
                }
                MapTaskHolder holder = (MapTaskHolder) this.target;
                // The C4 task is built on the first message and cached in holder.task, then reused
                // for every later message.
                if (holder.task == null) {
                    m4 mapDelegate = holder.mapDelegate;
                    WeakReference weakReference = holder.contextRef;
                    Context context = weakReference == null ? null : (Context) weakReference.get();
                    C4 task = new C4(0);
                    task.e = null;
                    task.g = null;
                    // The delegate and context are held through WeakReference, so the cached task
                    // does not keep them from being collected; g stays null when the context is
                    // already gone.
                    task.e = new WeakReference<>(mapDelegate);
                    if (context != null) {
                        task.g = new WeakReference<>(context);
                    }
                    holder.task = task;
                }
                // Submits the cached task through T0_2.a().b on every message that gets this far.
                T0_2.a().b(holder.task);
                return;
            case 6:
                MainActivity mainActivity = (MainActivity) this.target;
                // 100 starts a SyncThread with type 0 and empty key, value and extra, then opens
                // Pedometer; 200 opens LoginActivity. Both finish MainActivity so that Back does
                // not return to it, and other codes are ignored.
                switch (message.what) {
                    case 100:
                        SyncThread thread = new SyncThread();
                        thread.type = 0;
                        thread.key = "";
                        thread.value = "";
                        thread.extra = "";
                        thread.start();
                        Intent intent = new Intent(mainActivity, Pedometer.class);
                        mainActivity.startActivity(intent);
                        mainActivity.finish();
                        return;
                    case 200:
                        mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class));
                        mainActivity.finish();
                        return;
                    default:
                        return;
                }
            case 7:
                try {
                    int what = message.what;
                    BaseBundle data = message.getData();
                    // Only what == 2 acts: the bundle's apkSavePath is wrapped as a file URI with
                    // the APK MIME type, so the system package installer opens it.
                    if (what == 2) {
                        String string = data.getString("apkSavePath");
                        Intent installIntent = new Intent("android.intent.action.VIEW");
                        installIntent.setDataAndType(Uri.fromFile(new File(string)), "application/vnd.android.package-archive");
                        ((UpdateFragment) this.target).startActivity(installIntent);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                // Any kind outside 0 to 7 lands here; it runs the same install step as kind 7 but
                // launches from BindingInfoFragment.
                try {
                    int what = message.what;
                    BaseBundle data = message.getData();
                    if (what == 2) {
                        String string = data.getString("apkSavePath");
                        Intent installIntent = new Intent("android.intent.action.VIEW");
                        installIntent.setDataAndType(Uri.fromFile(new File(string)), "application/vnd.android.package-archive");
                        ((BindingInfoFragment) this.target).startActivity(installIntent);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
