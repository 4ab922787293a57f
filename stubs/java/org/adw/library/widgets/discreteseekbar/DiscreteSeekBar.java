// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (the discreteseekbar
// library, which no registry serves): a plain SeekBar over the time of day, with only the members
// the calculator calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over one day in steps of STEP_MINUTES: progress p stands for p * STEP_MINUTES minutes
 * after midnight, so progress runs from 0 (00:00) to the last step before 24:00.
 */
public class DiscreteSeekBar extends SeekBar {

    private static final int STEP_MINUTES = 5;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(24 * 60 / STEP_MINUTES - 1);
    }

    /**
     * The progress of the step that holds the given time: 10:07 gives the step of 10:05.
     */
    public static int progressOf(int hour, int minute) {
        return (hour * 60 + minute) / STEP_MINUTES;
    }

    public int getProgressHour() {
        return getProgress() * STEP_MINUTES / 60;
    }

    public int getProgressMinute() {
        return getProgress() * STEP_MINUTES % 60;
    }

    /**
     * The listener hears every change of progress, from the user (fromUser true) or from code, and
     * the start (onStartTrackingTouch) and end (onStopTrackingTouch) of each drag.
     */
    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        // A drag starts
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        // A drag ends
        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
