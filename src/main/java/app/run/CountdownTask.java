package app.run;

import android.app.Dialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes a dialog when its timer fires and ends the timer. kind 0: RunFragment.showAlert's
 * notice; kind 1: the safety notice at the start of a tracked run.
 */
public final class CountdownTask extends TimerTask {
    public final Dialog dialog;
    public final Timer timer;
    public final int kind;

    public CountdownTask(Dialog dialog, Timer timer, int kind) {
        this.dialog = dialog;
        this.timer = timer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Dialog.dismiss hands itself to the dialog's own thread.
        if (dialog.isShowing()) dialog.dismiss();
        timer.cancel();
    }
}
