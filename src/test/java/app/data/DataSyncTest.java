/*
 * Checks that each background sync mode fills its local table from the test backend: mode 2 fills
 * plan, 0 fencing, 3 passpoint and 1 sysparam. It also checks that a bound start of MainActivity
 * refreshes the school list. Every test first starts the backend and binds a student store, and
 * rows() dumps query results as text so whole tables can be compared as strings. An error reply
 * and an unreachable server must both leave the synced tables as they were.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.example.hongqingting.MainActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Pedometer's background sync (SyncTask modes 2, 0, 3, 1) and the school directory refresh. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Bound afresh before each test, so no table contents carry over between tests.
     */
    RunRecordStore store;

    @Before
    public void bind() {
        BackendServer.start();
        store = DataFixture.boundStudent(DataFixture.SERVER);
    }

    @After
    public void realAnswers() throws Exception {
        // Clears the canned reply that errorOrNoAnswerKeepsTheStore sets, so it does not reach a
        // later test.
        BackendServer.answerWith(null);
    }

    /**
     * Each column value is followed by '|' and each row by a newline, so two one-column rows a and
     * b give "a|\nb|\n"; the try block closes the cursor.
     */
    String rows(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = store.getReadDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append('|');
                out.append('\n');
            }
        }
        return out.toString();
    }

    String synced() {
        return rows("select * from plan") + rows("select * from fencing") + rows("select * from passpoint") + rows("select * from sysparam");
    }

    @Test
    public void runRulesFillPlan() throws Exception {
        assertEquals("1", DataFixture.sync(2));
        // The plan's start date is expected to be this week's Monday in ISO yyyy-MM-dd form.
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        assertEquals("2.0|1.0-6.0|E01|" + monday + "|23:59|1,2,3,4,5,6,7|A01|\n",
                rows("select malemiles,malespeed,eventno,startdt,endtm,weekrg,areaid from plan where ruleid = 'R01'"));
        assertEquals("E02", store.findEventNo("R02"));
    }

    @Test
    public void fencesFillFencing() throws Exception {
        assertEquals("1", DataFixture.sync(0));
        // Fencing stores the same Monday as eight digits with no dashes.
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString().replace("-", "");
        assertEquals("A01|150|39.9980,116.3040;39.9980,116.3060;40.0000,116.3060;40.0000,116.3040|E01|" + monday + "|1|\n",
                rows("select id,radius,points,eventno,startdt,runtype from fencing"));
    }

    @Test
    public void pathsFillPasspoint() throws Exception {
        assertEquals("1", DataFixture.sync(3));
        String row = rows("select pathtype,areaid,eventno,pointarray from passpoint");
        assertTrue(row, row.startsWith("2|A02|E02|[{"));
        assertTrue(row, row.contains("\"gps\":\"39.9995,116.3045\""));
    }

    @Test
    public void systemParametersFillAndUpdate() throws Exception {
        assertEquals("1", DataFixture.sync(1));
        // The local edit to 9 must be overwritten by the next sync back to 3, and sysparam must
        // still hold exactly two rows, so a repeat sync updates rows rather than adding
        // duplicates.
        store.updateSysParam("minfixcount", "9");
        assertEquals("1", DataFixture.sync(1));
        assertEquals("minfixcount|3|\nnotice|请在规定区域内跑步|\n", rows("select * from sysparam order by infoname"));
    }

    @Test
    public void errorOrNoAnswerKeepsTheStore() throws Exception {
        // All four tables are filled first so that a failed sync has something to lose.
        for (int mode = 0; mode < 4; mode++) DataFixture.sync(mode);
        String before = synced();
        assertTrue(before, before.contains("R02") && before.contains("A01") && before.contains("P4") && before.contains("minfixcount"));
        BackendServer.answerWith("error");
        for (int mode = 0; mode < 4; mode++) assertEquals("error", DataFixture.sync(mode));
        // With a server path nothing answers on, sync returns the empty string rather than
        // "error".
        store.updateServerPath("http://127.0.0.1:1/10594/DragonFlyServ/", "张三");
        for (int mode = 0; mode < 4; mode++) assertEquals("", DataFixture.sync(mode));
        assertEquals(before, synced());
    }

    @Test
    public void boundStartRefreshesSchoolList() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the activity posted to the main looper; the refresh itself completes
        // later, hence the wait.
        shadowOf(Looper.getMainLooper()).idle();
        DataFixture.waitFor(() -> store.getSchoolList().contains("10001"));
        assertEquals(DataFixture.SERVER, store.getServerPath("10594"));
        assertTrue(rows("select parameter from schoollist").contains("\"location\":\"gps,network\""));
    }
}
