package paladin.com.mantra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;

import paladin.com.mantra.ui.VedicCalendar;

import app.moon.NavLogger;

/**
 * Runs on an alarm broadcast and starts the eclipse calculation for the current moment on a
 * background task.
 */
public class EventCalculationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Kept in fields because the inner task reads both from its background thread after onReceive
     * returns.
     */
    private Context context;
    private VedicCalendar calculator;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        Log.e("not_issue", "EventCalculationBroadcastReceiver: onReceive");
        NavLogger.INSTANCE.appendLog(context,">>>>>> EventCalculationBroadcastReceiver: onReceive", "alarms.log");

        // One-element array for the varargs of execute; the task reads only data[0].
        Calendar[] calendars = new Calendar[1];
        calendars[0] = Calendar.getInstance();

        calculator = new VedicCalendar(context);

        CalculationTask task = new CalculationTask();
        task.execute(calendars);
    }

     public class CalculationTask extends AsyncTask<Calendar, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Calendar... data) {

            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            Log.e("not_issue", "CalculationsThread.doInBackground: " + data[0].getTime());
            NavLogger.INSTANCE.appendLog(context,">>>>>> CalculationsThread.doInBackground: " + data[0].getTime(), "alarms.log");

            calculator.calculateEclipses(data[0]);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... stage) {
            super.onProgressUpdate(stage);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
