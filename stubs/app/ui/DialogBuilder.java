// Stand-in for androidx.appcompat.app.AlertDialog.Builder: params is its AlertParams (P).
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.DialogParams;

public final class DialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the framework AlertDialog, not androidx's, from title, message, two buttons.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
