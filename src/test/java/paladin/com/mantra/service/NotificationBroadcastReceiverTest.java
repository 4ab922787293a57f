/*
 * Exercises the reminder path with only the ekadashi event and the day-before reminder at 19:30
 * switched on, as setUp arranges. AppUtils.updateNotifications schedules an alarm whose
 * PendingIntent targets NotificationBroadcastReceiver. The tests find that alarm through
 * ShadowAlarmManager and compare its trigger with a time computed independently from
 * VedicCalendar. They pass its saved intent straight to the receiver's onReceive. The boot test
 * cancels every alarm and sends BOOT_COMPLETED, and the tap test opens MainActivity with the
 * posted notification's content intent.
 */
package paladin.com.mantra.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.moon.AppUtils;
import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders: the ekadashi reminder for the day before at 19:30, set by updateNotifications,
 * delivered by NotificationBroadcastReceiver, set again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    private Application context;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every event except ekadashi, and every timing except the day before, is off, so exactly
        // one reminder alarm is expected.
        AppSettings.setNotifyEkadashi(true);
        AppSettings.setNotifyPolnolunie(false);
        AppSettings.setNotifyNovolunie(false);
        AppSettings.setNotifyZatmenie(false);
        AppSettings.setNotifyBeforeOneDay(true);
        AppSettings.setNotifySameDay(false);
        AppSettings.setNotifyBeforeOneDayTime("19:30");
    }

    /** The reminder alarms (those firing NotificationBroadcastReceiver) now set. */
    private List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // Alarms without a PendingIntent, and alarms for any other component, are skipped so
            // they cannot change the count.
            if (operation != null && NotificationBroadcastReceiver.class.getName().equals(
                    shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** 19:30 on the day before the first ekadashi whose reminder is still to come. */
    private long expectedReminderTime() {
        VedicCalendar calendar = new VedicCalendar(context);
        Calendar month = Calendar.getInstance();
        // Counting starts on the 1st of this month and covers this month and the next, so an
        // ekadashi whose reminder has already passed still leaves a later one to find.
        month.set(Calendar.DAY_OF_MONTH, 1);
        long best = Long.MAX_VALUE;
        for (int i = 0; i < 2; i++) {
            calendar.calculateEclipseAtDate(month);
            for (Object day : calendar.getEkadashiDates()) {
                Calendar reminder = ((CalendarDay) day).getCalendar();
                // Worked: an ekadashi on 19 April gives 18 April 19:30:00.000; seconds and
                // milliseconds are zeroed so the value can equal the alarm's trigger exactly.
                reminder.add(Calendar.DAY_OF_MONTH, -1);
                reminder.set(Calendar.HOUR_OF_DAY, 19);
                reminder.set(Calendar.MINUTE, 30);
                reminder.set(Calendar.SECOND, 0);
                reminder.set(Calendar.MILLISECOND, 0);
                // Only reminders still ahead of now count; with none in the two months the result
                // stays Long.MAX_VALUE and the test's comparison fails.
                if (reminder.getTimeInMillis() > System.currentTimeMillis()) {
                    best = Math.min(best, reminder.getTimeInMillis());
                }
            }
            month.add(Calendar.MONTH, 1);
        }
        return best;
    }

    private Intent firstReminderIntent() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        // Exactly one reminder alarm must be set, or the intent taken could belong to a different
        // one.
        assertEquals(1, alarms.size());
        return shadowOf(alarms.get(0).operation).getSavedIntent();
    }

    @Test
    public void updateNotificationsSetsTheEkadashiReminderForTheDayBefore() {
        AppUtils.updateNotifications(context, notificationManager);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(3, intent.getIntExtra("event_id", -1));
        assertEquals("tomorrow", intent.getStringExtra("reminder_type"));
        // The trigger must match the independent computation to the millisecond, and the intent
        // carries the same value in ALARM_TARGET_TIME.
        assertEquals(expectedReminderTime(), alarms.get(0).getTriggerAtMs());
        assertEquals(alarms.get(0).getTriggerAtMs(), intent.getLongExtra("android.intent.extra.ALARM_TARGET_TIME", -1));

        // Switched off, the reminder is cancelled.
        AppSettings.setNotifyEkadashi(false);
        AppUtils.updateNotifications(context, notificationManager);
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void lateReminderPostsNothing() {
        AppUtils.updateNotifications(context, notificationManager);
        Intent intent = firstReminderIntent();
        // A target 2 minutes (120000 ms) in the past makes the delivery late; the receiver must
        // then post nothing, neither under id 1, where an on-time reminder goes, nor under any
        // other id.
        intent.putExtra("android.intent.extra.ALARM_TARGET_TIME", System.currentTimeMillis() - 2 * 60 * 1000L);

        new NotificationBroadcastReceiver().onReceive(context, intent);

        assertNull(shadowOf(notificationManager).getNotification(1));
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSetsTheRemindersAgain() {
        AppUtils.updateNotifications(context, notificationManager);
        long trigger = reminderAlarms().get(0).getTriggerAtMs();
        // A reboot drops every alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertTrue(reminderAlarms().isEmpty());

        // Goes to receivers registered for BOOT_COMPLETED once the main looper runs on the next
        // line.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        // The rebuilt alarm must fire at the same moment, and the boot must only reschedule, never
        // post.
        assertEquals(trigger, alarms.get(0).getTriggerAtMs());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    private static String dayShown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.lunarCalendarDayName)).getText().toString();
    }

    private static String dayOf(Calendar day) {
        // English month names keep the comparison independent of the JVM locale; 5 April 2024
        // gives "5 April".
        return new SimpleDateFormat("d MMMM", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void tappedReminderOpensTheLunarDayOfTheEkadashiOnce() {
        AppUtils.updateNotifications(context, notificationManager);
        Intent alarm = firstReminderIntent();
        // Delivered on time, the receiver posts notification id 1, read on the next line.
        new NotificationBroadcastReceiver().onReceive(context, alarm);
        Notification notification = shadowOf(notificationManager).getNotification(1);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Calendar ekadashi = Calendar.getInstance();
        ekadashi.setTimeInMillis(alarm.getLongExtra("android.intent.extra.ALARM_TARGET_TIME", -1));
        // The alarm fires the day before, so one day after its target time is the ekadashi whose
        // name the text must contain.
        ekadashi.add(Calendar.DAY_OF_MONTH, 1);
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, text.contains(AppUtils.getEkadashiName(context, ekadashi)));

        Host.bindServices();
        // Opened with the tapped intent, MainActivity must show the ekadashi's day, whose label
        // begins with the dayOf text and a comma.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dayShown(opened), dayShown(opened).startsWith(dayOf(ekadashi) + ","));

        // Started later from the launcher, the app shows today again.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dayShown(later), dayShown(later).startsWith(dayOf(Calendar.getInstance()) + ","));
    }
}
