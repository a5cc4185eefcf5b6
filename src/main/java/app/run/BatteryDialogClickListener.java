/*
 * Handles the two buttons of the battery-exemption dialog by the kind given at construction, not
 * by the button index. Kind 0 sends the user to the system request to exempt this package from
 * battery optimisation, and any other kind records the refusal in private preferences. The dialog
 * is dismissed either way.
 */
package app.run;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The battery-exemption dialog: 0 opens the system setting, 1 stores the refusal. */
public final class BatteryDialogClickListener implements DialogInterface.OnClickListener {
    public final RunFragment fragment;
    public final int kind;

    public BatteryDialogClickListener(RunFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // Uses the hosting activity's package name, so the fragment must be attached when the
            // button is tapped.
            intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
            try {
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fragment.requireContext().getSharedPreferences("battery_optimization_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("user_denied_battery_optimization", true).apply();
        }
        dialog.dismiss();
    }
}
