/*
 * Run-tracking screen that shows an AMap map and gets device-sensor fixes through a
 * CallbackHolder. Each new location request replaces callbackHolder. showStartCountdown sets the
 * button to 结束, clears the old track and shows a countdown. showRunningView posts a
 * ChronometerTask with the timer, distance and speed views. stopRun resets the button to 开始 and
 * restarts tracking. saveRecord turns the on-screen time, the distance and trackPoints into a
 * stored record and an encoded track. A file at StoragePaths.iniFile marks an unfinished run, and
 * onStart offers to restore it.
 */
package app.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.amap.api.col._3sl.C0_2;
import com.amap.api.col._3sl.x3;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import common.CallbackHolder;
import app.text.StringUtil;
import app.tasks.MessageTask;
import app.data.StoragePaths;
import app.data.HttpHelper;
import app.data.DebugLog;
import logging.ErrorLog;
import location.LocationMode;
import location.LocationOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import com.example.hongqingting.R;

public class RunTrackFragment extends Fragment {
    /**
     * The current location client. startLocating, startTracking and onActivityResult each put a
     * new one here.
     */
    public CallbackHolder callbackHolder = null;
    public final MapEventHandler mapEventHandler = new MapEventHandler(0, this);
    public TextView actionButton;
    public LinearLayout runInfoLayout;
    public View rootView;
    public MapView mapView;
    public AMap aMap;
    public float zoomLevel = 18.0f;
    /**
     * Static, so every instance shares the run's start and end times. saveRecord passes both to
     * the store.
     */
    public static String beginTime;
    public static String endTime;
    public final String recordType = "852";
    public Bitmap photo;
    public AlertDialog countdownDialog;
    public int countdownRemaining = 3;
    public int trackMode = 3;
    public Runnable timerTask;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment.
     * The timer and countdown tasks are posted on it.
     */
    public final Handler handler = new Handler();
    /**
     * Camera output path under StoragePaths.photoDir, shared by takePhoto and onActivityResult.
     */
    public final String tempPhotoPath = StringUtil.buildString(new StringBuilder(), StoragePaths.photoDir, "/temp.jpg");
    /**
     * Holds the run's fixes. saveRecord casts every element to LatLng.
     */
    public ArrayList trackPoints = new ArrayList();
    /**
     * Static. In this class it is only ever set to true, in startTracking.
     */
    public static boolean locationStarted;

    // Parses "mm:ss" or "h:mm:ss" and returns the chronometer base for that elapsed time.
    public final long elapsedSince(String time) {
        String[] parts = time.split(":");
        long millis = 0;
        if (parts.length == 2) {
            // For "12:30" this gives 12*60000 + 30*1000 = 750000 ms. Any part count other than 2
            // or 3 leaves millis at 0, so the base is the current time.
            millis = Integer.parseInt(parts[0]) * 60 * 1000 + Integer.parseInt(parts[1]) * 1000;
        } else if (parts.length == 3) {
            // The sum is int arithmetic and overflows past 2147483647 ms, about 596.5 hours,
            // before it widens to long.
            millis = Integer.parseInt(parts[0]) * 60 * 60 * 1000
                    + Integer.parseInt(parts[1]) * 60 * 1000
                    + Integer.parseInt(parts[2]) * 1000;
        }
        // A Chronometer shows elapsedRealtime minus its base, so this base makes it display the
        // parsed time.
        return SystemClock.elapsedRealtime() - millis;
    }

