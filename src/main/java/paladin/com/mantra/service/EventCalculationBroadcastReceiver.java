/*
 * Takes the current moment when the broadcast arrives and passes it to a background AsyncTask that
 * calls VedicCalendar.calculateEclipseAtDate with it. onReceive fills the context, calculator and
 * pendingResult fields before it starts the task, because the inner task reads all three. The
 * broadcast stays open from goAsync in onReceive until onPostExecute calls finish.
 */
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
 * Runs on the monthly alarm that AppUtils.updateNotifications sets and calculates the events of
 * the current month on a background task; each event found sets its reminder through
 * AppUtils.notifyEvent.
 */
public class EventCalculationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive before the task starts, so that doInBackground can log with it.
     */
    private Context context;
    private VedicCalendar calculator;
    /**
     * Keeps the broadcast alive until the task has finished.
     */
    private PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        Log.e("not_issue", "EventCalculationBroadcastReceiver: onReceive");
        NavLogger.INSTANCE.appendLog(context,">>>>>> EventCalculationBroadcastReceiver: onReceive", "alarms");

        Calendar[] calendars = new Calendar[1];
        calendars[0] = Calendar.getInstance();

        // Built on the main thread, and the task then uses it on its worker thread.
        calculator = new VedicCalendar(context);
        // goAsync has to be called inside onReceive; otherwise the broadcast counts as finished
        // when onReceive returns, while the task is still running.
        pendingResult = goAsync();

        CalculationTask task = new CalculationTask();
        // doInBackground reads only element 0.
        task.execute(calendars);
    }

     public class CalculationTask extends AsyncTask<Calendar, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Calendar... data) {

            // Sets the priority of the pool thread this task runs on to normal.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            Log.e("not_issue", "CalculationsThread.doInBackground: " + data[0].getTime());
            NavLogger.INSTANCE.appendLog(context,">>>>>> CalculationsThread.doInBackground: " + data[0].getTime(), "alarms");

            calculator.calculateEclipseAtDate(data[0]);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... stage) {
            super.onProgressUpdate(stage);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, and only after doInBackground has returned normally.
            pendingResult.finish();
        }
    }
}
