package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a message to the user as a toast, from any thread. */
public final class DebugLog {
    public static void show(Context context, String message) {
        Runnable toast = () -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run();
        else new Handler(Looper.getMainLooper()).post(toast);
    }
}
