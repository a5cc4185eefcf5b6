/*
 * Robolectric tests of RegisterActivity, each run against the backend, store and fixed device id
 * that BindingSupport.setUp prepares. fill types every field, picks the second school from the
 * chooser dialog and clicks submit. The success test then waits for the success toast and checks
 * that the activity is finishing and that an upload under registrations holds the user name, 10001
 * and the MD5 of the password; the other test expects the mismatch toast at once.
 */
package com.example.hongqingting;

import static com.example.hongqingting.BindingSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;

import com.example.hongqingting.util.JavaScriptinterface;

import backend.BackendServer;

/** Registration from a fresh install: birthday picker, school from the directory, submit to the school's server. */
@RunWith(RobolectricTestRunner.class)
public class BindingRegisterTest {
    RegisterActivity activity;

    @Before
    public void setUp() {
        BindingSupport.setUp("a1b2c3d4");
        // setUp runs first so the backend, the replaced store and the android_id already exist
        // when setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void birthdayPickerFillsField() {
        activity.birthdayInput.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 with day 15 must come back as 2003-01-15.
        dialog.updateDate(2003, 0, 15);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2003-01-15", activity.birthdayInput.getText().toString());
    }

    @Test
    public void submitRegistersAtPickedSchool() throws Exception {
        // A nanoTime suffix makes the name distinct, so the anyMatch below can only match this
        // run's upload.
        String user = "u" + System.nanoTime();
        fill(user, "pw123", "pw123");
        BindingSupport.await(() -> "注册成功".equals(toast()));
        assertTrue(activity.isFinishing());
        assertTrue(BackendServer.uploaded("registrations").stream()
                .anyMatch(r -> r.contains(user) && r.contains("10001") && r.contains(JavaScriptinterface.md5("pw123"))));
    }

    @Test
    public void differentPasswordsAreRefused() throws Exception {
        fill("u" + System.nanoTime(), "pw123", "pw124");
        // No await here: the mismatch toast must already be there once toast() has drained the
        // main looper.
        assertEquals("两次输入的密码不一致", toast());
    }

    void fill(String user, String password, String confirm) throws InterruptedException {
        activity.usernameInput.setText(user);
        activity.passwordInput.setText(password);
        activity.confirmInput.setText(confirm);
        activity.phoneInput.setText("13800138000");
        activity.birthdayInput.setText("2003-01-15");
        activity.emailInput.setText("a@b.cn");
        activity.schoolInput.performClick();
        BindingSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Index 1 is the second entry of the list, which the next assertion expects to be 示例理工学院.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("示例理工学院", activity.schoolInput.getText().toString());
        activity.findViewById(R.id.r_submit).performClick();
    }
}
