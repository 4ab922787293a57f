/*
 * Runs as a WorkManager job that refreshes reminders by passing the system NotificationManager to
 * AppUtils.updateNotifications. Each run is logged under the "alarms" tag before that call.
 */
package paladin.com.mantra.service;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.moon.NavLogger;
import app.moon.AppUtils;

public class NotificationWorker extends Worker {

    private final Context context;

    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {

        Log.e("not_issue", "NotificationWorker: doWork");
        NavLogger.INSTANCE.appendLog(context,">>>>>> NotificationWorker: doWork", "alarms");

        // Выполняем необходимую работу для проверки и обновления уведомления
        refreshNotifications();

        // Success is reported every time, so WorkManager never retries this work. An exception
        // from refreshNotifications leaves doWork before this line.
        return ListenableWorker.Result.success();
    }

    void refreshNotifications() {
        AppUtils.updateNotifications(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
