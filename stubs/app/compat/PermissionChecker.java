// Stands for the support library's permission check: hands on to Context.checkSelfPermission.
package app.compat;

import android.content.Context;

public final class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int check(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
