// Stand-in for androidx.appcompat AlertController.AlertParams: what the dialog will show.
package app.dialog;

import android.content.DialogInterface;

public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
}
