package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.lunar.LunarCalendar;
import app.moon.AppUtils;
import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;

/**
 * The lunar day screen of the calendar page, as the app starts on it: the date title, the Moon's
 * sign, the next day, the tithi of the description tab and sharing the day.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarFragmentTest {

    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Host.startMainActivity();
        CalendarMainFragment page = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        screen = page.getLunarCalendarFragment().getView();
    }

    private String title(Calendar date) {
        String[] months = activity.getResources().getStringArray(R.array.lunar_short_month_names);
        String[] days = activity.getResources().getStringArray(R.array.lunar_short_weekday_names);
        return date.get(Calendar.DAY_OF_MONTH) + " " + months[date.get(Calendar.MONTH)] + ", "
                + days[date.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayWithItsMoonSignAndTithiThenMovesToTheNextDay() {
        Calendar now = Calendar.getInstance();
        assertEquals(title(now), text(R.id.lunarCalendarDayName));

        LunarCalendar.LunarDay moon = new LunarCalendar(now, now, AppSettings.getOffsetHours(now.getTimeInMillis()),
                "55N45", "37E37", activity).calculate(LunarCalendar.MOON, false, null);
        assertEquals(AppUtils.getZodiacDescription(activity, moon.getNumber(), false).getTitle(),
                activity.getSupportActionBar().getSubtitle().toString());

        // The description tab names a tithi the day passes through, from midnight to its end
        Set<String> tithis = new HashSet<>();
        VedicCalendar vedic = new VedicCalendar(activity);
        Calendar moment = Calendar.getInstance();
        for (int hour = 0; hour <= 24; hour += 2) {
            moment.set(Calendar.HOUR_OF_DAY, Math.min(hour, 23));
            moment.set(Calendar.MINUTE, hour == 24 ? 59 : 0);
            vedic.init();
            vedic.update(moment, false);
            tithis.add(AppUtils.getTithiDescription(activity, vedic.getCurrentTithi().getNumber(), false).getTitle());
        }
        assertTrue(text(R.id.tvTithiNumberTitle1) + " not in " + tithis, tithis.contains(text(R.id.tvTithiNumberTitle1)));
        if (screen.findViewById(R.id.tvTithiNumberTitle2).getVisibility() == View.VISIBLE) {
            assertTrue(tithis.contains(text(R.id.tvTithiNumberTitle2)));
        }

        screen.findViewById(R.id.rlNextDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(title(tomorrow), text(R.id.lunarCalendarDayName));
    }

    @Test
    public void sharingSendsTheDayAsAnImage() {
        screen.findViewById(R.id.btShareOther).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        assertEquals(activity.getPackageName() + ".fileprovider", image.getAuthority());
    }
}
