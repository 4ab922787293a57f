/*
 * Checks ScoreDataManager's category scores for one fixed Saturday against VedicCalendar's day
 * rating. Without an eclipse, a group's score is twice the rating, or one less when the group's
 * favoured weekdays miss the day, and the entry gets an HH:MM-HH:MM window. With the eclipse
 * argument set to 0, every category drops to a bad score of at most 2 and its period is empty.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.moon.AppUtils;
import paladin.com.mantra.ui.VedicCalendar;

/**
 * The rating of a day for the planner categories that the activities tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreDataManagerTest {

    @Test
    public void theDayRatingGivesTheScoreLessOnOtherWeekdaysAndAnEclipseSpoilsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Saturday 10 August 2024, a day of the bright half (tithi 6), no ekadashi
        Calendar day = Calendar.getInstance();
        // Noon, so that time zone shifts near midnight cannot move the moment onto another day.
        day.set(2024, Calendar.AUGUST, 10, 12, 0, 0);
        // A clone is passed, so any change getDayRating makes to its argument cannot move `day`
        // for the scoring below.
        int rating = new VedicCalendar(context).getDayRating((Calendar) day.clone());
        assertEquals(5, rating);

        ScoreDataManager manager = new ScoreDataManager(context, AppUtils.getCategoryMap(context));
        manager.calculateScores(day, -1);
        // Group 8 has no favoured weekdays, group 7 favours Saturday, group 2 Wednesday and Thursday
        ScoreDataManager.DayScoreEntry free = manager.buildEntry(8, 1, false);
        // With a rating of 5 this is 10, which the manager types as BEST.
        assertEquals(2 * rating, free.score);
        assertEquals(DayScoreFragment2.DayScoreType.BEST, free.type);
        assertTrue(free.period, free.period.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertEquals(2 * rating, manager.buildEntry(7, 1, false).score);
        // 2 × 5 − 1 = 9: Saturday is not one of this group's weekdays, so it loses a point.
        assertEquals(2 * rating - 1, manager.buildEntry(2, 1, false).score);

        // A solar eclipse on the same day leaves every category bad, with no time window
        manager.calculateScores(day, 0);
        for (int[] index : AppUtils.categoryIndexes) {
            ScoreDataManager.DayScoreEntry entry = manager.buildEntry(index[0], index[1], false);
            assertTrue(entry.score <= 2);
            assertEquals(DayScoreFragment2.DayScoreType.BAD, entry.type);
            assertEquals("", entry.period);
        }
    }
}
