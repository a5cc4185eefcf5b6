/*
 * Replays one finished run, chosen by the begin and end times in the launching intent. onCreate
 * reads distance and time from the rundata table and shows them with a derived pace and calorie
 * figure. It then turns the stored path text into points, passes them one by one through
 * CoordConverter and then through PathSmoother. The result is drawn on the AMap view as start and
 * end markers and a polyline, with the camera on the last point. The map view exists only once a
 * route is drawn, and the lifecycle methods forward to it only then.
 */
package com.example.hongqingting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.example.hongqingting.util.BaseActivity;
import app.run.ViewClickListener;

import app.coord.CoordConverter;
import app.coord.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import app.data.PathSmoother;
import app.data.HttpHelper;
import app.data.DebugLog;

public class RunNoteActivity extends BaseActivity {
    public RunNoteActivity activity;
    public MapView mapView;
    public PathSmoother pathSmoother;
    public AMap aMap;

    public static ArrayList parseRoutePoints(String raw) throws UnsupportedEncodingException {
        // The text's ISO-8859-1 bytes go to HttpHelper.decode, one byte per char.
        String decodedPath = HttpHelper.decode(raw.getBytes("ISO-8859-1"));
        String pointSplitRegex = "@";
        String coordSplitRegex = ",";
        String innerSplitRegex;
        LatLng point = null;
        if (decodedPath.contains("@")) {
            innerSplitRegex = ",";
            coordSplitRegex = ";";
        } else if (decodedPath.contains(";")) {
            innerSplitRegex = ":";
            pointSplitRegex = ";";
        } else {
            coordSplitRegex = "\\|";
            pointSplitRegex = ",";
            innerSplitRegex = null;
        }
        String[] parts = decodedPath.split(pointSplitRegex);
        ArrayList result = new ArrayList();
        for (String part : parts) {
            String[] coords = part.split(coordSplitRegex);
            double lat = 0.0;
            double lng = 0.0;
            if (innerSplitRegex == null) {
                if (coords.length > 1) {
                    lat = Double.parseDouble(coords[0]);
                    lng = Double.parseDouble(coords[1]);
                }
            } else if (coords.length > 1) {
                String[] latLng = coords[0].split(innerSplitRegex);
                if (latLng.length > 1) {
                    lat = Double.parseDouble(latLng[0]);
                    lng = Double.parseDouble(latLng[1]);
                }
            }
            // a latitude above 90 repeats the previous point
            if (!(lat > 90.0)) {
                point = new LatLng(lat, lng);
            }
            // If the first point has a latitude above 90, point is still null, so a null entry is
            // added.
            result.add(point);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_note);
        Intent intent = getIntent();
        String beginTime = intent.getStringExtra("begintime");
        String endTime = intent.getStringExtra("endtime");
        findViewById(R.id.iv_run_note_back).setVisibility(View.GONE);
        this.activity = this;
        this.pathSmoother = new PathSmoother();
        // The path text is looked up by the same begin and end times as the row below.
        String pathData = MainActivity.store.getRunPath(beginTime, endTime);
        // A run with no row keeps zero figures.
        String distance = "0";
        String distancetime = "0";
        try {
            Cursor cursor = MainActivity.store.getDatabase().rawQuery("select distance,time from rundata where begintime = ? and endtime = ?", new String[]{beginTime, endTime});
            while (true) {
                // If several rows match, the last one read wins.
                boolean hasNext = cursor.moveToNext();
                if (hasNext) {
                    distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                    distancetime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                } else {
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        // Joining and then splitting yields the two texts; a null column becomes "null", which
        // then fails to parse.
        String[] timeParts = (distance + "," + distancetime).split(",");
        String distanceText = timeParts[0];
        String timeText = timeParts[1];
        try {
            findViewById(R.id.iv_run_note_back).setOnClickListener(new ViewClickListener(7, this));
            ((TextView) findViewById(R.id.tv_run_note_distance)).setText(distanceText);
            ((TextView) findViewById(R.id.tv_run_note_time)).setText(timeText);
            TextView tvPace = findViewById(R.id.tv_run_note_pace);
            Double.parseDouble(timeText);
            // Pace is time / distance / 60; for example, time 1200 and distance 3 give 6.67. A
            // distance of 0 prints "Infinity", or "NaN" when time is also 0.
            tvPace.setText(String.format("%.2f", Double.parseDouble(timeText) / Double.parseDouble(distanceText) / 60.0));
            TextView tvCal = findViewById(R.id.tv_run_note_calory);
            // Calories are distance × 1.036 × 60; for example, distance 3 gives 186.5.
            tvCal.setText(String.format("%.1f", Double.parseDouble(distanceText) * 1.036 * Double.parseDouble("60")));
            // The path must be non-blank and not the literal text "null"; otherwise a message says
            // there is nothing to replay.
            if (StringUtils.isNotBlank(pathData) && !pathData.equals("null")) {
                ArrayList points = parseRoutePoints(pathData);
                // At least two parsed points are needed before the map is created.
                if (points.size() > 1) {
                    mapView = findViewById(R.id.gaode_map);
                    mapView.onCreate(savedInstanceState);
                    aMap = mapView.getMap();
                    ArrayList latLngPoints = new ArrayList();
                    CoordConverter coder = new CoordConverter(this.activity);
                    synchronized (coder) {
                        // The source type is set on the converter before any point goes in.
                        coder.sourceType = 7;
                    }
                    for (Object point : points) {
                        LatLng latLng = (LatLng) point;
                        GeoPoint gpsPoint = new GeoPoint(latLng.latitude, latLng.longitude);
                        coder.setPoint(gpsPoint);
                        GeoPoint corrected = coder.convert();
                        // Points the converter returns null for are dropped rather than drawn.
                        if (corrected != null) {
                            double lat = corrected.latitude;
                            double lng = corrected.longitude;
                            LatLng ll = new LatLng(lat, lng);
                            latLngPoints.add(ll);
                        }
                    }
                    ArrayList smoothedPoints = this.pathSmoother.smooth(latLngPoints);
                    // Smoothing may reduce the points, so the count is checked again before
                    // markers are placed.
                    if (smoothedPoints.size() > 1) {
                        LatLng start = (LatLng) smoothedPoints.get(0);
                        MarkerOptions markerStart = new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.begin_point));
                        aMap.addMarker(markerStart);
                        LatLng end = (LatLng) smoothedPoints.get(smoothedPoints.size() - 1);
                        MarkerOptions markerEnd = new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.over_point));
                        aMap.addMarker(markerEnd);
                        PolylineOptions polyline = new PolylineOptions().addAll(smoothedPoints).color(-1440825204);
                        aMap.addPolyline(polyline);
                        LatLng last = (LatLng) smoothedPoints.get(smoothedPoints.size() - 1);
                        // The camera moves to the end point at zoom 17.
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(last, 17.0f);
                        aMap.animateCamera(update);
                    }
                } else {
                    DebugLog.show(Pedometer.instance, "您的路径点位过少,无法显示");
                }
            } else {
                DebugLog.show(Pedometer.instance, "无点位信息，无法回放路径");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            // Any other failure, such as a number that does not parse, is rethrown and ends
            // creation.
            throw new RuntimeException(ex);
        }
    }

    // The route's map view follows the screen's life.
    @Override
    public final void onResume() {
        super.onResume();
        // mapView stays null when no route was drawn, so each forward checks for it.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public final void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }
}
