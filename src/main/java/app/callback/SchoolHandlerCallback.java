package app.callback;

import android.os.Handler;
import android.os.Message;

import com.example.hongqingting.SchoolActivity;

/**
 * Handler callback of the binding page; kind 1 shows a message's text (obj) as a toast.
 */
public final class SchoolHandlerCallback implements Handler.Callback {
    public final int kind;
    public final SchoolActivity activity;

    public SchoolHandlerCallback(int kind, SchoolActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (kind == 1 && message.obj instanceof String) {
            activity.showToast((String) message.obj);
            return true;
        }
        return false;
    }
}
