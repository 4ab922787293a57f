/*
 * Shows a reminder notification when an event alarm fires, and passes boot broadcasts to
 * AppUtils.handleBootCompleted. The intent extras carry the event id, the reminder type and the
 * alarm's target time, and an alarm that arrives more than a minute late is dropped. The text
 * joins a prefix chosen by the reminder type with a name chosen by the event id. Tapping the
 * notification opens MainActivity at the event's date, and the same date is saved in AppSettings.
 */
package paladin.com.mantra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import app.moon.NavLogger;
import app.moon.AppUtils;

import app.prefs.AppSettings;

import app.data.SeriesTables;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Logs to logcat and to the app's log under the tag "alarms", so that alarm delivery can be
     * traced afterwards.
     */
    static void logMessage(Context context, String message) {
        Log.e("not_issue", "NotificationBroadcastReceiver.onReceive: " + message);
        NavLogger.INSTANCE.appendLog(context,
                ">>>>>> NotificationBroadcastReceiver.onReceive: " + message, "alarms");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        logMessage(context, "action = " + action);

        if (action != null && (
                action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED) ||
                action.equals(Intent.ACTION_BOOT_COMPLETED))) {
            // There is no return after this call. A boot intent has no target time, so alarmTime
            // stays -1 and the stale-alarm check below ends the method before it reads
            // reminder_type.
            AppUtils.handleBootCompleted(context);
        }

        // -1 and null are what these give when the extras are missing.
        int eventId = intent.getIntExtra("event_id", -1);
        String notificationType = intent.getStringExtra("reminder_type");
        long alarmTime = intent.getLongExtra("android.intent.extra.ALARM_TARGET_TIME", -1);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarmTime);

        logMessage(context, "event_id = " + eventId + ", reminder_type = " + notificationType + ", alarm_time = " + cal.getTime());

// отменяем нотификацию, если время ее показа прошло
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        // добавляем минуту
        calendar.add(Calendar.MINUTE, 1);
        Calendar calendar_now = Calendar.getInstance();
        calendar_now.setTimeInMillis(System.currentTimeMillis());

        logMessage(context, "calendar = " + calendar.getTime() + ", calendar_now = " + calendar_now.getTime());

        // The comparison is strict, so an alarm that arrives exactly one minute late is still
        // shown.
        if (calendar.getTimeInMillis() < calendar_now.getTimeInMillis()) {
            logMessage(context, "!!! EXIT !!!");
            return;
        }


        // формируемый текст интерфейса
        String contentText = "";

        // notificationType is dereferenced here, so any intent that passes the time check needs a
        // reminder_type extra.
        if (notificationType.equals("today")) {
            contentText += context.getString(R.string.notification_today) + " ";
        }
        if (notificationType.equals("tomorrow")) {
            contentText += context.getString(R.string.notification_tomorrow) + " ";
            // Moves calendar one day past alarm time plus one minute. The Ekadashi lookup and the
            // screen opened on tap then use the next day, not the alarm's day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (notificationType.equals("tomorrow_and_after")) {
            contentText += context.getString(R.string.notification_tomorrow_and_after) + " ";
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (notificationType.equals("today_and_tomorrow")) {
            contentText += context.getString(R.string.notification_today_and_tomorrow) + " ";
        }

        // Id 1 and any id not listed add no name, which leaves only the prefix.
        switch (eventId) {
            case 0: // Zatmenie_Solnce
                contentText += context.getString(R.string.notification_settings_sol_zatmenie);
                break;
            case 1:
                break;
            case 2: // Zatmenie_Luna
                contentText += context.getString(R.string.notification_settings_lun_zatmenie);
                break;
            case 3: // Ekadashi
                SeriesTables st = new SeriesTables(context);
                VedicCalendar vedicCalendar = new VedicCalendar(context);
                vedicCalendar.init();

                // The index found for calendar's date picks the name out of ekadashiNames.
                int idx = AppUtils.getEkadashiIndex(context, vedicCalendar, calendar, st);
                String ekadashiName = (String) vedicCalendar.ekadashiNames.get(idx);
                contentText += ekadashiName;

                break;
            case 4: // Polnolunie
                contentText += context.getString(R.string.notification_settings_polnolunie);
                break;
            case 5: // Novolunie
                contentText += context.getString(R.string.notification_settings_novolunie);
                break;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Norridor_reminder");
        NotificationManager buildNotify = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        AppUtils.initNotificationChannels(context, buildNotify);

        Intent in_start = new Intent(context, MainActivity.class);
        in_start.putExtra("screen_start_time", calendar.getTimeInMillis());
        // The start time is both put in the extra and saved in AppSettings.
        AppSettings.setStartTimeMillis(calendar.getTimeInMillis());

        in_start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 1 and FLAG_UPDATE_CURRENT, each reminder overwrites the extras of the
        // previous pending intent, so tapping an older notification opens the latest date.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, in_start, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(null)
                .setContentText(contentText)
                .setChannelId("Norridor_reminder")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        logMessage(context, "!!! NOTIFY !!!");

        Notification notification = builder.build();

        // Because the id is fixed at 1, a new reminder replaces an earlier one still on screen
        // instead of adding to it.
        buildNotify.notify(1, notification);
    }

}
