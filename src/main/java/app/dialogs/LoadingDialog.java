/*
 * Wraps ProgressDialog in a one-call factory. show sets the message, indeterminate style,
 * cancelability and cancel listener, then shows the dialog and returns it so the caller can
 * dismiss it.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A spinner dialog with a message, shown while something loads; the caller dismisses it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Builds the dialog, shows it and returns it.
     */
    public static LoadingDialog show(Context context, CharSequence message, boolean indeterminate,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Everything is set before show, so the dialog never appears without its message or with
        // default cancel behaviour.
        dialog.show();
        return dialog;
    }
}
