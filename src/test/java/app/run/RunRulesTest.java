/*
 * Checks how the run page judges fixes. Inaccurate, too fast and out-of-fence fixes are kept as
 * invalid points and left out of the track. Checkpoints count only in their set order, and a run
 * that misses one is saved as incomplete.
 */
package app.run;

import static app.run.RunFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.model.RunPoint;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunRulesTest {

    static String validity(RunFragment f) {
        StringBuilder s = new StringBuilder();
        // Copies the list before reading it, so a point appended during the loop cannot break
        // iteration. 'v' marks a valid point and 'x' an invalid one.
        for (RunPoint p : new ArrayList<>(f.runPoints)) s.append(p.valid ? 'v' : 'x');
        return s.toString();
    }

    @Test
    public void rejectedAndOutsideFixesAreKeptAsInvalidPoints() {
        RunFragment f = openRunPage();
        startPlan(f, "阳光跑");
        assertEquals(4, f.fenceVertices.length);
        fix(f, 39.9990, 116.3050, 6);
        fix(f, 39.9990, 116.3051, 6);
        fix(f, 39.9990, 116.3045, 6);
        fix(f, 39.9991, 116.3045, 80);  // too inaccurate
        fix(f, 39.9990, 116.3150, 6);   // 850 m in 10 s
        fix(f, 40.0010, 116.3045, 6);   // outside the fence
        assertEquals("您不在区域内,运动无效", ShadowToast.getTextOfLatestToast());
        fix(f, 39.9998, 116.3045, 6);
        // The next fix adds 10 000 ms, so its time is only 500 ms after the previous one, although
        // the looper still moves 10 s.
        fixTime -= 9_500L;
        fix(f, 39.9998, 116.3055, 6);   // 85 m in 0.5 s
        // Six points follow the two warm-up fixes, and only the two 'v' ones reach the track.
        assertEquals("vxxxvx", validity(f));
        assertEquals(2, f.trackPoints.size());
        RunFragment.stopRun(f);
        idle();
        // A complete run with no rule or path: ruleid and pathseq are empty strings, and a
        // location is stored.
        assertEquals("1|||1", row("pointstatus,ruleid,pathseq,(length(location) > 0)"));
    }

    @Test
    public void checkpointsCountOnlyInOrderAndAnIncompleteRunIsMarked() {
        RunFragment f = openRunPage();
        startPlan(f, "定向跑");
        fix(f, 39.9984, 116.3040, 6);
        fix(f, 39.9984, 116.3041, 6);
        // Reached out of order, this checkpoint leaves the index unchanged.
        fix(f, 39.9985, 116.3055, 6);   // the second point first
        assertEquals(1, f.nextCheckpointIndex);
        fix(f, 39.9985, 116.3045, 6);
        assertEquals(2, f.nextCheckpointIndex);
        assertEquals("P1", f.runPoints.get(1).checkpoint);
        assertEquals(java.util.Arrays.asList("P2"), f.unreachedPoints);
        RunFragment.stopRun(f);
        idle();
        assertEquals("0", row("pointstatus"));
        assertTrue(shadowOf(lastDialog()).getMessage().toString().contains("您没有经过所有必经点"));
    }
}
