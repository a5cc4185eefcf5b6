/*
 * Checks RunNoteActivity for one run stored as 3 km in 1800 s. note() binds the teacher and stores
 * the run. When given a track, it stores that too, encoded with HttpHelper. It then launches the
 * note with the begin and end times as extras. The tests read the shown figures and the markers
 * and polyline recorded on the activity's aMap. at() compares a map position with the mean of GPS
 * points, each passed through CoordConverter with sourceType 7, so expectations are built from
 * converted coordinates, not raw ones.
 */
package app.run;

import static org.junit.Assert.*;
import android.content.*;
import android.view.*;
import com.amap.api.maps.model.*;
import com.example.hongqingting.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.coord.*;
import app.data.*;

/** One run's note: its figures and its route from either stored track format. */
@RunWith(RobolectricTestRunner.class)
public class TrackRunNoteTest extends TrackBase {

    RunNoteActivity note(String track) {
        teacher();
        store.insertRunData("1700000000", "1700001800", "3", "1800", "852", "1");
        if (track != null) store.saveTrack("1700000000", "1700001800", HttpHelper.encode(track));
        Intent intent = new Intent(app, RunNoteActivity.class).putExtra("begintime", "1700000000").putExtra("endtime", "1700001800");
        return Robolectric.buildActivity(RunNoteActivity.class, intent).setup().get();
    }

    // actual is the mean of the given GPS points (lat, lng, ...) as the map shows them.
    static void at(LatLng actual, double... gps) {
        double lat = 0, lng = 0;
        for (int i = 0; i < gps.length; i += 2) {
            CoordConverter c = new CoordConverter(null);
            c.sourceType = 7;
            c.setPoint(new GeoPoint(gps[i], gps[i + 1]));
            // With n = gps.length / 2 points, each converted point adds its coordinate divided by
            // n. For one point the factor is 2 / 2 = 1, the point itself.
            lat += c.convert().latitude * 2 / gps.length;
            lng += c.convert().longitude * 2 / gps.length;
        }
        assertEquals(lat, actual.latitude, 1e-9);
        assertEquals(lng, actual.longitude, 1e-9);
    }

    @Test
    public void figuresAndTrackedRouteAreShown() {
        // This is the pipe format: points are separated by commas, and each point is lat|lng.
        RunNoteActivity a = note("40.0|116.3,40.003|116.3,40.003|116.306");
        View v = a.getWindow().getDecorView();
        assertEquals("3", text(v, R.id.tv_run_note_distance));
        assertEquals("1800", text(v, R.id.tv_run_note_time));
        // 1800 s over 3 km is 600 s per km, shown as 10.00 minutes per km.
        assertEquals("10.00", text(v, R.id.tv_run_note_pace));
        assertEquals("186.5", text(v, R.id.tv_run_note_calory));
        MarkerOptions begin = a.aMap.markers.get(0).getOptions(), end = a.aMap.markers.get(1).getOptions();
        assertEquals(R.drawable.begin_point, begin.getIcon().resourceId);
        assertEquals(R.drawable.over_point, end.getIcon().resourceId);
        at(begin.getPosition(), 40.0, 116.3);
        at(end.getPosition(), 40.003, 116.306);
        List<LatLng> line = a.aMap.polylines.get(0).getOptions().getPoints();
        assertEquals(3, line.size());
        // The polyline keeps three points, but its middle one equals the mean of the converted
        // start, middle and end, not the raw middle point.
        at(line.get(1), 40.0, 116.3, 40.003, 116.3, 40.003, 116.306);
        a.findViewById(R.id.iv_run_note_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void runPageRouteWithPauseMarkRepeatsThePoint() {
        // This is the run-page format: points are separated by @, and each starts with lat,lng
        // followed by ;-separated fields. The 888,888 entry is the pause mark, which takes the
        // previous point's place.
        RunNoteActivity a = note("40.0,116.3;1;;;0;;5;true@888,888;2;;;0;;5;true@40.002,116.3;3;;;0;;5;true");
        List<LatLng> line = a.aMap.polylines.get(0).getOptions().getPoints();
        assertEquals(3, line.size());
        at(line.get(0), 40.0, 116.3);
        // The pause mark repeated 40.0,116.3, so the middle point averages that point twice with
        // 40.002,116.3.
        at(line.get(1), 40.0, 116.3, 40.0, 116.3, 40.002, 116.3);
        at(line.get(2), 40.002, 116.3);
    }

    @Test
    public void missingOrShortRouteIsReported() {
        RunNoteActivity a = note(null);
        assertTrue(ShadowToast.showedToast("无点位信息，无法回放路径"));
        // With no track the map is never set up, so aMap stays null.
        assertNull(a.aMap);
        // A single point is too few to draw a route.
        note("40.0|116.3");
        assertTrue(ShadowToast.showedToast("您的路径点位过少,无法显示"));
        // A run with no row opens with zero figures.
        Intent unknown = new Intent(app, RunNoteActivity.class).putExtra("begintime", "1").putExtra("endtime", "2");
        View v = Robolectric.buildActivity(RunNoteActivity.class, unknown).setup().get().getWindow().getDecorView();
        assertEquals("0", text(v, R.id.tv_run_note_distance));
    }
}
