// Stands for the location client's error log.
package logging;

import android.util.Log;

public final class ErrorLog {
    public static void record(String className, String method, Throwable error) {
        Log.e(className, method, error);
    }
}
