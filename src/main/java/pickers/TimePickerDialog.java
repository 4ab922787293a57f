/*
 * Builds a TimePicker inside a titled AlertDialog in init, after which the caller shows it, reads
 * the hour and minute, and dismisses it. The getters read the picker directly, so they give
 * whatever the user has set at the moment they are called.
 */
package pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A 24-hour time picker in a dialog with OK and Cancel. The caller reads the chosen time with
 * getHour and getMinute from its OK listener and dismisses the dialog itself.
 */
public class TimePickerDialog {
    private final Context context;
    private TimePicker timePicker;
    private AlertDialog dialog;

    public TimePickerDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before show.
     */
    public void init(String title, int hour, int minute,
                     DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        timePicker = new TimePicker(context);
        // The 24-hour view makes the dial match the 0 to 23 hours that setHour takes and getHour
        // returns, with no AM/PM to convert.
        timePicker.setIs24HourView(true);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(timePicker)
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

    public int getHour() {
        return timePicker.getHour();
    }

    public int getMinute() {
        return timePicker.getMinute();
    }
}
