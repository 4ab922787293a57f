/*
 * Drives the planner page's Panchanga calculator through MainActivity with Adapty's test state
 * deciding the purchase. setUp pins the default zone and the stored place to Moscow before the
 * activity starts, and tearDown undoes the zone and the Adapty state, so that no later test
 * inherits them. The helpers click and idle the looper, set the date pickers in the order their
 * listener needs, find a day cell in the week view by reflection, and compute the expected tithi
 * and nakshatra with VedicCalendar at 10:30.
 */
package app.calendar.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.adapty.Adapty;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import app.calendar.CalendarMainFragment;
import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import pelnozo.LockedSectionsPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Panchanga calculator on the planner page, behind its purchase, started from MainActivity.
 * The place is Moscow (UT+3, no daylight saving).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationMainFragmentTest {

    private TimeZone defaultZone;
    private MainActivity activity;
    private CalendarMainFragment page;

    @Before
    public void setUp() {
        Adapty.resetTestState();
        // Saved because TimeZone.setDefault is JVM-wide and would otherwise leak into later tests.
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        AppSettings.setCurrentLatitude(55.7558);
        AppSettings.setCurrentLongitude(37.6173);
        AppSettings.setCurrentTimeZoneId("Europe/Moscow");
        // The place is set before the activity starts so that it computes from Moscow from the
        // first frame.
        activity = Host.startMainActivity();
        ViewGroup tabs = activity.findViewById(R.id.bottomTabs);
        click(tabs.getChildAt(1));
        // Taken from the pager's adapter rather than by fragment tag, and only after the planner
        // tab has been clicked.
        page = ((LockedSectionsPagerAdapter) ((ViewPager2) activity.findViewById(R.id.mainPager)).getAdapter())
                .getPlannerPage();
    }

    @After
    public void tearDown() {
        Adapty.resetTestState();
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Without the panchanga purchase the calculator button shows the buy page, and its button
     * fails at the store and leaves the calculator locked.
     */
    @Test
    public void withoutPurchaseTheBuyPageShows() {
        click(activity.findViewById(R.id.ivToolbarCalculation));
        // Child 5 of the planner page is the buy page; child 4 is the calculator.
        assertEquals(5, page.getDisplayedChild());

        click(activity.findViewById(R.id.fbPanchanga));
        // The store call fails in the test state, so the page and the purchase flag stay as they
        // were.
        assertEquals(5, page.getDisplayedChild());
        assertFalse(AppSettings.isBuyCalculationEnabled());
        // A second try must still land on the buy page, so the failure leaves no unlocked state
        // behind.
        click(activity.findViewById(R.id.ivToolbarCalculation));
        assertEquals(5, page.getDisplayedChild());
    }

    /**
     * Bought through the store, the calculator shows the tithi and nakshatra VedicCalendar gives
     * for the day picked on the pickers and the time on the seek bar; another day changes them.
     */
    @Test
    public void purchasedCalculatorShowsTheChosenDay() {
        // Must precede the clicks: the purchase button reads the test paid flag when pressed.
        Adapty.setTestPaid(true);
        click(activity.findViewById(R.id.ivToolbarCalculation));
        click(activity.findViewById(R.id.fbPanchanga));
        assertEquals(4, page.getDisplayedChild());

        View data = page.getCalculationFragment().getView().findViewById(R.id.containerCalculation);
        SeekBar seekBar = data.findViewById(R.id.dsbTimeSeekBar);
        // 10:30 on the seek bar
        seekBar.setProgress(10 * 12 + 6);
        shadowOf(Looper.getMainLooper()).idle();

        // The pickers take months from 1, so 8 is August, while expected() takes Calendar's
        // zero-based month.
        pickDay(2024, 8, 20);
        String tithi = text(data, R.id.txtTithiValue);
        String nakshatra = text(data, R.id.txtNakshatraValue);
        VedicCalendar expected = expected(2024, Calendar.AUGUST, 20);
        assertEquals(expected.getCurrentTithi().text, tithi);
        assertEquals(expected.getCurrentNakshatra().text, nakshatra);

        pickDay(2024, 8, 25);
        expected = expected(2024, Calendar.AUGUST, 25);
        assertEquals(expected.getCurrentTithi().text, text(data, R.id.txtTithiValue));
        assertEquals(expected.getCurrentNakshatra().text, text(data, R.id.txtNakshatraValue));
        // The 20th and the 25th must differ in both values, or the check above would pass even if
        // the screen ignored the date.
        assertNotEquals(tithi, text(data, R.id.txtTithiValue));
        assertNotEquals(nakshatra, text(data, R.id.txtNakshatraValue));
        // Sunday the 25th stays on the week shown, Monday the 19th to Sunday the 25th.
        MaterialCalendarView week = data.findViewById(R.id.calendarView);
        // The week starts on Monday: 25 August 2024 is a Sunday, so its week begins on the 19th.
        assertEquals(CalendarDay.from(2024, Calendar.AUGUST, 19), week.getCurrentDate());

        // Saturday 1 February 2025, then the 31st of January on its week: the pickers follow.
        pickDay(2025, 2, 1);
        // 1 February 2025 is a Saturday whose week runs from Monday 27 January, so the 31st is a
        // cell on the same week.
        click(dayOnWeek(week, CalendarDay.from(2025, Calendar.JANUARY, 31)));
        View pickers = page.getCalculationFragment().getView().findViewById(R.id.containerSelectDate);
        // Month 1 is January in the pickers' 1-based numbering.
        assertEquals(1, ((NumberPicker) pickers.findViewById(R.id.numberPickerDateMonth)).getValue());
        assertEquals(31, ((NumberPicker) pickers.findViewById(R.id.numberPickerDateDay)).getValue());
    }

    // ---- helpers ----

    /**
     * Opens the date pickers from the toolbar, turns them to the day and confirms it.
     */
    private void pickDay(int year, int month, int day) {
        click(activity.findViewById(R.id.ivToolbarCalendar));
        View pickers = page.getCalculationFragment().getView().findViewById(R.id.containerSelectDate);
        assertTrue(pickers.isShown());
        ((NumberPicker) pickers.findViewById(R.id.numberPickerDateYear)).setValue(year);
        NumberPicker monthPicker = pickers.findViewById(R.id.numberPickerDateMonth);
        // setValue does not notify the picker's listeners, so the end of a scroll is delivered by
        // hand below.
        monthPicker.setValue(month);
        // The user's scroll ends, and the day picker takes the month's length.
        ((NumberPicker.OnScrollListener) ReflectionHelpers.getField(monthPicker, "mOnScrollListener"))
                .onScrollStateChange(monthPicker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        ((NumberPicker) pickers.findViewById(R.id.numberPickerDateDay)).setValue(day);
        // Confirming swaps the pickers for the calculation view, which the next assertion checks.
        click(pickers.findViewById(R.id.textSelectDate));
        assertTrue(page.getCalculationFragment().getView().findViewById(R.id.containerCalculation).isShown());
    }

    /**
     * Depth-first search for the CheckedTextView whose reflective getDate() equals the day;
     * returns null if none is found, which click() then rejects.
     */
    private static View dayOnWeek(ViewGroup root, CalendarDay day) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof CheckedTextView && day.equals(ReflectionHelpers.callInstanceMethod(child, "getDate"))) {
                return child;
            }
            View found = child instanceof ViewGroup ? dayOnWeek((ViewGroup) child, day) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static VedicCalendar expected(int year, int month, int day) {
        Calendar moment = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0 and only 10:30 on the day
        // is set, in the default zone.
        moment.clear();
        moment.set(year, month, day, 10, 30);
        VedicCalendar vedic = new VedicCalendar(org.robolectric.RuntimeEnvironment.getApplication());
        vedic.init();
        vedic.update(moment, true);
        return vedic;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        assertNotNull(view);
        // performClick returns true only when a click listener handled the click, so a view with
        // no listener fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
