/*
 * Robolectric tests of the lunar day screen, the first page of the main pager, on an activity
 * started against the test server. Each test reads the screen's views, drives them by clicks, and
 * idles the main looper so that posted work lands before it asserts. The tithi assertions rebuild
 * the expected values with VedicCalendar and AppUtils and compare them with the shown text. The
 * eclipse test must first wait for the pool of background tasks, because the screen reads tithis
 * that the month grid writes into the settings.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.moon.AppUtils;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;

/**
 * The lunar day screen of the calendar page, as the app starts on it: the date title, the next
 * day, the tithi of the description tab, the top bar's mark of the day's event and sharing the day.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarFragmentTest {

    private MainActivity activity;
    private LunarCalendarFragment lunar;
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Host.startMainActivity();
        // The tag "f0" picks the calendar page, the first one the main pager holds; the planner
        // page is found as "f1" elsewhere.
        CalendarMainFragment page = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        lunar = page.getLunarCalendarFragment();
        screen = lunar.getView();
    }

    /**
     * Lets the month grid's background calculation end: it stores each day's tithi in the
     * settings as it goes, where the lunar day screen reads the tithi of the date it shows.
     */
    private static void awaitCalculations() throws InterruptedException {
        // Polls at most 600 times with 100 ms sleeps, so about a minute. If the pool is still busy
        // at that point, it returns without failing.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600; i++) {
            // Idling each round lets finished tasks post their results, which may queue more
            // tasks, so the pool is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private String title(Calendar date) {
        String[] months = activity.getResources().getStringArray(R.array.lunar_short_month_names);
        String[] days = activity.getResources().getStringArray(R.array.lunar_short_weekday_names);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes a
        // Sunday-first array; e.g. Friday 14 March gives "14 " + months[2] + ", " + days[5].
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

        // The description tab names a tithi the day passes through, from midnight to its end
        Set<String> tithis = new HashSet<>();
        VedicCalendar vedic = new VedicCalendar(activity);
        Calendar moment = Calendar.getInstance();
        // Samples 00:00, 02:00 … 22:00 and then 23:59, 13 moments in all, so that any tithi in
        // force during the day is collected.
        for (int hour = 0; hour <= 24; hour += 2) {
            // The 24 is clamped to 23 and its minute set to 59, because a lenient Calendar would
            // roll hour 24 into the next day.
            moment.set(Calendar.HOUR_OF_DAY, Math.min(hour, 23));
            moment.set(Calendar.MINUTE, hour == 24 ? 59 : 0);
            // init() before each update keeps one moment's state from leaking into the next.
            vedic.init();
            vedic.update(moment, false);
            tithis.add(AppUtils.getTithiDescription(activity, vedic.getCurrentTithi().getNumber(), false).getTitle());
        }
        assertTrue(text(R.id.tvTithiNumberTitle1) + " not in " + tithis, tithis.contains(text(R.id.tvTithiNumberTitle1)));
        // The second title is checked only when it is visible, that is when the screen shows a
        // second tithi for the day.
        if (screen.findViewById(R.id.tvTithiNumberTitle2).getVisibility() == View.VISIBLE) {
            assertTrue(tithis.contains(text(R.id.tvTithiNumberTitle2)));
        }

        screen.findViewById(R.id.rlNextDay).performClick();
        // The click's update is posted, so the title is read only after the looper has run it.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(title(tomorrow), text(R.id.lunarCalendarDayName));
    }

    /**
     * Leaving the app as soon as it has started: the premium button's delayed fly-in finds the
     * lunar day screen gone and does nothing.
     */
    @Test
    public void leavingRightAfterTheStartEndsQuietly() {
        // A separate activity from the one setUp started, so that it can be torn down while its
        // start-up posts are still pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Advancing the clock a second runs the delayed posts against the destroyed screen; the
        // test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sharingSendsTheDayAsAnImage() {
        screen.findViewById(R.id.btShareOther).performClick();
        // One second of looper time lets the delayed work the share click posts finish before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent; the image travels as a content Uri under the
        // app's own provider authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        assertEquals(activity.getPackageName() + ".fileprovider", image.getAuthority());
    }

    /**
     * 14 March 2025, a lunar eclipse (Moscow): the shared image names the day's own lunar day, 15
     * or 16 (the Moon 180 degrees from the Sun at 09:55), and the top bar's mark of the eclipse
     * shows on the calendar page only.
     */
    @Test
    public void anEclipseDaySharesItsOwnLunarDayAndItsMarkStaysOnTheCalendarPage() throws Exception {
        // Must come first: the tithis the screen reads for a jumped-to date are stored by the
        // month grid's calculation.
        awaitCalculations();
        Calendar eclipse = Calendar.getInstance();
        // Only the date is set; the time of day stays the current one.
        eclipse.set(2025, Calendar.MARCH, 14);
        activity.jumpToLunarDate(eclipse);
        shadowOf(Looper.getMainLooper()).idle();
        // Inflated with no parent, so onShareScreenClicked fills a detached copy of the share
        // layout and the test reads it directly.
        View shared = activity.getLayoutInflater().inflate(R.layout.moon_share_screen, null);
        lunar.onShareScreenClicked(shared);
        String lunarDay = ((TextView) shared.findViewById(R.id.tvLunarDayTitle)).getText().toString();
        assertTrue(lunarDay, lunarDay.equals(AppUtils.getLunarDayDescription(activity, 15, true).getTitle())
                || lunarDay.equals(AppUtils.getLunarDayDescription(activity, 16, true).getTitle()));

        View mark = activity.findViewById(R.id.ivToolbarEvent);
        assertEquals(View.VISIBLE, mark.getVisibility());
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mark.getVisibility());
        assertNull(activity.getSupportActionBar().getSubtitle());
    }
}
