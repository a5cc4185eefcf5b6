/*
 * Receives broadcasts and, for the "location_in_background" action only, reads the "result" string
 * extra and compares its trimmed text with the empty string.
 */
package app.run;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String targetAction = "location_in_background";
        // Any other action returns without reading extras.
        if (action.equals(targetAction)) {
            String result = intent.getStringExtra("result");
            if (result != null) {
                result.trim().equals("");
            }
        }
    }
}
