/*
 * Runs one outdoor run session on a map: it starts and stops location providers, filters each
 * incoming fix, converts accepted fixes to map coordinates, checks them against a fence polygon or
 * an ordered list of checkpoints, and records every fix as a RunPoint with a valid flag.
 * checkLocationAndStart registers gpsListener and networkListener; their fixes reach
 * onLocationReceived, which rejects bad fixes and hands accepted ones to a MessageTask thread.
 * recordPoint does the fence and checkpoint work and grows trackPoints, which updateTrack draws.
 * startRun, pauseRun, resumeRun and stopRun drive the chronometer and the running, paused and
 * stopped flags; pause and resume insert "888" and "999" marker points, which totalDistance uses
 * to split the distance into segments. saveRunRecord writes the finished run and its compressed
 * point list to MainActivity.store.
 */
package app.run;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.col._3sl.x3;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.OptimizedLocationService;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.view.MyProgressView;

import app.compat.PermissionChecker;
import app.coord.CoordConverter;
import app.coord.GeoPoint;
import app.countdown.CountdownLabelRunnable;
import app.data.DebugLog;
import app.data.HttpHelper;
import app.data.PathSmoother;
import app.data.RunRecordStore;
import app.data.StoragePaths;
import app.data.UploadTask;
import app.dialog.PlanItemClickListener;
import app.model.PlanRule;
import app.model.RunPoint;
import app.permission.PermissionRequester;
import app.tasks.MessageTask;
import app.text.StringUtil;
import app.ticker.RestoreRunnable;
import app.track.TrackBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.example.hongqingting.R;

/**
 * Run page: map with the live track, run timer and distance panel, checkpoint markers,
 * countdown overlay and GPS / network location handling.
 */
public class RunFragment extends Fragment {

    /**
     * Run start and end as epoch-second strings; stopRun fills endTime through currentTimestamp,
     * and saveRunRecord stores both with the run row and the track data.
     */
    public static String startTime;
    public static String endTime;
    /**
     * Stream id that onPause passes to soundPool.stop.
     */
    public static int soundId;
    /**
     * One pool shared by every instance, limited to 10 simultaneous streams; onResume and
     * playSound load sounds into it, and each of them replaces the pool's single load-complete
     * listener.
     */
    public static final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(10).build();

    public TextView startButton;
    public LatLng currentLatLng;
    public LinearLayout bottomPanel;
    public RelativeLayout timerPanel;
    public TextView statusText;
    public RelativeLayout startLayout;
    public RelativeLayout stopLayout;
    public RelativeLayout pauseCircle;
    public Runnable tickRunnable;
    public String infoText;
    public String infoValue;
    public TextView headerText;
    public ImageView photoView;
    public View rootView;
    public ValueAnimator animator;
    public MapView mapView;
    public AMap aMap;
    public int progress;
    public Polyline trackLine;
    /**
     * Guards stopRun so that its teardown runs at most once; onCreateView resets it to false.
     */
    public boolean stopped;
    public Marker currentMarker;
    /**
     * True only while a run is being timed; onLocationReceived records no fix when it is false,
     * and instead stops the location service.
     */
    public boolean running;
    public MyProgressView progressView;
    public boolean paused;
    /**
     * Milliseconds shown on the chronometer at the last pause; resumeRun rebuilds the chronometer
     * base from it, and saveRunRecord stores it as whole seconds.
     */
    public long elapsedMillis;
    public AlertDialog alertDialog;
    /**
     * Ordered checkpoints of the chosen plan; recordPoint reads entry nextCheckpointIndex - 1, and
     * drawCheckpoints reads the first checkpointCount entries.
     */
    public ArrayList<PlanRule> planRules;
    public ScreenStateReceiver screenReceiver;
    public LocationRetryTask retryTask;
    public String reachedPointId;
    public TrackBuffer trackBuffer;
    public TextView countdownText;
    public TextView hintText;
    public Handler labelHandler;
    public CountdownLabelRunnable labelRunnable;
    public Polyline fenceLine;
    public LocationManager locationManager;
    public PathSmoother pathSmoother;

    /** Minimum GPS needed before the run is allowed to start. */
    public int minFixCount = 3;
    /**
     * Fence vertices, each a "lat,lng" string; when this array is non-empty, recordPoint runs the
     * inside-the-fence test and skips the checkpoint logic entirely.
     */
    public String[] fenceVertices = null;
    public String eventNo = "";
    public String ruleName = "";
    public String serverUrl = "";
    /**
     * recordPoint records nothing at all when this flag equals "1".
     */
    public String regionFlag = null;
    /**
     * Every fix in arrival order, rejected ones included, with valid set to false for those, plus
     * the pause and resume marker points; saveRunRecord serializes this list.
     */
    public ArrayList<RunPoint> runPoints = new ArrayList<RunPoint>();

    /** Checkpoint markers currently shown on the map. */
    public final ArrayList<Marker> checkpointMarkers = new ArrayList<Marker>();

    public final ArrayList<LatLng> pendingPoints = new ArrayList<LatLng>();
    public final DecimalFormat distanceFormat = new DecimalFormat("0.00");

    /** Checkpoints still to be reached (remove the entry when reached). */
    public final ArrayList<String> unreachedPoints = new ArrayList<String>();
    /** Total number of plan-rule/checkpoint waypoints. */
    public int checkpointCount = 0;

    /**
     * When blank, saveRunRecord uses insertRunData; otherwise it is parsed as a JSON array, and
     * the "gps" value of each element is joined into pathseq.
     */
    public String rulesJson = "";
    /**
     * Sent as the location parameter of the stop report.
     */
    public String zone = "A";
    public String schoolNo = "";
    public String trackerNo = "";
    /**
     * Both are reset to 0 by reportStopToServer.
     */
    public long lastReportTime = 0L;
    public long lastPointTime = 0L;
    public int gpsLevel = 0;
    /**
     * One listener per provider, registered by checkLocationAndStart and unregistered by stopRun.
     */
    public final RunLocationListener gpsListener = new RunLocationListener(this);
    public final RunLocationListener networkListener = new RunLocationListener(this);
    /** Previous accepted fix for speed / distance checks. */
    public Location lastLocation = null;
    /**
     * Runs the tick runnable and both poll tasks on the looper of the thread that constructed the
     * fragment.
     */
    public final Handler handler = new Handler();
    /**
     * Posted 1 s after providers are registered, and removed again by stopLocationUpdates.
     */
    public LocationPollTask gpsPollTask = null;
    public LocationPollTask networkPollTask = null;
    /**
     * Filled from the "url_getattrec" field of the school parameters in checkLocationAndStart.
     */
    public String attrecUrl = "";
    /**
     * File that onActivityResult decodes after a successful request with code 1.
     */
    public final String photoPath = StoragePaths.photoDir + "/temp.jpg";
    /** Converted positions of the accepted fixes, drawn as the track. */
    public ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
    /**
     * 0 for a non-GPS fix, otherwise 2 to 5 derived from the fix accuracy in onLocationReceived.
     */
    public int signalLevel = 0;
    /**
     * Maximum age, in seconds, of the unfinished-run file that onStart still offers to restore.
     */
    public final int timeoutSeconds = 300;
    /**
     * Fixes seen since startRun last reset it; compared against minFixCount to skip the first
     * fixes.
     */
    public int fixCount = 0;
    /**
     * Acquired in onResume and released in onPause; null whenever no lock is held, so that
     * onResume creates a new one.
     */
    public PowerManager.WakeLock wakeLock = null;
    public int countdownSeconds = 10;
    /**
     * Bound to the main looper whatever thread builds the fragment; it runs retryTask.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Distances already announced in the current run; startRun clears it before posting the tick.
     */
    public final HashSet announcedDistances = new HashSet<>();
    /**
     * Set true by startRun and false by removeTimerViews.
     */
    public boolean recordingActive = true;
    /**
     * Registered in onCreateView for the "location_in_background" action and unregistered in
     * onDestroy.
     */
    public final ScreenStateReceiver backgroundReceiver = new ScreenStateReceiver(this, 0);
    public NotificationManager notificationManager = null;
    /**
     * Makes sure the notification channel is created only once per fragment instance.
     */
    public boolean channelCreated = false;
    public final RunCallback callback = new RunCallback(this);
    /**
     * debugHandler receives 4001 messages carrying the text of each fix; uiHandler receives 3001
     * from stopRun and 3002 after each signal-level update.
     */
    public final RunMessageHandler debugHandler = new RunMessageHandler(this, 0);
    /**
     * One-based index of the next checkpoint to reach; a value of checkpointCount + 1 means every
     * checkpoint has been passed, and saveRunRecord relies on this.
     */
    public int nextCheckpointIndex = 1;
    public final RunMessageHandler uiHandler = new RunMessageHandler(this, 1);

