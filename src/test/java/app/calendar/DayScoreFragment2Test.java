package app.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.moon.AppUtils;
import app.prefs.AppSettings;
import com.adapty.Adapty;
import paladin.com.mantra.Host;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.category.CategoryExpandableAdapter;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import pelnozo.LockedSectionsPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The month grid and the planner, started from MainActivity as a user reaches them. The place is
 * Moscow (UT+3, no daylight saving).
 */
@RunWith(RobolectricTestRunner.class)
public class DayScoreFragment2Test {

    private TimeZone defaultZone;
    private MainActivity activity;

    @Before
    public void setUp() {
        Adapty.resetTestState();
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        AppSettings.setCurrentLatitude(55.7558);
        AppSettings.setCurrentLongitude(37.6173);
        AppSettings.setCurrentTimeZoneId("Europe/Moscow");
        activity = Host.startMainActivity();
    }

    @After
    public void tearDown() {
        Adapty.resetTestState();
        TimeZone.setDefault(defaultZone);
    }

    /**
     * August 2024 in Moscow: ekadashi on the 16th and the 29th, full moon on the 19th (published
     * Vaishnava calendars for Moscow). A tap on the 16th and on "go to lunar info" opens that day
     * on the lunar day screen.
     */
    @Test
    public void monthGridMarksEventsAndOpensTheDay() {
        click(activity.findViewById(R.id.ivToolbarCalendar));
        CalendarMainFragment page = pages().getCalendarPage();
        assertEquals(1, page.getDisplayedChild());

        Calendar august = Calendar.getInstance();
        august.clear();
        august.set(2024, Calendar.AUGUST, 10, 12, 0);
        // While the current month loads, a move to another month starts no load of its own
        idleUntil(() -> !AppSettings.isCalendarMonthChanging());
        activity.jumpToSpecificMonth(august);
        View grid = page.getCalendarFragment().getView();
        idleUntil(() -> !labels(dayView(grid, 16)).isEmpty());

        String ekadashi = activity.getString(R.string.ekadashi);
        String fullMoon = activity.getString(R.string.polnolunie);
        for (int day = 1; day <= 31; day++) {
            List<String> labels = labels(dayView(grid, day));
            assertEquals("ekadashi on " + day, day == 16 || day == 29, labels.contains(ekadashi));
            assertEquals("full moon on " + day, day == 19, labels.contains(fullMoon));
        }
        assertTrue(colors(dayView(grid, 16)).contains(NavamsaApplication.ekadashiDayColor));
        assertTrue(colors(dayView(grid, 19)).contains(NavamsaApplication.fullMoonDayColor));

        click(dayView(grid, 16));
        click(grid.findViewById(R.id.ivGotoLunarInfo));
        assertEquals(0, page.getDisplayedChild());
        Calendar shown = page.getLunarCalendarFragment().getSelectedDate();
        assertEquals(2024, shown.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, shown.get(Calendar.MONTH));
        assertEquals(16, shown.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The planner opens on its categories, with the category help one tap away. In a group, the
     * children past its free ones are locked and their lock opens the paywall, and each group's
     * children show that group's stars; the first activity shows its score on every scored day of
     * the month, and a tap on a day shows the day's score in the bottom panel.
     */
    @Test
    public void plannerCategoryShowsDayScores() {
        ViewGroup tabs = activity.findViewById(R.id.bottomTabs);
        click(tabs.getChildAt(1));
        CalendarMainFragment page = pages().getPlannerPage();
        assertEquals(2, page.getDisplayedChild());
        click(activity.findViewById(R.id.ivToolbarInfo));
        assertEquals(3, page.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(2, page.getDisplayedChild());

        RecyclerView list = page.getCategoryFragment().getView().findViewById(R.id.recyclerView);
        // Row 0 is the hidden standard calendar; row 1 the business group (three free children
        // of five), rows 2 to 6 its children
        assertEquals(View.GONE, list.getChildAt(0).getVisibility());
        click(list.getChildAt(1).findViewById(R.id.container));
        assertFalse(list.getChildAt(4).findViewById(R.id.imageLockContainerAudioRow).isShown());
        assertTrue(list.getChildAt(5).findViewById(R.id.imageLockContainerAudioRow).isShown());
        click(list.getChildAt(5).findViewById(R.id.imageLockTop));
        assertEquals(Collections.singletonList("gp_mntr_plst"), Adapty.getShownPaywalls());
        // Each group's children show that group's stars: here the beauty group's first child
        CategoryExpandableAdapter.CategoryChild beauty =
                (CategoryExpandableAdapter.CategoryChild) activity.getExpandDataProvider().getChildItem(2, 0);
        assertEquals(R.drawable.stars_gr2_ch0_l, AppUtils.getThemedResource(activity, beauty.getLeftStarsKey()));

        click(list.getChildAt(2).findViewById(R.id.layoutContent));
        assertEquals(1, page.getDisplayedChild());
        assertTrue(AppSettings.getCallbackValue() > 0);

        View grid = page.getCalendarFragment().getView();
        ScoreDataManager manager = new ScoreDataManager(activity, page.getCalendarFragment().getUserCache());
        ArrayList<ScoreDataManager.DayScoreEntry> entries = manager.loadEntries(Calendar.getInstance(), false,
                AppSettings.getCallbackValue(), AppSettings.getCallbackValueSafe());
        idleUntil(() -> scoresShown(grid, entries));
        for (ScoreDataManager.DayScoreEntry entry : entries) {
            int day = entry.date.get(Calendar.DAY_OF_MONTH);
            assertEquals("day " + day, expectedColors(entry), colors(dayView(grid, day)));
        }

        ScoreDataManager.DayScoreEntry first = entries.get(0);
        click(dayView(grid, 1));
        TextView value = grid.findViewById(R.id.tvDayScoreValue);
        assertTrue(value.isShown());
        assertTrue(value.getText().toString().startsWith("(" + first.score + " "));
    }

    // ---- helpers ----

    private LockedSectionsPagerAdapter pages() {
        return (LockedSectionsPagerAdapter) ((ViewPager2) activity.findViewById(R.id.mainPager)).getAdapter();
    }

    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the month loads run on their pool threads, and their results post back, up to 30 s.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * The day's cell in the month the grid shows (the calendar's current month).
     */
    private static TextView dayView(View grid, int day) {
        MaterialCalendarView calendar = grid.findViewById(R.id.calendarView);
        CalendarDay wanted = CalendarDay.from(calendar.getCurrentDate().getYear(),
                calendar.getCurrentDate().getMonth(), day);
        ViewGroup pager = grid.findViewById(R.id.mcv_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup month = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < month.getChildCount(); j++) {
                View cell = month.getChildAt(j);
                if (cell.getVisibility() == View.VISIBLE && wanted.equals(dateOf(cell))) {
                    return (TextView) cell;
                }
            }
        }
        return null;
    }

    // The library keeps its day cell class to itself; its date getter is read as the calendar reads it
    private static Object dateOf(View cell) {
        try {
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return getDate.invoke(cell);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A day's cell shows its score type's colour; regular days have none.
     */
    private static List<Integer> expectedColors(ScoreDataManager.DayScoreEntry entry) {
        switch (entry.type) {
            case BEST:
                return Collections.singletonList(NavamsaApplication.bestDayColor);
            case GOOD:
                return Collections.singletonList(NavamsaApplication.goodDayColor);
            case BAD:
                return Collections.singletonList(NavamsaApplication.badDayColor);
            default:
                return Collections.emptyList();
        }
    }

    private static boolean scoresShown(View grid, List<ScoreDataManager.DayScoreEntry> entries) {
        for (ScoreDataManager.DayScoreEntry entry : entries) {
            if (!expectedColors(entry).equals(colors(dayView(grid, entry.date.get(Calendar.DAY_OF_MONTH))))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The texts the cell's spans write, as they draw them on a canvas.
     */
    private static List<String> labels(TextView cell) {
        List<String> texts = new ArrayList<>();
        draw(cell, new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * The colours of the circles the cell's spans draw behind the day number.
     */
    private static List<Integer> colors(TextView cell) {
        List<Integer> colors = new ArrayList<>();
        draw(cell, new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    private static void draw(TextView cell, Canvas canvas) {
        assertNotNull(cell);
        if (!(cell.getText() instanceof Spanned)) {
            return;
        }
        Spanned text = (Spanned) cell.getText();
        for (LineBackgroundSpan span : text.getSpans(0, text.length(), LineBackgroundSpan.class)) {
            span.drawBackground(canvas, new Paint(), 0, 40, 0, 30, 40, text, 0, text.length(), 0);
        }
    }
}
