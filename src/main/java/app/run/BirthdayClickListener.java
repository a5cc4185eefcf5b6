/*
 * Fills RegisterActivity's birthday field from a date picker that opens on today's date and writes
 * the chosen day as yyyy-MM-dd.
 */
package app.run;

import android.app.DatePickerDialog;
import android.view.View;

import com.example.hongqingting.RegisterActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * RegisterActivity's birthday field: a date picker that writes yyyy-MM-dd into r_birthday.
 */
public final class BirthdayClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public BirthdayClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Calendar now = Calendar.getInstance();
        // The picker counts months from 0, hence month + 1: picking 5 March 2001 gives month 2 and
        // the text "2001-03-05". Locale.US keeps the digits ASCII.
        new DatePickerDialog(activity, (picker, year, month, day) ->
                activity.birthdayInput.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
