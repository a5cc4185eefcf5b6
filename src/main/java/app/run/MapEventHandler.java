/*
 * Reacts to one location result in a way fixed at construction by mode, casting target to a
 * different type per mode. Modes 1 and 2 expect a RunTrackFragment, the default mode a
 * JavaScriptinterface, and mode 0 passes the handler itself and the result to a MessageTask on a
 * new thread. Mode 1 reads and clears the static RunTrackFragment.locationStarted flag. Mode 2
 * builds the photo name from the student number and RunTrackFragment.endTime, so endTime must
 * already be set when the result arrives.
 */
package app.run;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;
import com.example.hongqingting.util.JavaScriptinterface;

import app.data.DebugLog;
import app.data.PunchTask;
import app.data.StoragePaths;
import app.location.MapResult;
import app.location.MapResultCallback;
import app.tasks.MessageTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * mode picks the action: 0 passes the result to a background task, 1 centres the run map on the
 * first fix, 2 saves a watermarked photo, and any other mode checks distance to a check-in point
 * once, then stops the check-in client.
 */
public final class MapEventHandler implements MapResultCallback {
    public final int mode;
    /**
     * There is no fixed type here; if target does not match mode, a ClassCastException is thrown
     * when the result arrives.
     */
    public final Object target;

    public MapEventHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onResult(MapResult mapResult) {
        switch (mode) {
            case 0:
                // Returns at once, and every result in this mode starts another thread.
                new Thread(new MessageTask(14, this, mapResult, false)).start();
                return;
            case 1: {
                double longitude = mapResult.longitude;
                double latitude = mapResult.latitude;
                // While the flag is false, results are ignored, so later fixes neither move the
                // camera nor add markers.
                if (RunTrackFragment.locationStarted) {
                    RunTrackFragment track = (RunTrackFragment) target;
                    // Double.MIN_VALUE marks a failed fix: the run stops, and neither the camera
                    // nor a marker goes to that point.
                    if (latitude == Double.MIN_VALUE) {
                        DebugLog.show(Pedometer.instance, "定位失败,请开启定位权限");
                        RunTrackFragment.stopRun(track);
                        track.actionButton.setVisibility(View.GONE);
                        // Clearing the flag on failure stops later results from retrying the
                        // camera move.
                        RunTrackFragment.locationStarted = false;
                        return;
                    } else {
                        track.actionButton.setVisibility(View.VISIBLE);
                    }
                    LatLng latLng = new LatLng(latitude, longitude);
                    track.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.chuansong));
                    track.aMap.addMarker(markerOptions);
                    // Clearing the flag makes this branch run once per start, so a later fix
                    // cannot add a second marker.
                    RunTrackFragment.locationStarted = false;
                    return;
                }
                return;
            }
            case 2: {
                String address = mapResult.address;
                // For example, student number 2021001 with endTime 12345 gives
                // "2021001-12345.jpg". The same pair of values overwrites the earlier file.
                String fileName = MainActivity.store.getStudentNo() + "-" + RunTrackFragment.endTime;
                RunTrackFragment track = (RunTrackFragment) target;
                String path = StoragePaths.photoDir;
                File file = new File(path);
                if (!file.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the stream throws FileNotFoundException and the toast below is shown.
                    file.mkdirs();
                }
                path = path + "/" + fileName + ".jpg";
                file = new File(path);
                // try-with-resources closes the stream on every path, including both catch
                // branches.
                try (FileOutputStream foS = new FileOutputStream(file)) {
                    RunTrackFragment.addWatermark(track.photo, address).compress(Bitmap.CompressFormat.JPEG, 100, foS);
                    foS.flush();
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    DebugLog.show(Pedometer.instance, "拍照不成功,可能导致成绩被取消");
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    DebugLog.show(Pedometer.instance, "拍照不成功,可能导致成绩被取消");
                    return;
                }
            }
            default: {
                double longitude = mapResult.longitude;
                double latitude = mapResult.latitude;
                JavaScriptinterface iface = (JavaScriptinterface) target;
                if (iface.checkInPoint.contains(",")) {
                    // 打卡点位格式为 "纬度,经度"
                    double pointLat = Double.parseDouble(iface.checkInPoint.split(",")[0]);
                    double pointLng = Double.parseDouble(iface.checkInPoint.split(",")[1]);
                    double radLat1 = (latitude * Math.PI) / 180.0;
                    double radLat2 = (pointLat * Math.PI) / 180.0;
                    double radLngDiff = (longitude * Math.PI) / 180.0 - (pointLng * Math.PI) / 180.0;
                    double halfLatDiff = (radLat1 - radLat2) / 2.0;
                    double distanceKm;
                    // 球面距离（公里），保留四位小数
                    try {
                        double sinHalfLat = Math.pow(Math.sin(halfLatDiff), 2.0);
                        // This is the haversine formula with an earth radius of 6378.137 km, and
                        // round(x*10000)/10000 keeps four decimals. For example, 0.001° of
                        // latitude at the same longitude gives 0.1113 km, which is 111.3 m.
                        distanceKm = Math.round(Math.asin(Math.sqrt(Math.cos(radLat1) * Math.cos(radLat2)
                                * Math.pow(Math.sin(radLngDiff / 2.0), 2.0) + sinHalfLat)) * 2.0 * 6378.137 * 10000.0) / 10000.0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception the distance becomes 0, which passes any positive
                        // radius.
                        distanceKm = 0.0;
                    }
                    double distanceM = distanceKm * 1000.0;
                    // checkInRadius is read as meters, and the check-in runs only when it is strictly
                    // greater than the distance.
                    if (Double.parseDouble(iface.checkInRadius) > distanceM) {
                        PunchTask punchTask = new PunchTask();
                        punchTask.context = Pedometer.instance;
                        punchTask.latitude = "" + latitude;
                        punchTask.longitude = "" + longitude;
                        punchTask.school = iface.checkInSchool;
                        punchTask.code = iface.checkInCode;
                        // Every input is set on the fields above, so no arguments are passed.
                        punchTask.execute(new String[0]);
                    } else {
                        DebugLog.show(JavaScriptinterface.activity, "距离过远,打卡失败");
                    }
                } else {
                    DebugLog.show(JavaScriptinterface.activity, "点位信息不完整");
                }
                // One qiandao call checks in once.
                iface.checkInClient.stop();
                return;
            }
        }
    }
}
