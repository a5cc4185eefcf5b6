package app.run;

import android.content.DialogInterface;

/**
 * Dialog button listener; kind 8 (the only one used) cancels the dialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogActionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
