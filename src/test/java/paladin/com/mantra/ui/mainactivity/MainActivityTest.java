/*
 * Checks MainActivity's first screen and how a tab switches pages, under Robolectric. It starts
 * the activity through Host, reads the bottom tab row and the ViewPager2, then compares the tab
 * titles, the pager position, which page fragment is really visible, and which icon each tab
 * draws. A tab tap only takes effect once the main looper is idled, so every check after the tap
 * depends on that step. The helpers find page fragments by their pager tag, test real on-screen
 * visibility, and read a tab's title or the resource id its icon was built from.
 */
package paladin.com.mantra.ui.mainactivity;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calendar.CalendarMainFragment;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import settings.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: MainActivity opens on the calendar page with the five bottom tabs, and a tab
 * shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheCalendarAndTheSettingsTabShowsSettings() {
        MainActivity activity = Host.startMainActivity();
        ViewGroup tabs = activity.findViewById(R.id.bottomTabs);
        ViewPager2 pager = activity.findViewById(R.id.mainPager);
        // The array's order is the order of the tab views, one title per tab, so the count check
        // below also fails if a tab is added or removed.
        int[] titles = {R.string.space_n_calendar, R.string.planner, R.string.space_n_mantres,
                R.string.affirmations, R.string.space_n_settings};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), title(tabs, i));
        }
        assertEquals(0, pager.getCurrentItem());
        Fragment calendar = page(activity, 0);
        assertTrue(calendar instanceof CalendarMainFragment);
        assertTrue(onScreen(calendar.getView()));
        assertEquals(R.drawable.ic_calendar_act, icon(tabs, 0));

        // Child 4 is the last tab, the settings one; the click only queues work, and idle() runs
        // the page change and the new page's view creation before the asserts read them.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, pager.getCurrentItem());
        Fragment settings = page(activity, 4);
        assertTrue(settings instanceof SettingsFragment);
        assertTrue(onScreen(settings.getView()));
        assertFalse(onScreen(calendar.getView()));
        assertEquals(activity.getString(R.string.settings),
                ((TextView) activity.findViewById(R.id.tvSettingsTitle)).getText().toString());
        assertEquals(R.drawable.ic_settings_act, icon(tabs, 4));
        assertEquals(R.drawable.ic_calendar, icon(tabs, 0));
    }

    // ViewPager2's FragmentStateAdapter tags each page's fragment "f" + its position.
    private static Fragment page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * A view counts as on screen only if it exists, it and all its ancestors are visible, and some
     * part of it lies inside the window; a page scrolled out of the pager fails the last check
     * even though its view still exists.
     */
    private static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String title(ViewGroup tabs, int i) {
        return ((TextView) tabs.getChildAt(i).findViewById(R.id.tabTitle)).getText().toString();
    }

    private static int icon(ViewGroup tabs, int i) {
        ImageView icon = tabs.getChildAt(i).findViewById(R.id.tabIcon);
        // Robolectric's shadow records which resource a drawable was created from, so the active
        // and inactive icons are compared by resource id, not by pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
