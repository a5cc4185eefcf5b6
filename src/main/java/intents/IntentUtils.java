package intents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class IntentUtils {
    /**
     * Turns an implicit service intent into an explicit one. Returns null unless exactly one
     * service of the system answers it.
     */
    public static Intent toExplicit(Context context, Intent implicitIntent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (list == null || list.size() != 1) {
            return null;
        }
        ResolveInfo info = list.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return explicitIntent;
    }
}
