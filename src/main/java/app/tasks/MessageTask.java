/*
 * Runs one of several queued actions, chosen by kind, on a target and an argument passed at
 * construction. Most cases are meant to be posted to a handler or view and cast the two fields to
 * fixed types, so a wrong pairing fails with ClassCastException when run() runs. Cases 0 and 13
 * post the same instance again to repeat themselves. Cases 12 to 14 drive a run: they record
 * locations, count down before start, then start the timer and draw the track. The default shows
 * or reuses the activity's single toast.
 */
package app.tasks;

import compat.CallbackHolder;

import app.ui.ValueSink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.amap.api.col._3sl.C4;
import com.amap.api.col._3sl.C_2;
import com.amap.api.col._3sl.G3;
import com.amap.api.col._3sl.H2;
import com.amap.api.col._3sl.H3;
import com.amap.api.col._3sl.I2;
import com.amap.api.col._3sl.J3;
import com.amap.api.col._3sl.M2;
import com.amap.api.col._3sl.Z2;
import com.amap.api.col._3sl.a1_2;
import com.amap.api.col._3sl.f2_2;
import com.amap.api.col._3sl.g1_2;
import com.amap.api.col._3sl.k4;
import com.amap.api.col._3sl.l2_2;
import com.amap.api.col._3sl.m4;
import com.amap.api.col._3sl.o2_2;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.base.ae.gmap.GLMapEngine;
import com.autonavi.base.ae.gmap.gloverlay.BaseMapOverlay;
import com.autonavi.base.ae.gmap.gloverlay.CrossVectorOverlay;
import com.autonavi.base.ae.gmap.gloverlay.GLOverlayBundle;
import com.autonavi.base.ae.gmap.gloverlay.RouteOverlayInner;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;
import com.example.hongqingting.util.BaseActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;
import java.util.WeakHashMap;

import app.run.ChronometerTask;
import app.run.CountdownTask;
import app.run.MapEventHandler;
import app.run.RunFragment;
import app.run.RunTrackFragment;
import app.ui.CallbackTask;
import app.location.MapResult;

// 应用消息任务
public final class MessageTask implements Runnable {
    // selects which action run() performs
    public final int kind;
    /**
     * Object the action works on; its expected type depends on kind.
     */
    public final Object target;
    /**
     * Extra value for the action; its expected type depends on kind.
     */
    public final Object arg;

    /**
     * The argument order differs from the other constructors, so callers must pass arg first and
     * kind second.
     */
    public MessageTask(Object arg, int kind, Object target) {
        this.kind = kind;
        this.arg = arg;
        this.target = target;
    }

