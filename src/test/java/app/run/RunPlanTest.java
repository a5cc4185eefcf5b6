/*
 * Checks which plans the start dialog offers. At first both of the school's plans are listed; once
 * every plan's weekrg is changed, a click gives a toast and no run. With the school list emptied,
 * a warning dialog appears that its negative button closes.
 */
package app.run;

import static app.run.RunFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.hongqingting.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunPlanTest {

    @Test
    public void offersThePlansOfThisMomentAndSaysWhenNoneFits() {
        RunFragment f = openRunPage();
        f.startLayout.performClick();
        idle();
        assertArrayEquals(new CharSequence[]{"阳光跑", "定向跑"}, shadowOf(lastDialog()).getItems());
        lastDialog().dismiss();
        // After this no plan fits the current moment, so the next click must only toast and leave
        // the page not running.
        MainActivity.store.getWritableDatabase().execSQL("update plan set weekrg = '8'");
        f.startLayout.performClick();
        idle();
        assertEquals("没有适合当前时间段的跑步计划！", ShadowToast.getTextOfLatestToast());
        assertFalse(f.running);
    }

    @Test
    public void withoutSchoolDataAsksToLogInAgain() {
        RunFragment f = openRunPage();
        MainActivity.store.getWritableDatabase().execSQL("delete from schoollist");
        f.startLayout.performClick();
        idle();
        AlertDialog dialog = lastDialog();
        assertEquals("重要提醒", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
