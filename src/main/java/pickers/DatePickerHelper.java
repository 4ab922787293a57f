/*
 * Builds a DatePicker inside an AlertDialog in init, then lets the caller show and dismiss that
 * dialog and read the picked date. Months are shifted by one on the way in and on the way out, so
 * the caller works on one scale only.
 */
package pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * A date picker in a dialog with OK and Cancel. Months are 1-based here (March is 3), unlike
 * DatePicker's own 0-based months. The caller reads the date from its OK listener and dismisses
 * the dialog itself.
 */
public class DatePickerHelper {
    private final Context context;
    private DatePicker datePicker;
    private AlertDialog dialog;

    public DatePickerHelper(Context context) {
        this.context = context;
    }

    /**
     * Must run before show.
     */
    public void init(int year, int month, int day,
                     DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        // Each init builds a new picker and dialog, replacing those of any earlier call.
        datePicker = new DatePicker(context);
        // Example: init with month 3 sets the picker to its month 2, and getMonth later reports 3
        // again.
        datePicker.updateDate(year, month - 1, day);
        dialog = new AlertDialog.Builder(context)
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonth() {
        return datePicker.getMonth() + 1;
    }

    public int getDay() {
        return datePicker.getDayOfMonth();
    }
}