    public MessageTask(int kind, Object target, Object arg, boolean unused) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Always builds a kind 0 task: the swipe behavior is the target and the dragged view is the
     * argument.
     */
    public MessageTask(SwipeDismissBehavior behavior, View view, boolean unused) {
        this.kind = 0;
        this.target = behavior;
        this.arg = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Case 0 reposts itself on the next animation frame for as long as
                // continueSettling reports movement left, so the drag settles frame by frame and
                // the loop stops once it returns false.
                ViewDragHelper dragHelper = ((SwipeDismissBehavior) this.target).viewDragHelper;
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    WeakHashMap viewMap = ViewCompat.sViewPropertyAnimatorMap;
                    ViewCompat.postOnAnimation((View) this.arg, this);
                }
                break;
            }
            case 1: {
                // The font is delivered only if a callback is still held in the CallbackHolder
                // argument.
                ResourcesCompat.FontCallback callback = ((CallbackHolder) this.arg).callback;
                if (callback != null) {
                    callback.onFontRetrieved((Typeface) this.target);
                }
                break;
            }
            case 2:
                ((ValueSink) this.arg).accept(this.target);
                break;
            case 3:
                // All of case 3 runs under the H3 class lock, and any Throwable is caught and
                // logged, so a failed step never escapes run().
                synchronized (H3.class) {
                    try {
                        String details = (String) this.arg;
                        // The details string is converted to bytes and digested with an algorithm
                        // whose name comes from o2_2.m. If the digest fails, it is logged and left
                        // null.
                        byte[] detailBytes = o2_2.i(details);
                        String algorithm = o2_2.m("ETUQ1");
                        String digestText = null;

                        byte[] digest;
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                            messageDigest.update(detailBytes);
                            digest = messageDigest.digest();
                        } catch (Throwable e) {
                            H2.a("MD5", "gmb", e);
                            digest = null;
                        }

                        try {
                            // The digest bytes are turned into text. If that throws, it is logged
                            // and digestText stays null.
                            digestText = o2_2.r(digest);
                        } catch (Throwable e) {
                            H2.a("ut", "h2s", e);
                        }

                        G3 config = l2_2.b();
                        Context context = (Context) this.target;
                        Vector pending = I2.b;
                        // Sets up the G3 config with these fixed values, then fills in its e field
                        // only when it is still null.
                        l2_2.g(context, config, "j", 50, 102400, "10");
                        if (config.e == null) {
                            config.e = new Z2(new Z2(new Z2(3), 4), 2);
                        }

                        String timestamp = o2_2.a(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss");
                        // The record starts with a quoted timestamp field followed by the raw
                        // details text, and it is passed to f2_2.n together with the digest text.
                        String record = " \"timestamp\":\"" + timestamp + "\",\"details\":" + details;
                        byte[] recordBytes = o2_2.i(record);
                        f2_2.n(digestText, recordBytes, config);
                    } catch (Throwable e) {
                        M2.w("mam", "ap", e);
                    }
                    break;
                }
            case 4: {
                m4 map = (m4) this.target;
                // Skipped entirely while flag q is set. Otherwise any stored building info is
                // reapplied, and the a1_2 argument is hidden even if that step throws.
                if (!map.q) {
                    try {
                        C_2 building = map.u;
                        if (building != null) {
                            map.setIndoorBuildingInfo(building);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    ((a1_2) this.arg).setVisibility(View.GONE);
                }
                break;
            }
            case 5:
                try {
                    m4 map = (m4) this.target;
                    // Passes the byte-array argument to the a0 engine along with the target's o
                    // value; failures are only printed.
                    map.a0.setTrafficStyleWithTextureData(map.o, (byte[]) this.arg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 6: {
                m4 map = (m4) this.target;
                GLMapEngine engine = map.a0;
                if (engine != null) {
                    // Cases 6 and 7 add the overlay only when both the engine and its overlay
                    // bundle exist, and otherwise do nothing.
                    GLOverlayBundle overlayBundle = engine.getOverlayBundle(map.o);
                    if (overlayBundle != null) {
                        overlayBundle.addOverlay((CrossVectorOverlay) this.arg);
                    }
                }
                break;
            }
            case 7: {
                m4 map = (m4) this.target;
                GLMapEngine engine = map.a0;
                if (engine != null) {
                    GLOverlayBundle overlayBundle = engine.getOverlayBundle(map.o);
                    if (overlayBundle != null) {
                        overlayBundle.addOverlay((RouteOverlayInner) this.arg);
                    }
                }
                break;
            }
            case 8: {
                m4 map = (m4) this.target;
                // Unlike cases 6 and 7, case 8 does no null checks, so a missing engine or bundle
                // throws out of run().
                map.a0.getOverlayBundle(map.o).removeOverlay((BaseMapOverlay) this.arg);
                break;
            }
            case 9: {
                MotionEvent event = (MotionEvent) this.arg;
                try {
                    ((m4) this.target).a0.addGestureSingleTapMessage(event.getX(), event.getY());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 10: {
                k4 floorOwner = (k4) this.target;
                g1_2 floorView = (g1_2) this.arg;

                try {
                    // Loads the floor names into the view. When the list is not empty, it computes
                    // an offset from the active floor's index. Example: 5 floors, j = 2, active
                    // index 1 gives offset 5 - 2 - 1 - 1 = 1 and l = 3, and a CallbackTask of kind
                    // 2 then scrolls the view by offset times c.
                    floorView.b(floorOwner.a.u.floor_names);
                    String activeFloorName = floorOwner.a.u.activeFloorName;
                    ArrayList floors = floorView.d;
                    if (floors != null && floors.size() != 0) {
                        int activeIndex = floorView.d.indexOf(activeFloorName);
                        int offset = floorView.d.size() - floorView.j - 1 - activeIndex;
                        floorView.l = floorView.j + offset;
                        floorView.post(new CallbackTask(offset, 2, floorView));
                    }

                    // Shows the floor view if it is hidden, whether or not the floor list was
                    // empty.
                    boolean visible = floorView.getVisibility() == View.VISIBLE;
                    if (!visible) {
                        floorView.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 11: {
                IAMapDelegate delegate = (IAMapDelegate) this.arg;
                if (delegate.getMapConfig() != null) {
                    MapConfig mapConfig = delegate.getMapConfig();
                    // Turns off the pro-function auth flag. If the config still uses pro
                    // functions, it reapplies the custom style setting and reloads the style. The
                    // weak context reference may be cleared, so J3.c can receive null.
                    mapConfig.setProFunctionAuthEnable(false);
                    if (mapConfig.isUseProFunction()) {
                        delegate.setMapCustomEnable(mapConfig.isCustomStyleEnable(), true);
                        delegate.reloadMapCustomStyle();
                        Reference contextRef = (WeakReference) ((C4) this.target).g;
                        Context context = contextRef != null ? (Context) contextRef.get() : null;
                        J3.c(context);
                    }
                }
                break;
            }
            case 12: /*** UPDATE LOC ***/ {
                Location location = (Location) this.arg;
                try {
                    RunFragment fragment = (RunFragment) this.target;
                    // Hands every field of the Location to the fragment. Any checked failure is
                    // rethrown unchecked, so it escapes run().
                    fragment.recordPoint(location.getLatitude(), location.getLongitude(), location.getTime(), location.getSpeed(), location.getBearing(), location.getAccuracy(), location.getProvider());
                    break;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            case 13: /*** COUNT DOWN TIMER ***/ {
                RunTrackFragment fragment = (RunTrackFragment) this.target;
                TextView countdownView = (TextView) this.arg;
                // Each tick takes one from the counter and shows it. Starting from 3, ticks show
                // 2, 1, then 0. At 0 the dialog closes, the counter resets to 3 for the next run,
                // and tracking starts; until then the task reposts itself every second.
                fragment.countdownRemaining = fragment.countdownRemaining - 1;
                countdownView.setText(String.valueOf(fragment.countdownRemaining));
                if (fragment.countdownRemaining < 1) {
                    fragment.countdownDialog.dismiss();
                    fragment.countdownDialog = null;
                    fragment.countdownRemaining = 3;
                    fragment.startLocating();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
                    builder.setTitle("安全提示！");
                    builder.setMessage("跑步开始请先热身运动,过程中注意不要拉伤");
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.show();

                    Timer timer = new Timer();
                    // The safety dialog gets a CountdownTask scheduled 3000 ms later on a new
                    // Timer.
                    timer.schedule(new CountdownTask(dialog, timer, 1), 3000L);
                    fragment.runInfoLayout.setVisibility(View.VISIBLE);
                    Chronometer chronometer = fragment.rootView.findViewById(R.id.run_timer);
                    chronometer.start();
                    // The chronometer's base is set to now right after start, so the shown time
                    // begins at zero.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    TextView distanceView = fragment.rootView.findViewById(R.id.run_distance);
                    distanceView.setText("0.00");
                    TextView speedView = fragment.rootView.findViewById(R.id.avg_speed);
                    speedView.setText("0.00");
                    // The ChronometerTask is saved on the fragment and posted once. beginTime is
                    // then set to the start of the run in seconds.
                    ChronometerTask timerTask = (ChronometerTask) (fragment.timerTask = new ChronometerTask(fragment, distanceView, chronometer, speedView, 0));
                    fragment.handler.post(timerTask);
                    RunTrackFragment.beginTime = RunTrackFragment.currentTimestampSeconds(fragment);
                } else {
                    fragment.handler.postDelayed(this, 1000L);
                }
                break;
            }
            case 14: /*** LOCATION CHANGED ***/ {
                MapResult result = (MapResult) this.arg;
                // Only a result with nonzero status is used. Each one moves the camera to the
                // point at the fragment's zoom level and adds the point to the track.
                if (result.status != 0) {
                    LatLng point = new LatLng(result.latitude, result.longitude);
                    MapEventHandler handler = (MapEventHandler) this.target;
                    RunTrackFragment fragment = (RunTrackFragment) handler.target;
                    fragment.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, fragment.zoomLevel));
                    fragment.trackPoints.add(point);
                    if (fragment.trackPoints.size() >= 2) {
                        PolylineOptions options = new PolylineOptions();
                        options.setPoints(fragment.trackPoints);
                        // clear() removes everything on the map, so the full polyline is rebuilt
                        // from all track points each time. No line is drawn until at least two
                        // points exist.
                        fragment.aMap.clear();
                        fragment.aMap.addPolyline(options);
                    }
                }
                break;
            }
            default: {
                BaseActivity activity = (BaseActivity) this.target;
                Toast toast = activity.toast;
                String message = (String) this.arg;
                // The activity keeps one toast: it is created on first use and then only has its
                // text replaced. Showing it again therefore updates the message instead of
                // stacking new toasts.
                if (toast == null) {
                    activity.toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
                } else {
                    toast.setText(message);
                }

                activity.toast.show();
            }
        }

    }
}