    static {
        new HashMap<>();
    }

    public RunFragment() { super(); }

    /**
     * Counts schoollist rows first; with none, it shows a dialog that cannot be cancelled and
     * stops there. Otherwise it collects every plan whose date range contains timeStamp, whose
     * time range contains nowTime and whose weekrg contains tempStr (instr returns 0 when the text
     * is absent). It then offers the plans' event names in a chooser whose listener gets the full
     * entry list.
     */
    public static void chooseRunPlan(RunFragment fragment, String timeStamp, String nowTime, String tempStr) {
        RunRecordStore sDatabase = MainActivity.store;
        int schoolCount = 0;
        try {
            Cursor cursor = sDatabase.getReadDatabase().rawQuery("select count(*) from schoollist", null);
            // Reading the column name and then its index resolves to column 0, which is the count;
            // an empty cursor gives 0.
            schoolCount = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0))) : 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        // A failed count query also leaves schoolCount at 0 and shows this dialog, which cannot be
        // cancelled.
        if (schoolCount < 1) {// No school data stored: ask the user to upload the records and log in again
            AlertDialog.Builder builderUploadfinished = new AlertDialog.Builder(Pedometer.instance);
            String title = "\u91cd\u8981\u63d0\u9192";
            String message = "\u65b0\u7248\u672c\u9700\u8981\u91cd\u65b0\u767b\u5f55\uff0c\u4ee5\u66f4\u51c6\u786e\u8bb0\u5f55\u953b\u70bc\u6570\u636e\uff0c\u8bf7\u6309\u4ee5\u4e0b\u64cd\u4f5c\uff1a\n\uff081\uff09\u5728\u83dc\u5355\u3010\u6211-\u4e0a\u4f20\u8dd1\u6b65\u8bb0\u5f55\u3011\u4e2d\u4e0a\u4f20\u6240\u6709\u8dd1\u6b65\u8bb0\u5f55\uff1b\n\uff082\uff09\u5728\u83dc\u5355\u3010\u6211-\u9000\u51fa\u3011\uff0c\u4e4b\u540e\u91cd\u65b0\u767b\u5f55\u3002\n";
            builderUploadfinished.setTitle(title);
            builderUploadfinished.setMessage(message);
            builderUploadfinished.setCancelable(false);

            builderUploadfinished.setNegativeButton("\u6211\u77e5\u9053\u4e86", new DialogClickListener(5));
            AlertDialog dlg = builderUploadfinished.create();
            // Kept so that other code can reach the open dialog later.
            fragment.alertDialog = dlg;
            dlg.show();
        } else {
            ArrayList<String> list = new ArrayList<>();
            try {
                Cursor cursor = sDatabase.getReadDatabase()
                        .rawQuery("select distinct ruleid,eventname,atttype from plan where startdt <= ? and enddt >= ? and starttm <= ? and endtm >= ? and instr(weekrg,?)",
                                new String[]{timeStamp, timeStamp, nowTime, nowTime, tempStr});
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))) + ","
                            + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))) + ","
                            + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
            // Event names are joined with commas and the last comma is cut off before splitting.
            // Two entries, "7,Morning,1" and "9,Evening,2", give "Morning,Evening," and then the
            // two items Morning and Evening, in the same order as list.
            if (list.size() > 0) {
                String plans = "";
                for (String ruleinfo : list) {// Each entry is "ruleid,eventname,atttype"
                    String eventName = ruleinfo.split(",")[1];
                    plans = plans + eventName + ",";
                }
                String chooseplans[] = plans.substring(0, plans.length() - 1).split(",");
                // Cleared before a plan is picked, so that a previous plan's checkpoints do not
                // carry over into the new run.
                fragment.checkpointCount = 0;// Restore to 0
                new AlertDialog.Builder(Pedometer.instance).setTitle("\u9009\u62e9\u8dd1\u6b65\u9879\u76ee")
                        .setItems(chooseplans, new PlanItemClickListener(fragment, list, nowTime, tempStr))
                        .create().show();
            } else {
                MainActivity.instance.showToast("没有适合当前时间段的跑步计划！");
            }
        }
    }

    /**
     * Stops the chronometer and stores how much it showed. With a base of 100000 and
     * elapsedRealtime 160000, elapsedMillis becomes 60000. A marker point is then appended so that
     * totalDistance ends the current segment here.
     */
    public static void pauseRun(RunFragment fragment) {
        Chronometer chronometer = fragment.rootView.findViewById(R.id.run_timer);
        chronometer.stop();
        fragment.elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();

        // "888" marks a pause in the point list
        RunPoint runPoint = new RunPoint();
        runPoint.latitude = "888";
        runPoint.longitude = "888";
        // Marker points store epoch seconds, while fix points store the millisecond time passed to
        // addRunPoint.
        runPoint.time = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
        runPoint.valid = false;
        fragment.runPoints.add(runPoint);

        fragment.paused = true;
        fragment.running = false;
    }

    /**
     * Setting the base to now minus elapsedMillis makes the chronometer continue from the paused
     * value; 60000 ms stored means it shows 01:00 again.
     */
    public static void resumeRun(RunFragment fragment) {
        Chronometer chronometer = fragment.rootView.findViewById(R.id.run_timer);
        chronometer.setBase(SystemClock.elapsedRealtime() - fragment.elapsedMillis);
        chronometer.setFormat("%s");
        chronometer.start();

        // "999" marks a resume in the point list
        RunPoint runPoint = new RunPoint();
        runPoint.latitude = "999";
        runPoint.longitude = "999";
        runPoint.time = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
        runPoint.valid = false;
        fragment.runPoints.add(runPoint);

        fragment.paused = false;
        fragment.running = true;
    }

    /**
     * Only school number "10594" reports a stop. The request URL carries zone and trackerNo, and
     * it is sent on a new thread, so the caller does not wait on the network.
     */
    public static void reportStopToServer(RunFragment fragment) {
        if (fragment.schoolNo.equals("10594")) {
            String url = "https://sports.example/app/module/pescore/api_relay.php?jy=YOUR_RELAY_TOKEN&sno=10594&op=stop&location="
                    + fragment.zone + "&stuno=" + fragment.trackerNo;

            fragment.lastReportTime = 0;
            fragment.lastPointTime = 0;

            new Thread(new RelayRequestTask(fragment, url, 0)).start();
        }
    }

    /**
     * Reads the file as UTF-8 and concatenates its lines without separators, so any line breaks in
     * the file are dropped from the result.
     */
    public static String readFileText(RunFragment fragment, String path) throws IOException {
        File file = new File(path);
        StringBuffer sBuffer = new StringBuffer();
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            sBuffer.append(str);
        }
        String content = sBuffer.toString();
        bufferedReader.close();
        return content;
    }

    /**
     * Each line of the track file must look like
     * "lat,lng;time;note;checkpoint;speed;providerBearing". Returns null when the file cannot be
     * opened, because the list is created only after the reader. A line with fewer fields throws,
     * and the list read up to that line is returned.
     */
    public static ArrayList<RunPoint> readRunPoints(RunFragment fragment) {
        File file = new File(StoragePaths.trackFile);
        ArrayList<RunPoint> trackPoints = null;
        Reader readFile = null;
        BufferedReader reader = null;
        try {
            readFile = new FileReader(file);
            reader = new BufferedReader(readFile);
            trackPoints = new ArrayList<>();
            String strPoint;
            while ((strPoint = reader.readLine()) != null) {
                String[] record = strPoint.split(";");// Seperate by ";" for each record
                String[] latlng = record[0].split(",");
                RunPoint point = new RunPoint();
                point.latitude = latlng[0];
                point.longitude = latlng[1];
                point.time = record[1];
                point.note = record[2];
                point.checkpoint = record[3];
                point.speed = record[4];
                point.providerBearing = record[5];
                trackPoints.add(point);
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        } finally {
            if (readFile != null) {
                try {
                    readFile.close();
                } catch (Exception e) { }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) { }
            }
        }
        return trackPoints;
    }

    /**
     * Parses only the "lat,lng" part before the first ";" of each line into a LatLng. Returns null
     * when the file cannot be opened; the first malformed line ends the read, leaving the points
     * parsed so far.
     */
    public static ArrayList<LatLng> loadLatLngs(RunFragment fragment) {
        File file = new File(StoragePaths.trackFile);
        ArrayList<LatLng> points = null;
        Reader readFile = null;
        BufferedReader reader = null;
        try {
            String strPoint;
            readFile = new FileReader(file);
            reader = new BufferedReader(readFile);
            points = new ArrayList<LatLng>();
            while ((strPoint = reader.readLine()) != null) {
                String[] latlng = strPoint.split(";")[0].split(",");//Seperate by "," for latitude and longitude
                points.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        } finally {
            if (readFile != null) {
                try {
                    readFile.close();
                } catch (Exception e) { }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) { }
            }
        }
        return points;
    }

    /**
     * Replaces the position marker with one at currentLatLng, then draws the smoothed trackPoints
     * as a new polyline. The old polyline is removed only after the new one has been added.
     */
    public static void updateTrack(RunFragment fragment) {
        if (fragment.currentMarker != null) fragment.currentMarker.remove();

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(fragment.currentLatLng);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location));
        fragment.currentMarker = fragment.aMap.addMarker(markerOption);

        new ArrayList<>((ArrayList) fragment.trackBuffer.points);

        Polyline old = fragment.trackLine;
        ArrayList<LatLng> smoothedtrackPoints = fragment.pathSmoother.smooth(fragment.trackPoints);
        fragment.trackLine = fragment.aMap.addPolyline(new PolylineOptions().
                addAll(smoothedtrackPoints).
                color(-1440825204));
        if (old != null) old.remove();
    }

    /**
     * Runs only on its first call after a reset of stopped. It stops the location service, removes
     * both provider listeners, then restores the start controls and removes the countdown views.
     * It sets endTime, then notifies uiHandler with 3001. It expects animator to have been
     * assigned, because it calls cancel on it without a check.
     */
    public static void stopRun(RunFragment fragment) {
        if (!fragment.stopped) {
            fragment.stopped = true;
            fragment.running = false;
            fragment.stopLocationUpdates();
            LocationManager manager = fragment.locationManager;
            if (manager != null) {
                RunLocationListener listener = fragment.gpsListener;
                if (listener != null) {
                    manager.removeUpdates(listener);
                }
            }
            LocationManager manager1 = fragment.locationManager;
            if (manager1 != null) {
                RunLocationListener listener1 = fragment.networkListener;
                if (listener1 != null) {
                    manager1.removeUpdates(listener1);
                }
            }
            fragment.animator.cancel();
            fragment.bottomPanel.setVisibility(View.GONE);
            fragment.startButton.setText("\u5f00\u59cb");
            fragment.handler.removeCallbacks(fragment.tickRunnable);
            fragment.stopLayout.setVisibility(View.INVISIBLE);
            fragment.progressView.setVisibility(View.INVISIBLE);
            fragment.progressView.setTranslationX(0.0F);
            fragment.startButton.setVisibility(View.VISIBLE);
            fragment.startLayout.setVisibility(View.VISIBLE);
            fragment.startLayout.bringToFront();
            fragment.startButton.bringToFront();
            // The countdown views are removed from the parent of progressView; removeTimerViews
            // also sets recordingActive to false.
            fragment.removeTimerViews((ViewGroup) fragment.progressView.getParent());
            endTime = currentTimestamp();
            fragment.uiHandler.sendEmptyMessage(3001);
            fragment.startLayout.setTranslationX(0.0F);
            fragment.stopLayout.setTranslationX(0.0F);
            fragment.stopLayout.setVisibility(View.INVISIBLE);
            fragment.progressView.setVisibility(View.INVISIBLE);
            fragment.startButton.setText("\u5f00\u59cb");
        }
    }

    /** Length in metres of the polyline through the given points. */
    public static double calculateDistance(ArrayList<LatLng> list) {
        // Sums the line distance of each consecutive pair of points. For points A, B, C the result
        // is AB + BC; with fewer than two points the loop is skipped and 0 is returned.
        int size = list.size();
        double distance = 0.0;
        if (size > 1) {
            int i = 0;
            while (i < size - 1) {
                LatLng latLng = list.get(i);
                i++;
                distance += (double) AMapUtils.calculateLineDistance(latLng, list.get(i));
            }
        }
        return distance;
    }

    /** Current time in whole seconds, as a string. */
    public static String currentTimestamp() {
        // Formats the current time to whole seconds and parses it back, then divides the
        // milliseconds by 1000, giving epoch seconds as a string. Returns null if parsing fails;
        // onStart passes the result straight to Integer.parseInt.
        try {
            Date date = new Date();
            String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formatted).getTime() / 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing without an activity. It queues the resource for loading and hands playback to
     * SoundLoadListener in mode 1, which replaces the pool's previous load listener.
     */
    public static void playSound(MainActivity ctx, int resId) {
        if (ctx == null) { return; }
        SoundPool sp = soundPool;
        sp.load(ctx, resId, 1);
        sp.setOnLoadCompleteListener(new SoundLoadListener(1));
    }

    /**
     * The dialog gets a dismiss button only when icon > 0. When delayms > 0, a one-shot Timer runs
     * CountdownTask with the dialog and the timer after delayms; saveRunRecord passes 10000.
     */
    public static void showAlert(int delayms, String title, int icon, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
        builder.setTitle(title);
        builder.setMessage(message);
        if (icon > 0) {
            builder.setNegativeButton("我知道了", new DialogClickListener(6));
        }
        Dialog dlg = builder.create();
        dlg.show();
        if (delayms > 0) {
            Timer timer = new Timer();
            TimerTask task = new CountdownTask(dlg, timer, 0);
            timer.schedule(task, delayms);
        }
    }

    /**
     * Undoes one level of escaping before parsing. The raw text "{\"location\":\"gps\"}", with its
     * outer quotes, becomes {"location":"gps"}: escaped quotes are turned into plain quotes, outer
     * quotes are stripped, doubled backslashes are halved, and escaped slashes are unescaped.
     * Returns null on a JSONException.
     */
    public static JSONObject parseJsonObject(String mParameter) {
        try {
            // Remove extra escapes and surrounding quotes from the JSON string.
            String mParametertmp = mParameter.replace("\\\"", "\"");
            mParametertmp = mParametertmp.replaceAll("^\"+", ""); // Remove starting quotes.
            mParametertmp = mParametertmp.replaceAll("\"+$", ""); // Remove ending quotes.
            mParametertmp = mParametertmp.replace("\\\\", "\\");
            mParametertmp = mParametertmp.replace("\\/", "/");
            JSONTokener jt = new JSONTokener(mParametertmp);
            return (JSONObject) jt.nextValue();
        } catch (JSONException jsone) {
            return null;
        }
    }

    /** Run distance in metres, summing the valid segments between pauses. */
    public final double totalDistance() {
        ArrayList<LatLng> linePoints = new ArrayList<>();
        double distance = 0;

        for (RunPoint p : runPoints) {
            if (p.valid) {
                linePoints.add(new LatLng(
                        Double.parseDouble(p.latitude),
                        Double.parseDouble(p.longitude)));
            } else {
                if (p.latitude.equals("888")) {
                    if (linePoints.size() > 1) {
                        distance += calculateDistance(linePoints);
                        linePoints.clear();
                    }
                }
                if (p.latitude.equals("999")) {
                    linePoints.clear();
                }
            }
        }

        if (linePoints.size() > 1) {
            double total = calculateDistance(pathSmoother.smooth(linePoints)) + distance;
            linePoints.clear();
            return total;
        }
        return distance;
    }

    /** Chronometer base for a displayed "mm:ss" or "hh:mm:ss" time. */
    public final long chronometerBase(String text) {
        String[] parts = text.split(":");
        int millis;
        long elapsed;
        if (parts.length == 2) {
            int minutes = Integer.parseInt(parts[0]) * 60000;
            millis = Integer.parseInt(parts[1]) * 1000 + minutes;
            elapsed = millis;
        } else if (parts.length != 3) {
            elapsed = 0L;
        } else {
            int hours = Integer.parseInt(parts[0]) * 3600000;
            int minutes = Integer.parseInt(parts[1]) * 60000 + hours;
            millis = Integer.parseInt(parts[2]) * 1000 + minutes;
            elapsed = millis;
        }
        return SystemClock.elapsedRealtime() - elapsed;
    }

    /** Converts a GPS position to map coordinates; null when the conversion fails. */
    public final LatLng convertCoordinate(LatLng latLng) throws JSONException {
        // A new converter is built for each call and set to source type 7 before the point is
        // converted.
        CoordConverter converter = new CoordConverter(getContext());
        synchronized (converter) {
            converter.fromType = 7;
        }
        converter.setSource(new GeoPoint(latLng.latitude, latLng.longitude));
        GeoPoint point = converter.convert();
        if (point != null) {
            return new LatLng(point.latitude, point.longitude);
        }
        return null;
    }

    /**
     * Returns false when no PowerManager is available; onCreateView asks for the exemption
     * whenever this returns false.
     */
    public final boolean isBatteryOptimizationIgnored() {
        Context context = getActivity().getApplicationContext();
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
        }
        return false;
    }

    /**
     * Sends the start action to OptimizedLocationService; only a SecurityException is caught.
     */
    public final void startLocationService() {
        try {
            Context applicationContext = getActivity().getApplicationContext();
            Intent intent = new Intent(applicationContext, OptimizedLocationService.class);
            intent.setAction("com.example.hongqingting.START_LOCATION_UPDATES"); // Start positioning
            applicationContext.startService(intent);
        } catch (SecurityException e) { e.printStackTrace(); }
    }

    /**
     * Returns false only when GPS is on and fine location has not been granted; in that case it
     * requests the permission and shows an alert. When GPS is off it opens the location settings
     * and carries on. With tag 1 it reads the school's "location" list, for example "network,gps",
     * and registers the matching providers. Names it does not know are ignored, and an empty list
     * registers both providers. Each provider is asked for updates every 3000 ms with no minimum
     * distance. Both poll tasks start 1 s later. Every other path returns true.
     */
    public final boolean checkLocationAndStart(int tag) {
        String strLocation = "";

        locationManager = (LocationManager) Pedometer.instance.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//Test whether to turn on the GPS system.
            //Check GPS permissions and turn it on.
            if (PermissionChecker.check(Pedometer.instance, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                "2,56".replace(',', '.');

                // Background location is asked for once the precise location is granted; the
                // system refuses both in one request.
                String[] permissions = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                };
                PermissionRequester.request(getActivity(), permissions, 1);
                showAlert(0, "定位服务精确位置权限未提供", 1,
                        "（1）您没有授权定位服务精确位置权限，手机不能提供准确定位数据，无法跑步，\n" +
                        "（2）请在系统设置中重新设置定位服务的精确位置权限。\n");
                return false;
            }
        } else {
            // GPS is disabled. -> ask the user to enable GPS services.
            DebugLog.show(Pedometer.instance, "系统检测到未开启GPS定位服务");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }

        if (tag == 1) {
            // The store's own school number selects the parameter row.
            String[] param = {MainActivity.store.getSchoolNo()};
            RunRecordStore db = MainActivity.store;
            String mParameter = "";
            try {
                String sql = "SELECT parameter FROM schoollist WHERE schoolno = ?";
                Cursor cursor = db.getReadDatabase().rawQuery(sql, param);
                // A missing row leaves mParameter empty, so parseJsonObject yields no fields and
                // both providers are registered.
                mParameter = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("parameter")) : "";
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }

            try {//Parse the school parameters.
                JSONObject paramsJson = parseJsonObject(mParameter);
                if (paramsJson != null) {
                    strLocation = paramsJson.getString("location");//"network,gps"
                    attrecUrl = paramsJson.getString("url_getattrec");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (strLocation.isEmpty()) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0.0F, gpsListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 0.0F, networkListener);
            } else {
                String[] dstLocation = strLocation.split(",");
                for (String pstLocation : dstLocation) {
                    if ("gps".equals(pstLocation)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0.0F, gpsListener);
                    }
                    else if ("network".equals(pstLocation)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 0.0F, networkListener);
                    }
                }
            }

            gpsPollTask = new LocationPollTask(this, 0);
            handler.postDelayed(gpsPollTask, 1000L);
            networkPollTask = new LocationPollTask(this, 1);
            handler.postDelayed(networkPollTask, 1000L);
        }

        return true;
    }

    /**
     * Handles each fix from either provider. It first publishes the signal level and a debug text,
     * then decides whether the fix becomes a valid track point or only an invalid record.
     */
    public final void onLocationReceived(Location location) {
        String locationType = location.getProvider();
        float locationAcc = location.getAccuracy();

        // Signal level from the GPS accuracy
        if (LocationManager.GPS_PROVIDER.equals(locationType)) {
            signalLevel = 0;
            // For a GPS fix, accuracy 7.0 gives level 4 and 3.0 gives 5. A value of exactly 10, 8
            // or 5 matches no branch and leaves 0.
            if (locationAcc > 10.0F) {
                signalLevel = 2;
            }
            if (locationAcc < 10.0F && locationAcc > 8.0F) {
                signalLevel = 3;
            }
            if (locationAcc < 8.0F && locationAcc > 5.0F) {
                signalLevel = 4;
            }
            if (locationAcc < 5.0F) {
                signalLevel = 5;
            }
        } else {
            signalLevel = 0;
        }

        // Sent for every fix, including fixes that arrive while no run is active.
        uiHandler.sendEmptyMessage(3002);

        boolean issimulator = location.isFromMockProvider();
        String locationType1 = location.getProvider();
        float locationAcc1 = location.getAccuracy();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strlocationTime = format.format(Long.valueOf(location.getTime()));
        String strLocalTime = format.format(Long.valueOf(System.currentTimeMillis()));

        // Debug display
        String strDebugTrackInfo = "\u5b9a\u4f4d\u6570\u636e\uff1a" + (issimulator ? "Mock" : "")
                + "\n\u7cbe\u5ea6\uff1a" + locationType1 + "-" + locationAcc1
                + "\n\u4f4d\u7f6e\uff1a" + latitude + "," + longitude
                + "\n\u901f\u5ea6=" + location.getSpeed()
                + "\n\u65b9\u5411=" + location.getBearing()
                + "\n\u65f6\u95f4\uff1a" + strlocationTime
                + "\n\u672c\u5730\uff1a" + strLocalTime
                + "\n\u7248\u672c\uff1a" + MainActivity.versionName
                + "\n\u70b9\u6570\uff1a" + trackPoints.size();

        // The debug text goes out before the running check, so debugHandler sees every fix.
        Message msgdebug = new Message();
        msgdebug.what = 4001;
        msgdebug.obj = strDebugTrackInfo;
        debugHandler.sendMessage(msgdebug);

        // No fix is recorded outside a run, and the location service is told to stop.
        if (!running) {
            stopLocationUpdates(); // Stop listener
            return;
        }

        // The first fixes after starting are skipped
        if (++fixCount < minFixCount) {
            return;
        }

        boolean discardFix = false; // true: the fix is discarded
        // Discard location points with decreasing time
        if (lastLocation != null && location.getTime() < lastLocation.getTime()) {
            discardFix = true;
        }
        // Mock fixes that report accuracy below 1.1 m are rejected.
        if (location.isFromMockProvider() && location.getAccuracy() < 1.1) {
            discardFix = true;
        }

        // trackPoints hold map coordinates, so the fix is compared in map coordinates.
        LatLng mapPoint = null;
        try {
            mapPoint = convertCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // This duplicate check runs only when the track already holds at least two points.
        if (!discardFix && trackPoints.size() > 1) {
            for (LatLng latlng : trackPoints) {
                if (mapPoint != null && mapPoint.latitude == latlng.latitude && mapPoint.longitude == latlng.longitude) {
                    discardFix = true; // Discard repeated position
                    break;
                }
            }
        }

        // Once there is a previous fix, network fixes worse than 20 m are rejected; any fix worse
        // than 50 m is rejected in the next step.
        if (lastLocation != null && !discardFix && "network".equals(location.getProvider()) && location.getAccuracy() > 20.0F) {
            discardFix = true;
        }

        if (!discardFix && location.getAccuracy() > 50.0F) {
            discardFix = true;
        }
        // Once there is a previous fix, network fixes reporting zero speed are rejected.
        if (lastLocation != null && !discardFix && "network".equals(location.getProvider()) && location.getSpeed() == 0.0F) {
            discardFix = true;
        }
        // This second pass also covers a track of zero or one point, which the first duplicate
        // check skips.
        if (!discardFix) {
            for (LatLng latlng : trackPoints) {
                if (mapPoint != null && mapPoint.latitude == latlng.latitude && mapPoint.longitude == latlng.longitude) {
                    discardFix = true;
                    break;
                }
            }
        }

        boolean discard;
        // Only a fix that passed every earlier check is tested for a jump; a fix already rejected
        // keeps discard true through the else branch.
        if (!discardFix && lastLocation != null) {
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                    new LatLng(location.getLatitude(), location.getLongitude()));
            // Reject jumps longer than 15 m per unit of elapsed time
            long locationSpace = location.getTime() - lastLocation.getTime();
            // The limit is 15 m times the gap in whole seconds. A 3000 ms gap allows 3 × 15 = 45 m.
            // A gap under 1000 ms allows 0 m, so any movement is rejected.
            discard = distance > (locationSpace / 1000L) * 15L;
        } else {
            discard = discardFix;
        }

        // Rejected fixes are still recorded, as invalid points with raw provider coordinates.
        // lastLocation is left unchanged, so the next jump check still measures from the last
        // accepted fix.
        if (discard) {
            addRunPoint(location.getLatitude(), location.getLongitude(), location.getTime(), location.getSpeed(),
                    location.getBearing(), location.getAccuracy(), location.getProvider(), Boolean.FALSE, "");
            return;
        }

        // lastLocation is updated before the fix is handed on, so the next fix is compared with
        // this one.
        this.lastLocation = location;
        new Thread(new MessageTask(12, this, location, false)).start();
    }

    /**
     * Converts the fix to map coordinates, then records it as valid or invalid. Fence vertices are
     * compared with the converted position, so they must be given in map coordinates. In a run
     * without a fence, the position is tested only against the single checkpoint
     * planRules[nextCheckpointIndex - 1].
     */
    public final void recordPoint(double lat, double lng, long time, float speed, float bearing, float accuracy, String provider) throws JSONException {
        LatLng latlng = new LatLng(lat, lng);
        currentLatLng = convertCoordinate(latlng);

        if (!regionFlag.equals("1")) {
            boolean inFence;
            if (fenceVertices != null && fenceVertices.length > 0) {
                // Check whether the position is inside the fence polygon.
                double alat = currentLatLng.latitude;
                double alon = currentLatLng.longitude;
                ArrayList<LatLng> pointList = new ArrayList<>();
                // The polygon is added to the map hidden, only to call contains, and is removed
                // straight after.
                PolygonOptions polygonoptions = new PolygonOptions();
                for (String point : fenceVertices) {
                    double blat = Double.parseDouble(point.split(",")[0]);
                    double blon = Double.parseDouble(point.split(",")[1]);
                    LatLng vertix = new LatLng(blat, blon);
                    pointList.add(vertix);
                    polygonoptions.add(vertix);
                }
                polygonoptions.visible(false);
                LatLng alatLng = new LatLng(alat, alon);
                Polygon polygon = aMap.addPolygon(polygonoptions);
                boolean contains = polygon.contains(alatLng);
                polygon.remove();

                if (!contains) {
                    BaseActivity activity = MainActivity.instance;
                    if (activity != null) {
                        activity.showToast("您不在区域内,运动无效");
                    }
                    inFence = false;
                } else {
                    inFence = true;
                }
                // Each call adds a new boundary polyline; fenceLine keeps only the newest one.
                drawBoundary(fenceVertices);
            } else {
                inFence = true;
                if (checkpointCount != 0) {
                    // Multipoint run: check the next checkpoint
                    reachedPointId = null;
                    if (nextCheckpointIndex <= checkpointCount) {
                        PlanRule ruleinfo = planRules.get(nextCheckpointIndex - 1);
                        String planroute = ruleinfo.location;//"lat,lng"
                        String pointdistance = ruleinfo.radius;
                        LatLng latlng3 = new LatLng(Double.parseDouble(planroute.split(",")[0]), Double.parseDouble(planroute.split(",")[1]));
                        // Within radius metres of the next checkpoint. With checkpointCount 3 and
                        // nextCheckpointIndex 2, entry 1 is tested, and reaching it moves the
                        // index to 3.
                        if (AMapUtils.calculateLineDistance(latlng3, new LatLng(currentLatLng.latitude, currentLatLng.longitude)) < Double.parseDouble(pointdistance)) {

                            String ifmust = ruleinfo.mustFlag;
                            String ifdelay = ruleinfo.delayFlag;
                            if (ifmust.equals("1")) {
                                // The index advances only for a must-pass checkpoint without the
                                // delay flag; other checkpoints inside their radius only cause the
                                // markers to be redrawn.
                                if (!ifdelay.equals("1")) {

                                    reachedPointId = ruleinfo.pointId;

                                    if (ruleinfo.pointType.equals("2")) {
                                        unreachedPoints.remove(reachedPointId);// Must-pass point reached
                                    }

                                    Vibrator vibrator = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(2000L);

                                    if (nextCheckpointIndex == 1) {
                                        // Only the first four checkpoints have a sound.
                                        playSound(MainActivity.instance, R.raw.point1);
                                    } else if (nextCheckpointIndex == 2) {
                                        playSound(MainActivity.instance, R.raw.point2);
                                    } else if (nextCheckpointIndex == 3) {
                                        playSound(MainActivity.instance, R.raw.point3);
                                    } else if (nextCheckpointIndex == 4) {
                                        playSound(MainActivity.instance, R.raw.point4);
                                    }

                                    nextCheckpointIndex++;
                                }
                            } else {
                                ifdelay.equals("1");
                            }
                            drawCheckpoints(planRules);
                        }
                    }
                }
            }

            // Points outside the fence are stored as invalid, and only valid positions are added
            // to the drawn track.
            addRunPoint(lat, lng, time, speed, bearing, accuracy, provider, inFence, reachedPointId);

            if (inFence) {
                trackPoints.add(currentLatLng);
            }
        }
    }

    /**
     * Asks at most until the user has declined once; the declined flag is read from private
     * preferences before the dialog is shown.
     */
    public final void requestBatteryExemption() {
        SharedPreferences prefs = requireContext().getSharedPreferences("battery_optimization_prefs", Context.MODE_PRIVATE);
        boolean userDenied = prefs.getBoolean("user_denied_battery_optimization", false);
        if (userDenied) return; // Avoid repeated requests
        AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
        builder.setTitle("允许后台运行")
                .setMessage("为了及时收到消息，请允许本应用忽略电池优化，否则可能无法及时通知您。")
                .setPositiveButton("去开启", new BatteryDialogClickListener(this, 0))
                .setNegativeButton("取消", new BatteryDialogClickListener(this, 1))
                .setCancelable(false)
                .show();
    }

    /**
     * Saves the finished run. Time is whole seconds of elapsedMillis, and distance is the shown
     * text with a decimal comma turned into a dot. The run row is written with or without a path
     * sequence, then the compressed point list is saved. An upload starts only when the row insert
     * returned a positive id.
     */
    public final void saveRunRecord() {
        String time = String.valueOf(elapsedMillis / 1000L);

        TextView t = rootView.findViewById(R.id.run_distance);
        String distance = t.getText().toString().replace(",", ".");

        // "0" when planned checkpoints were not all reached
        String pointstatus;
        // With checkpointCount 3, an index of 3 means only two checkpoints were reached and gives
        // "0"; an index of 4 gives "1". A run without checkpoints always gives "1".
        if (checkpointCount != 0 && nextCheckpointIndex <= checkpointCount) {
            pointstatus = "0";
        } else {
            pointstatus = "1";
        }

        String trackpoints = "";
        long result = 0;

        if (StringUtils.isBlank(rulesJson)) {
            result = MainActivity.store.insertRunData(startTime, endTime, distance, time, eventNo, pointstatus);
        } else {
            String pathseq = "";
            // Each rule element's "gps" value is followed by ";", so the stored pathseq ends with
            // ";".
            Iterator iterator = ((JSONArray) JSON.parse(rulesJson)).iterator();
            while (iterator.hasNext()) {
                Map map = (Map) JSON.parse("" + iterator.next());
                pathseq = pathseq + map.get("gps") + ";";
            }

            RunRecordStore db = MainActivity.store;
            String begintime = startTime;
            String endtime = endTime;
            String ruleid = eventNo;
            SQLiteDatabase database = db.getWriteDatabase();
            String studentno = db.getStudentNo();

            try {
                String eventno = db.getEventNo(ruleid);
                String sql = "insert into rundata " +
                        "(begintime,endtime,distance,time,eventno,status,pointstatus,pathseq,studentno,ruleid) " +
                        " values(?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement statement = database.compileStatement(sql);

                // The transaction is always ended in finally; it commits only when
                // setTransactionSuccessful was reached after the insert.
                database.beginTransaction();
                statement.bindString(1, begintime);
                statement.bindString(2, endtime);
                statement.bindString(3, distance);
                statement.bindString(4, time);
                statement.bindString(5, eventno);
                // New rows start with status "0".
                statement.bindString(6, "0");
                statement.bindString(7, pointstatus);
                statement.bindString(8, pathseq);
                statement.bindString(9, studentno);
                statement.bindString(10, ruleid);
                result = statement.executeInsert();
                statement.close();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (RunPoint rpoint : runPoints) {
            System.out.println(rpoint.serialize());
            // Points are joined with "@"; the trailing "@" is cut off before compression.
            trackpoints = trackpoints + rpoint.serialize() + "@";
        }

        if (!StringUtils.isBlank(trackpoints) && trackpoints.length() > 1) {
            byte[] gpsByte = HttpHelper.compress(trackpoints.substring(0, trackpoints.length() - 1));
            MainActivity.store.saveTrackData(startTime, endTime, gpsByte);
        }

        String status = "您的跑步记录已经保存,请到我的界面进行上传";
        DebugLog.show(Pedometer.instance, status);

        // Both insert paths set result, so either one can start the upload.
        if (result > 0 && !StringUtils.isBlank(trackpoints) && trackpoints.length() > 1) {
            String compressfile = StringUtil.cut(1, 0, trackpoints);
            UploadTask upload = new UploadTask();
            upload.rowId = result;
            upload.payload = compressfile;
            Thread uploadthread = new Thread(upload);
            uploadthread.start();
        }

        // An incomplete checkpoint run ends with a 2 s vibration and a warning that closes itself
        // after 10 s.
        if (Integer.parseInt(pointstatus) == 0) {
            int timedelay = 10 * 1000;
            String title = "重要提示";
            String message = "(1)"
                    + "您没有经过所有必经点，可能导致跑步记录无效；" + "\n"
                    + "(2)" + "下次跑步时请按跑步页面提示，经过所有必经点。" + "\n";
            Vibrator vibrator = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(2000L);
            showAlert(timedelay, title, 1, message);
        }
    }

    /**
     * Appends a point to the run record.
     */
    public final void addRunPoint(double lat, double lng, long time, float speed, float bearing, float accuracy, String provider, Boolean isValid, String section) {

        RunPoint runPoint = new RunPoint();
        runPoint.latitude = String.valueOf(lat);
        runPoint.longitude = String.valueOf(lng);
        runPoint.time = String.valueOf(time);
        runPoint.accuracy = String.valueOf(accuracy);
        runPoint.speed = String.valueOf(speed);
        runPoint.providerBearing = provider + ":" + String.valueOf(bearing);
        runPoint.valid = isValid;
        if (!StringUtils.isBlank(section)) {
            runPoint.checkpoint = section;
        } else {
            runPoint.checkpoint = "";
        }

        runPoints.add(runPoint);
    }

    /**
     * Closes the outline by appending the first vertex again, so four vertices become a five-point
     * polyline. It is drawn 13 px wide at z-index 3.
     */
    public final void drawBoundary(String[] fence_in_server) {

        ArrayList<LatLng> fencepoints = new ArrayList<>();
        double alat = 0;
        double alon = 0;
        for (String fencePoint : fence_in_server) {
            double blat = Double.parseDouble(fencePoint.split(",")[0]);
            double blon = Double.parseDouble(fencePoint.split(",")[1]);
            LatLng vertix = new LatLng(blat, blon);
            fencepoints.add(vertix);
            alat = alat + vertix.latitude;
            alon = alon + vertix.longitude;
        }
        // Close the outline with the first vertex
        double blat = Double.parseDouble(fence_in_server[0].split(",")[0]);
        double blon = Double.parseDouble(fence_in_server[0].split(",")[1]);
        LatLng vertix = new LatLng(blat, blon);
        fencepoints.add(vertix);
        alat = alat + vertix.latitude;
        alon = alon + vertix.longitude;

        LatLng alatLng = new LatLng(alat / fencepoints.size(), alon / fencepoints.size());
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(13.0F).color(-1426128896);
        polylineOptions.setPoints(fencepoints);
        fenceLine = aMap.addPolyline(polylineOptions);
        fenceLine.setZIndex(3.0F);
    }

    /**
     * Removes every current checkpoint marker, then draws markers for checkpoints 1 up to
     * nextCheckpointIndex. With index 2 and four checkpoints, checkpoint 1 is drawn with the
     * passed icon and checkpoint 2 with its own icon, and the loop stops.
     */
    public final void drawCheckpoints(ArrayList<PlanRule> plans) {

        for (int i = 0; i < checkpointMarkers.size(); i++) {
            Marker marker = checkpointMarkers.get(i);
            if (marker != null) { marker.remove(); }

        }
        checkpointMarkers.clear();
        for (int j = 0; j < checkpointCount; j++) {
            PlanRule ruleinfo = plans.get(j);
            String planroute = ruleinfo.location;//"lat,lng"
            if (nextCheckpointIndex < (j + 1)) break;
            double lat1 = Double.parseDouble(planroute.split(",")[0]);
            double lng1 = Double.parseDouble(planroute.split(",")[1]);

            LatLng latlng = new LatLng(lat1, lng1);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng);
            // The drawable is looked up by name at run time; must-pass checkpoints add "_must" to
            // the name, and passed checkpoints use img_point_pass instead.
            String strImage = StringUtil.join(j + 1, "run_point");
            if (ruleinfo.pointType.equals("2")) {
                strImage += "_must";
            }
            if (nextCheckpointIndex > (j + 1)) {// Checkpoint passed.
                strImage = "img_point_pass";
            }
            markerOption.icon(BitmapDescriptorFactory.fromResource(
                    Pedometer.instance.getResources().getIdentifier(strImage, "drawable", Pedometer.instance.getPackageName())));
            String content = ruleinfo.description;
            if (content.isEmpty()) {
                content = "";
            }
            markerOption.title((j + 1) + "号点：").snippet(content);
            Marker marker = aMap.addMarker(markerOption);
            checkpointMarkers.add(marker);
        }
    }

    /**
     * Checks the unfinished-run file. If it was last modified more than timeoutSeconds ago (400 s
     * against 300, for example), the run files are deleted silently. Otherwise the user is offered
     * a restore.
     */
    @Override
    public final void onStart() {
        mCalled = true;
        File fini = new File(StoragePaths.iniFile);
        if (fini.exists()) {
            long lin = fini.lastModified() / 1000L;
            // Unfinished run files older than five minutes are dropped
            if (Integer.parseInt(currentTimestamp()) - lin > timeoutSeconds) {
                deleteRunFiles();
                return;
            }
        }

        if (fini.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
            String title = "提示";
            String message = "您好像有未完成的跑步记录,是否恢复1?";
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", new RecoverDialogClickListener(this, 1))
                    .setNegativeButton("取消", new RecoverDialogClickListener(this, 0))
                    .show();
        }
    }

    /**
     * Resets the run state and restarts the chronometer from zero. fixCount is reset so that the
     * first fixes are skipped again. The tick runnable receives the distance milestones 0.5 to 3.0
     * in steps of 0.5 and is posted on handler.
     */
    public final void startRun() {
        bottomPanel.setVisibility(View.VISIBLE);
        recordingActive = true;

        Chronometer chronometer = rootView.findViewById(R.id.run_timer);

        elapsedMillis = 0L;
        paused = false;
        running = true;
        fixCount = 0;

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setFormat("%s");
        chronometer.start();

        TextView distanceText = rootView.findViewById(R.id.run_distance);
        distanceText.setText("0.00");

        TextView speedText = rootView.findViewById(R.id.avg_speed);
        speedText.setText("0.00");

        // Distances announced in a previous run are cleared before the tick starts.
        announcedDistances.clear();

        double[] notifications = new double[]{0.5, 1.0, 1.5, 2.0, 2.5, 3.0};
        tickRunnable = new RunTickRunnable(this, distanceText, notifications, chronometer, speedText);
        handler.post(tickRunnable);
    }

    /**
     * Only request 1 is handled here. On success the photo is decoded; any other result shows a
     * warning. Other request codes, such as the settings screen opened with 0, are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.decodeFile(this.photoPath);
                return;
            }
            DebugLog.show(MainActivity.instance, "拍照不成功,可能导致成绩被取消");
        }
    }

    /**
     * Shows restored values and restarts the chronometer from a base such as chronometerBase
     * returns, then runs RestoreRunnable in place of the normal tick.
     */
    public final void restoreRun(String distance, String speed, Long chronometerBase) {

        bottomPanel.setVisibility(View.VISIBLE);

        bottomPanel.bringToFront();
        Chronometer chronometer = rootView.findViewById(R.id.run_timer);
        // An elapsedRealtime-based base, as chronometerBase returns, not a duration.
        chronometer.setBase(chronometerBase);
        chronometer.setFormat("%s");
        chronometer.start();

        TextView distanceView = rootView.findViewById(R.id.run_distance);
        distanceView.setText(distance);

        TextView speedView = rootView.findViewById(R.id.avg_speed);
        speedView.setText(speed);

        tickRunnable = new RestoreRunnable(this, distanceView, chronometer, speedView, 1);
        handler.post(tickRunnable);
    }

    /**
     * Add countdown number and hint text to root view.
     *
     * @param root The parent view to which countdown texts will be added.
     */
    public final void addTimerViews(ViewGroup root) {

        if (root == null) {
            throw new IllegalArgumentException("Parent view must be a ViewGroup");
        }

        // Countdown text at the center of the screen
        countdownText = new TextView(root.getContext());
        FrameLayout.LayoutParams paramsNum = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        paramsNum.topMargin = 40;  // 增加上边距
        countdownText.setLayoutParams(paramsNum);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextSize(40.0F);
        countdownText.setTextColor(Color.RED);

        // Hint text at the top of the screen
        hintText = new TextView(root.getContext());
        FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        paramsText.topMargin = 40;
        hintText.setLayoutParams(paramsText);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextSize(20.0F);
        hintText.setTextColor(Color.BLACK);
        hintText.setText("10分钟倒计时结束后，将直接结束本次运动。");

        root.addView(countdownText);
        root.addView(hintText);

        ViewTreeObserver vto = root.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutChangeListener(this, root, 0));

        labelHandler = new Handler();
        labelRunnable = new CountdownLabelRunnable(this, root);
        labelHandler.post(labelRunnable);
    }

    /**
     * Undoes addTimerViews: it stops the label runnable and detaches both labels from whatever
     * parent holds them, then adds a layout listener in mode 1. root must not be null.
     */
    public final void removeTimerViews(ViewGroup root) {

        recordingActive = false;

        if (labelHandler != null && labelRunnable != null) {
            labelHandler.removeCallbacks(labelRunnable);
        }

        if (countdownText != null && countdownText.getParent() != null) {
            ViewGroup parent = (ViewGroup) countdownText.getParent();
            parent.removeView(countdownText);
        }

        if (hintText != null && hintText.getParent() != null) {
            ViewGroup parent = (ViewGroup) hintText.getParent();
            parent.removeView(hintText);
        }

        ViewTreeObserver vto = root.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutChangeListener(this, root, 1));
    }

    /**
     * Builds the view, binds the map and controls, and registers both receivers that onDestroy
     * unregisters. mapView.onCreate has to run before getMap.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_run, null);

        bottomPanel = rootView.findViewById(R.id.run_info_panel);

        mapView = rootView.findViewById(R.id.run_map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        pathSmoother = new PathSmoother();

        View photoButton = rootView.findViewById(R.id.btn_photo);
        photoButton.bringToFront();

        bottomPanel.bringToFront();

        headerText = rootView.findViewById(R.id.run_header);
        photoView = rootView.findViewById(R.id.iv_run_photo);
        ImageView headimg = rootView.findViewById(R.id.iv_run_head);

        timerPanel = rootView.findViewById(R.id.run_timer_panel);
        statusText = rootView.findViewById(R.id.tv_status);
        timerPanel.setVisibility(View.GONE);

        screenReceiver = new ScreenStateReceiver(this, 1);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        requireContext().registerReceiver(screenReceiver, filter);

        // Created with capacity 15; updateTrack reads its points.
        trackBuffer = new TrackBuffer(15);

        paused = false;
        stopped = false;

        progressView = rootView.findViewById(R.id.run_progress);

        pauseCircle = rootView.findViewById(R.id.run_pause_circle);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pauseCircle.getLayoutParams();
        // Sizes and margins are raw pixel values.
        layoutParams.width = 100;
        layoutParams.height = 100;
        layoutParams.rightMargin = 40;
        layoutParams.bottomMargin = 340;
        pauseCircle.setLayoutParams(layoutParams);

        pauseCircle.setOnTouchListener(new SlideTouchListener(0, this));

        startLayout = rootView.findViewById(R.id.run_start_layout);
        startButton = rootView.findViewById(R.id.btn_run_action);

        stopLayout = rootView.findViewById(R.id.run_stop_layout);
        stopLayout.setOnTouchListener(new SlideTouchListener(1, this));

        startLayout.setVisibility(View.VISIBLE);
        startLayout.setOnClickListener(new ViewClickListener(8, this));

        new x3(2);

        // Any location service left running from an earlier session is stopped before the page is
        // used.
        stopLocationUpdates();

        new Handler().postDelayed(new DelayedStartTask(0), 1000L);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("location_in_background");
        // This receiver is not exported, so only broadcasts from within the app reach it.
        getActivity().registerReceiver(backgroundReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);

        if (!isBatteryOptimizationIgnored()) requestBatteryExemption();
        return rootView;
    }

    /**
     * Stops the two poll tasks and sends the stop action to the location service. The fragment
     * must be attached, because the activity context is needed.
     */
    public final void stopLocationUpdates() {
        handler.removeCallbacks(gpsPollTask);
        handler.removeCallbacks(networkPollTask);
        Context applicationContext = getActivity().getApplicationContext();
        Intent intent = new Intent(applicationContext, OptimizedLocationService.class);
        intent.setAction("com.example.hongqingting.STOP_LOCATION"); // 停止定位
        applicationContext.startService(intent);
    }

    @Override
    public final void onStop() {
        mCalled = true;
    }

    /**
     * Deletes the unfinished-run file, the track file and the points file; a file that is missing
     * is simply skipped.
     */
    public final void deleteRunFiles() {
        new File(StoragePaths.iniFile).delete();
        new File(StoragePaths.trackFile).delete();
        new File(StoragePaths.pointsFile).delete();
    }

    /**
     * Loads the start sound. A partial wake lock is acquired if none is held. The background
     * notification 2001 is posted only while notificationManager is still null, which means once
     * per fragment instance. retryTask is then scheduled 500 ms later on the main looper.
     */
    @Override
    public final void onResume() {
        SoundPool sp = soundPool;
        sp.load(MainActivity.instance, R.raw.run_start, 1);
        sp.setOnLoadCompleteListener(new SoundLoadListener(0));

        // Keep the CPU running while the page is active.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE has an effect only with screen wake locks.
            int level = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            PowerManager.WakeLock lock = pm.newWakeLock(level, this.getClass().getCanonicalName());
            wakeLock = lock;
            if (lock != null) {
                lock.acquire();
            }
        }
        if (notificationManager == null) {
            if (notificationManager == null) { notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE); }
            String chanelId = getActivity().getPackageName();
            if (!channelCreated) {
                NotificationChannel notificationChannel = new
                        NotificationChannel(chanelId, "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;}
            Notification.Builder notification = new Notification.Builder(getActivity().getApplicationContext(), chanelId);
            notification.setSmallIcon(R.drawable.ic_notification).setContentTitle(getActivity().getPackageName())
                    .setContentText("正在后台运行-为您持续定位中")
                    .setWhen(System.currentTimeMillis());
            notificationManager.notify(2001, notification.build());
        }
        mCalled = true;
        retryTask = new LocationRetryTask(this, 0);
        mainHandler.postDelayed(retryTask, 500L);
    }

    /**
     * Asks for background location, with request code 2, only after request 1 granted fine
     * location; results for code 2 are not handled here.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String permission2 = "2,56".replace(',', '.');
                PermissionRequester.request(getActivity(), new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
                return;
            }
            String permission2 = "2,56".replace(',', '.');
        }
    }

    /**
     * Releases the wake lock only if it is held, then clears the field so that onResume acquires a
     * new one. It also stops the current sound and cancels a pending retryTask.
     */
    @Override
    public final void onPause() {
        // Release the wake lock.
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null && lock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        soundPool.stop(soundId);
        mCalled = true;
        LocationRetryTask task = this.retryTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {}

    @Override
    public final void onDestroy() {
        // The receivers that onCreateView registered go with the page.
        requireContext().unregisterReceiver(screenReceiver);
        getActivity().unregisterReceiver(backgroundReceiver);
        mCalled = true;
    }
}
