// Stands for the location SDK's error log.
package app.log;

import android.util.Log;

public final class Logger {
    public static void error(String className, String method, Throwable error) {
        Log.e(className, method, error);
    }
}
