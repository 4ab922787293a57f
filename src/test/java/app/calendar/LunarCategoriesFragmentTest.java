/*
 * Robolectric test of the lunar day screen's activities list. rows() turns the adapter's entries
 * into checked rows: it skips the entry with no period and asserts that each row's date, name and
 * rating text match its entry. The test steps ahead day by day until the sequence of rating types
 * changes. It then taps the first, unlocked category and checks that the main pager, the stored
 * callback value and the planner page's displayed child all moved to that category.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.moon.AppUtils;
import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.mainactivity.MainActivity;

/**
 * The activities tab of the lunar day screen: one rated row per planner category for the shown
 * day, and a tap that opens the category in the planner.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCategoriesFragmentTest {

    private MainActivity activity;
    private View screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Host.startMainActivity();
        CalendarMainFragment page = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        screen = page.getLunarCalendarFragment().getView();
        list = screen.findViewById(R.id.listCategories);
    }

    // The shown rows (the empty entry that ends the list left out), each checked against its view
    private List<ScoreDataManager.DayScoreEntry> rows(Calendar day) {
        ListAdapter adapter = list.getAdapter();
        List<ScoreDataManager.DayScoreEntry> rows = new ArrayList<>();
        // Reads the adapter directly rather than the ListView's children, so rows that are off
        // screen are checked as well.
        for (int i = 0; i < adapter.getCount(); i++) {
            ScoreDataManager.DayScoreEntry entry = (ScoreDataManager.DayScoreEntry) adapter.getItem(i);
            if (entry.period == null) {
                continue;
            }
            // Compares only the day of the year, so an entry from the same day of another year
            // would also pass.
            assertEquals(day.get(Calendar.DAY_OF_YEAR), entry.date.get(Calendar.DAY_OF_YEAR));
            // A fresh view per entry (no convertView), so each row is bound from its own entry
            // alone.
            View row = adapter.getView(i, null, list);
            assertEquals(entry.name, ((TextView) row.findViewById(R.id.tvCategoryName)).getText().toString());
            String shown = ((TextView) row.findViewById(R.id.tvCategoryDescription)).getText().toString();
            // A locked entry always shows the subscription text whatever its type, and any type
            // other than BEST, GOOD or REGULAR expects the bad text.
            int expected = entry.locked ? R.string.lunar_get_subscription
                    : entry.type == DayScoreFragment2.DayScoreType.BEST ? R.string.lunar_score_best
                    : entry.type == DayScoreFragment2.DayScoreType.GOOD ? R.string.lunar_score_good
                    : entry.type == DayScoreFragment2.DayScoreType.REGULAR ? R.string.lunar_score_regular
                    : R.string.lunar_score_bad;
            assertEquals(activity.getString(expected), shown);
            rows.add(entry);
        }
        return rows;
    }

    private static List<DayScoreFragment2.DayScoreType> types(List<ScoreDataManager.DayScoreEntry> rows) {
        List<DayScoreFragment2.DayScoreType> types = new ArrayList<>();
        for (ScoreDataManager.DayScoreEntry row : rows) {
            types.add(row.type);
        }
        return types;
    }

    @Test
    public void listsTheCategoriesRatedForTheDayTheRatingsFollowTheDayAndATapOpensThePlanner() {
        Calendar day = Calendar.getInstance();
        List<ScoreDataManager.DayScoreEntry> today = rows(day);
        // Every category in AppUtils.categoryIndexes must get exactly one row for today.
        assertEquals(AppUtils.categoryIndexes.length, today.size());

        // Within two weeks the Moon passes through several nakshatras and the ratings change
        boolean changed = false;
        // Stops at the first changed day or after 14 steps; `day` advances with each click so that
        // rows() checks the dates against the day shown.
        for (int i = 0; i < 14 && !changed; i++) {
            screen.findViewById(R.id.rlNextDay).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            day.add(Calendar.DATE, 1);
            changed = !types(today).equals(types(rows(day)));
        }
        assertTrue(changed);

        // A free category opens in the planner's month grid
        ((ViewPager2) screen.findViewById(R.id.container)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ScoreDataManager.DayScoreEntry entry = (ScoreDataManager.DayScoreEntry) list.getAdapter().getItem(0);
        // A locked row would go to the subscription instead, so the first row has to be free for
        // the planner assertions.
        assertFalse(entry.locked);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivCategoryBgr).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.mainPager)).getCurrentItem());
        // The tapped category's first index is handed to the planner through the settings'
        // callback value.
        assertEquals(entry.indexes[0], AppSettings.getCallbackValue());
        CalendarMainFragment planner = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(1, planner.getDisplayedChild());
    }
}