    public final void startLocating() {
        try {
            // Requests a 1-second, detailed, uncached fix stream on the global Pedometer.instance.
            // Results go to the shared mapEventHandler in mode 0.
            CallbackHolder holder = new CallbackHolder(Pedometer.instance);
            this.callbackHolder = holder;
            holder.setListener(this.mapEventHandler);
            LocationOption options = new LocationOption();
            options.intervalMillis = 1000L;
            options.needDetail = true;
            options.useCache = false;
            options.timeoutMillis = 8000L;
            options.allowMock = false;
            options.locationMode = LocationMode.Device_Sensors;
            this.callbackHolder.setOption(options);
            this.callbackHolder.stop();
            this.callbackHolder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startTracking() {
        try {
            MapEventHandler handler = new MapEventHandler(1, this);
            // The host must be a Pedometer. Otherwise the cast throws, and the catch below only
            // prints the error.
            CallbackHolder holder = new CallbackHolder((Pedometer) getActivity());
            this.callbackHolder = holder;
            holder.setListener(handler);
            // No interval or cache option is set here, so LocationOption's defaults apply, unlike
            // the 1-second uncached setup in startLocating.
            LocationOption options = new LocationOption();
            options.needDetail = true;
            options.timeoutMillis = 8000L;
            options.allowMock = false;
            options.locationMode = LocationMode.Device_Sensors;
            // Set before start(), so it stays true even if start() throws.
            locationStarted = true;
            this.callbackHolder.setOption(options);
            this.callbackHolder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the running display from saved values. elapsedTime is a chronometer base such as
     * elapsedSince returns, and distance and speed are shown as given.
     */
    public final void showRunningView(Long elapsedTime, String distance, String speed, ArrayList trackPoints) {
        this.runInfoLayout.setVisibility(View.VISIBLE);

        Chronometer timer = this.rootView.findViewById(R.id.run_timer);
        timer.start();
        timer.setBase(elapsedTime);

        TextView distanceView = this.rootView.findViewById(R.id.run_distance);
        distanceView.setText(distance);

        TextView speedView = this.rootView.findViewById(R.id.avg_speed);
        speedView.setText(speed);

        // Keeps the caller's list itself. A later clear() in showStartCountdown empties that same
        // list.
        this.trackPoints = trackPoints;

        // stopRun removes the task through the timerTask reference, so timerTask must point to the
        // task that was last posted.
        ChronometerTask task = new ChronometerTask(this, distanceView, timer, speedView, 1);
        this.timerTask = task;
        this.handler.post(task);
    }

    public final void saveRecord() {
        // Reads the values on screen, so the chronometer must still show the run's time when this
        // method is called.
        Chronometer chronometer = this.rootView.findViewById(R.id.run_timer);
        String chronoText = chronometer.getText().toString();

        TextView distanceView = this.rootView.findViewById(R.id.run_distance);
        String distance = distanceView.getText().toString();

        // The fields are read as [hours:]minutes:seconds. For example, "12:30" gives 750.0 and
        // "1:02:03" gives 3723.0.
        double totalSeconds = 0.0D;
        for (String field : chronoText.split(":")) {
            totalSeconds = totalSeconds * 60.0D + Double.parseDouble(field);
        }
        // String.valueOf on a double keeps the decimal, so the stored time is "750.0" rather than
        // "750".
        String time = String.valueOf(totalSeconds);

        // beginTime and endTime are the static fields, and they need to be set before saving.
        MainActivity.store.saveRunRecord(beginTime, endTime, distance, time, this.recordType, "1");

        DebugLog.show(Pedometer.instance, "您的跑步记录已经保存,请到我的界面进行上传");

        // Points are joined as "lat|lng," for each fix, and the trailing comma is cut off below.
        // With no points, the track is empty.
        ArrayList points = this.trackPoints;
        int size = points.size();
        String uploadData = "";
        int index = 0;
        while (index < size) {
            LatLng point = (LatLng) points.get(index);
            index++;
            // Two fixes give "30.1|120.2,30.3|120.4," before the trim.
            uploadData = new StringBuilder(uploadData).append(point.latitude).append("|").append(point.longitude).append(",").toString();
        }

        // Math.max keeps an empty string from reaching substring(0, -1). The encoded bytes are
        // saved under the same begin and end times as the record.
        byte[] encodedData = HttpHelper.encode(uploadData.substring(0, Math.max(0, uploadData.length() - 1)));
        MainActivity.store.saveTrack(beginTime, endTime, encodedData);
    }

    /**
     * Ends the on-screen run. It shows a message that the distance falls short and the run can't
     * be uploaded, hides the run panel and resets the button to 开始. It then cancels the timer
     * task, shuts down the location client if one is active, and starts tracking again.
     */
    public static void stopRun(RunTrackFragment fragment) {
        TextView messageTextView = fragment.rootView.findViewById(R.id.tv_run_message);
        StringBuilder message = new StringBuilder();
        message.append("跑步路程未达到要求,");
        message.append("暂不可上传");
        messageTextView.setText(message.toString());

        fragment.runInfoLayout.setVisibility(View.GONE);
        fragment.actionButton.setText("开始");

        Runnable timerTask = fragment.timerTask;
        fragment.handler.removeCallbacks(timerTask);

        CallbackHolder callbackHolder = fragment.callbackHolder;
        if (callbackHolder != null) {
            boolean activated = false;
            try {
                C0_2 client = callbackHolder.client;
                // A null client gives false. Otherwise client.h decides, and any Throwable is
                // logged and leaves activated false.
                activated = client == null ? false : client.h;
            } catch (Throwable e) {
                ErrorLog.record("AMClt", "isS", e);
            }
            if (activated) {
                // The holder is stopped first. Its client then gets c(1011, null, 0L) and s set to
                // true, and each step logs its own Throwable instead of throwing it.
                fragment.callbackHolder.stop();
                CallbackHolder current = fragment.callbackHolder;
                try {
                    C0_2 client = current.client;
                    if (client != null) {
                        try {
                            client.c(1011, null, 0L);
                            client.s = true;
                        } catch (Throwable e) {
                            ErrorLog.record("ALManager", "onDestroy", e);
                        }
                    }
                } catch (Throwable e) {
                    ErrorLog.record("AMClt", "onDy", e);
                }
            }
        }

        // Runs whether or not a client was active, so tracking restarts after every stop.
        fragment.startTracking();
    }

    public static void showStartCountdown(RunTrackFragment fragment) {
        fragment.actionButton.setText("结束");

        View dialogView = View.inflate(fragment.getActivity(), R.layout.dialog_run_finish, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // setView after create() and before show() still puts the layout into the dialog.
        fragment.countdownDialog = builder.create();
        fragment.countdownDialog.setView(dialogView);

        TextView countdownView = dialogView.findViewById(R.id.tv_status);

        // Clears the previous run's fixes and the map overlays before the countdown starts.
        fragment.trackPoints.clear();
        fragment.aMap.clear();
        fragment.countdownDialog.show();

        Handler handler = fragment.handler;
        Integer number = 13;
        Integer delay = 1000;

        // A MessageTask in mode 13 gets the dialog's status view and runs one second later on the
        // fragment's handler.
        MessageTask task = new MessageTask(number, fragment, countdownView, false);
        handler.postDelayed(task, delay);
    }

    /**
     * Formats now to whole seconds and parses it back in the same default time zone, then divides
     * by 1000. For 12:00:00.789 this gives the epoch seconds of 12:00:00. It returns null only if
     * parsing fails.
     */
    public static String currentTimestampSeconds(RunTrackFragment fragment) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date now = new Date();
        try {
            String formattedTime = formatter.format(now);
            SimpleDateFormat secondFormatter = new SimpleDateFormat(pattern);
            Date parsedDate = secondFormatter.parse(formattedTime);
            long timeMillis = parsedDate.getTime();
            long timeSeconds = timeMillis / 1000;
            return String.valueOf(timeSeconds);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the image into a new ARGB_8888 bitmap and draws two red lines at 100 px. The current
     * time goes at y = height*2/15 and the text at height*3/15, both at x = width/7. For a
     * 1500x3000 image the baselines fall at y = 400 and 600, with x about 214.3.
     */
    public static Bitmap addWatermark(Bitmap sourceBitmap, String watermarkText) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(sourceBitmap, 0f, 0f, null);

        Paint paint = new Paint();
        // "HH" is the 24-hour clock, so 13:05 is drawn as 13:05.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());
        String time = formatter.format(now);

        paint.setColor(Color.RED);
        paint.setTextSize(100.0f);
        canvas.drawText(time, width / 7f, (height * 2) / 15f, paint);
        canvas.drawText(watermarkText, width / 7f, (height * 3) / 15f, paint);

        canvas.save();
        canvas.restore();

        return result;
    }

    /**
     * Overwrites StoragePaths.iniFile with the content, creating parent directories as needed. onStart()
     * offers to restore a run when this file exists.
     */
    public static void writeTempFile(String content) {
        String directory = StoragePaths.iniFile;
        try {
            File file = new File(directory);
            if (!file.exists()) {
                // getParent() is null for a bare file name. new File(null) then throws, and the
                // catch below prints it.
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
            // Opened without append, so the file holds only the new content.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = content.getBytes();
            fileOutputStream.write(bytes);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a content URI for the temp photo from the FileProvider roots registered for this
     * authority. It then grants the camera read and write access and starts the capture with
     * request code 1.
     */
    public final void takePhoto() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File tempFile = new File(this.tempPhotoPath);
        Uri uri = Uri.fromFile(tempFile);

        Pedometer app = Pedometer.instance;
        String authority = "com.example.hongqingting.fileprovider";
        FileProvider.SimplePathStrategy fileProvider = FileProvider.getPathStrategy(app, authority);

        String canonicalPath = null;
        try {
            canonicalPath = tempFile.getCanonicalPath();
        } catch (IOException e) {
            String message = "Failed to resolve canonical path for " + tempFile;
            throw new IllegalArgumentException(message);
        }

        // Finds the longest configured root containing the file and builds a content URI for it.
        Map.Entry bestRoot = null;
        for (Object item : fileProvider.mRoots.entrySet()) {
            Map.Entry root = (Map.Entry) item;
            File rootFile = (File) root.getValue();
            String rootPath = rootFile.getPath();
            // The longest matching root wins. With roots /a and /a/b, a file under /a/b/ is mapped
            // through /a/b.
            if (canonicalPath.startsWith(rootPath) && (bestRoot == null || rootPath.length() > ((File) bestRoot.getValue()).getPath().length())) {
                bestRoot = root;
            }
        }

        // These IllegalArgumentExceptions are not caught here and go up to the button's click
        // handler.
        if (bestRoot == null) {
            String message = StringUtil.concat("Failed to find configured root that contains ", canonicalPath);
            throw new IllegalArgumentException(message);
        } else {
            String rootKey = (String) bestRoot.getKey();
            File rootFile = (File) bestRoot.getValue();
            String rootPath = rootFile.getPath();
            String path;
            // Removes the root and its separator, so root /data/x and file /data/x/photo/temp.jpg
            // leave photo/temp.jpg.
            if (rootPath.endsWith("/")) {
                path = canonicalPath.substring(rootPath.length());
            } else {
                path = canonicalPath.substring(rootPath.length() + 1);
            }

            String encodedRoot = Uri.encode(rootKey);
            // The root key is fully encoded, while slashes in the relative path are kept. The two
            // are joined as key/path.
            String encodedPath = Uri.encode(path, "/");
            String encodedUri = encodedRoot + '/' + encodedPath;

            Uri shareableUri = new Uri.Builder().scheme("content").authority(fileProvider.mAuthority).encodedPath(encodedUri).build();

            // Creates the photo directory so the camera can write the file.
            if (!tempFile.getParentFile().exists()) {
                File parentFile = tempFile.getParentFile();
                parentFile.mkdirs();
            }

            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // "output" is MediaStore.EXTRA_OUTPUT, the location where the camera writes the
            // full-size image.
            takePictureIntent.putExtra("output", shareableUri);

            startActivityForResult(takePictureIntent, 1);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the camera, is handled. The 1315 settings request from onCreateView
        // is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // decodeFile returns null when the file can't be decoded.
                this.photo = BitmapFactory.decodeFile(this.tempPhotoPath);
                try {
                    // After a good photo, a new client whose handler is in mode 2 takes over
                    // callbackHolder.
                    MapEventHandler handler = new MapEventHandler(2, this);
                    // The tracking client has done its work once no run is on; a run's client
                    // keeps running.
                    if (this.callbackHolder != null && "开始".contentEquals(this.actionButton.getText())) {
                        this.callbackHolder.stop();
                    }
                    CallbackHolder holder = new CallbackHolder((Pedometer) getActivity());
                    this.callbackHolder = holder;
                    this.callbackHolder.setListener(handler);

                    LocationOption locationOption = new LocationOption();
                    locationOption.needDetail = true;
                    locationOption.timeoutMillis = 8000L;
                    locationOption.allowMock = false;
                    locationOption.locationMode = LocationMode.Device_Sensors;

                    this.callbackHolder.setOption(locationOption);
                    this.callbackHolder.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                DebugLog.show(MainActivity.instance, "拍照不成功,可能导致成绩被取消");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_run, null);
        this.rootView = view;

        this.runInfoLayout = rootView.findViewById(R.id.run_info_panel);

        this.mapView = rootView.findViewById(R.id.run_map);
        // AMap's MapView needs onCreate with the saved state before getMap is called.
        mapView.onCreate(bundle);
        this.aMap = mapView.getMap();

        this.aMap.setMyLocationEnabled(true);

        View takePhotoButton = rootView.findViewById(R.id.btn_photo);
        // Raises the button above its siblings so the map does not cover it.
        takePhotoButton.bringToFront();
        takePhotoButton.setOnClickListener(v -> takePhoto());

        this.actionButton = rootView.findViewById(R.id.btn_run_action);
        TextView button = this.actionButton;
        int listenerMode = 10;
        View.OnClickListener listener = new ViewClickListener(listenerMode, this);
        button.setOnClickListener(listener);

        new x3(3);

        this.aMap.setOnCameraChangeListener(new MapCameraListener(this));

        // Tracking starts as soon as the view is built, before the GPS check runs.
        startTracking();

        Pedometer app = Pedometer.instance;
        Object service = app.getSystemService("location");
        LocationManager locationManager = (LocationManager) service;

        String provider = "gps";
        boolean enabled = locationManager.isProviderEnabled(provider);
        // When the gps provider is off, shows a message and opens the system location settings
        // with request code 1315.
        if (!enabled) {
            String message = "系统检测到未开启GPS定位服务";
            DebugLog.show(Pedometer.instance, message);

            Intent intent = new Intent();
            String action = "android.settings.LOCATION_SOURCE_SETTINGS";
            intent.setAction(action);
            startActivityForResult(intent, 1315);
        }

        return this.rootView;
    }

    @Override
    public final void onResume() {
        // Setting mCalled passes Fragment's check that the lifecycle method ran. Nothing else
        // happens here.
        mCalled = true;
    }

    @Override
    public final void onPause() {
        mCalled = true;
    }

    @Override
    public final void onStop() {
        mCalled = true;
    }

    @Override
    public final void onStart() {
        mCalled = true;

        // The file's presence alone triggers the prompt, and its content is not read here.
        String path = StoragePaths.iniFile;
        File file = new File(path);
        boolean exists = file.exists();
        if (exists) {
            String message = "您好像有未完成的跑步记录,是否恢复?";

            AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
            // The dialog is built on Pedometer.instance. DialogClickListener gets mode 1 for 确定
            // and mode 0 for 取消.
            builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogClickListener(this, 1)).setNegativeButton("取消", new DialogClickListener(this, 0)).show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
    }
}
