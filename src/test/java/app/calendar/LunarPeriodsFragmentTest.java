/*
 * Robolectric test of the lunar day screen's periods list, checked against sunrises that
 * PanchangData computes independently for the stored place. The rows are taken from the adapter
 * inside the ListView's header wrapper, and the placeholder row is dropped. The test then checks
 * that the slots span one sunrise to the next, that they follow on from each other, and that the
 * row coloured apart from the plain text is exactly the slot holding the current moment.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.prefs.AppSettings;
import astro.PanchangData;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.PrayerTimeBuilder;
import paladin.com.mantra.ui.mainactivity.MainActivity;

/**
 * The periods tab of the lunar day screen: the day's good and bad slots from sunrise to the next
 * sunrise, the current one marked.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarPeriodsFragmentTest {

    private static Date sunrise(Calendar day) {
        // Uses the place and the UTC offset stored in the settings, with the offset taken at that
        // day's moment, so that it matches what the screen computes for the same day.
        return PanchangData.computeDayInfo(day, AppSettings.getCurrentLatitude(), AppSettings.getCurrentLongitude(),
                AppSettings.getOffsetHours(day.getTimeInMillis())).sunrise.getTime();
    }

    @Test
    public void listsTheSlotsFromSunriseToTheNextSunriseWithTheCurrentOneMarked() throws Exception {
        TestServer.start();
        MainActivity activity = Host.startMainActivity();
        CalendarMainFragment page = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        ListView list = page.getLunarCalendarFragment().getView().findViewById(R.id.listPeriods);
        // The ListView wraps its adapter for header views; the wrapped adapter's positions leave
        // the headers out.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        List<PrayerTimeBuilder.Slot> slots = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            PrayerTimeBuilder.Slot slot = (PrayerTimeBuilder.Slot) adapter.getItem(i);
            // The placeholder row that ends the list
            if (!slot.label.contains("x")) {
                slots.add(slot);
                rows.add(adapter.getView(i, null, list));
            }
        }
        // A full day must yield at least ten real slots.
        assertTrue(slots.size() >= 10);

        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        // One minute of tolerance on both ends allows for rounding between the screen's sunrise
        // and this one.
        assertEquals(sunrise(today).getTime(), slots.get(0).startTime.getTime(), 60000);
        assertEquals(sunrise(tomorrow).getTime(), slots.get(slots.size() - 1).endTime.getTime(), 60000);

        Date now = new Date();
        int plain = Color.parseColor("#2d3e54");
        for (int i = 0; i < slots.size(); i++) {
            PrayerTimeBuilder.Slot slot = slots.get(i);
            // In order, each slot from where the one before ends (seconds the division drops aside)
            if (i > 0) {
                assertEquals(slots.get(i - 1).endTime.getTime(), slot.startTime.getTime(), 5000);
            }
            // Both bounds are strict, so at an exact boundary no slot counts as current and every
            // row must show the plain colour.
            boolean current = now.after(slot.startTime) && now.before(slot.endTime);
            int colour = ((TextView) rows.get(i).findViewById(R.id.tvPeriod)).getCurrentTextColor();
            // The slot's label is the failure message. A row is marked exactly when its text
            // colour differs from plain #2d3e54.
            assertEquals(slot.label, current, colour != plain);
        }
    }
}
