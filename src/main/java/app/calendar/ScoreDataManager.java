/*
 * Turns the VedicCalendar's day rating into scores for the planner's categories. calculateScores
 * fixes one day: it stores the day's rating, tithi, event and best daytime period in fields.
 * buildEntry then reads those fields for each category, so calculateScores must run first and
 * again whenever the day changes. loadEntries scores every day of a month the same way, then puts
 * the single-day fields back, so buildEntry still answers for the day last given. Every entry is
 * made in newEntry, where scoreFor, typeFor and descriptionFor turn the fields into the entry's
 * score, type and text.
 */
package app.calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.PrayerTimeBuilder;
import paladin.com.mantra.ui.VedicCalendar;

/**
 * Rates days for the planner categories. The base is VedicCalendar.getDayRating (1..5, from the
 * tithi and nakshatra of the day), doubled to a score out of 10. A category whose group has
 * favoured weekdays loses one point on the other weekdays; ekadashi (tithi 11 and 26) and the new
 * moon (tithi 30) lose two points, and an eclipse day (event 0 or 2) scores at most 2. The score
 * then gives the type: 9..10 BEST, 7..8 GOOD, 5..6 REGULAR, below 5 BAD.
 */
public class ScoreDataManager {

    /**
     * One rated day for one category. indexes holds the group id and the child id, as the
     * category data provider finds them; period is "HH:mm-HH:mm", "" when there is none, and
     * null only for the empty entry that ends a list.
     */
    public static class DayScoreEntry {
        public boolean locked;
        public int[] indexes = new int[2];
        public String period;
        public String name;
        public String description;
        public int score;
        public DayScoreFragment2.DayScoreType type;
        /**
         * Holds its own copy, made in newEntry. loadEntries moves one calendar through the whole
         * month, and shared calendars would leave every entry on the day after the month's end.
         */
        public Calendar date;
    }

    /**
     * Favoured weekdays (Calendar.DAY_OF_WEEK) by category group id: business and learning on
     * Mercury's and Jupiter's days, beauty and relationships on the Moon's and Venus's, home and
     * garden on the Moon's and Saturn's, health on the Sun's and Jupiter's, children on Jupiter's
     * and the Moon's. Groups not listed have none.
     */
    private static final int[][] FAVOURED_WEEKDAYS = {
            {2, Calendar.WEDNESDAY, Calendar.THURSDAY},
            {3, Calendar.MONDAY, Calendar.FRIDAY},
            {4, Calendar.WEDNESDAY, Calendar.THURSDAY},
            {5, Calendar.MONDAY, Calendar.SATURDAY},
            {6, Calendar.SUNDAY, Calendar.THURSDAY},
            {7, Calendar.MONDAY, Calendar.SATURDAY},
            {9, Calendar.MONDAY, Calendar.FRIDAY},
            {10, Calendar.MONDAY, Calendar.THURSDAY}
    };

    private final Context context;
    /**
     * Has the shape loadUserCache builds (group id -> child id -> category data) and is only read,
     * through AppUtils.getAnalyticsData.
     */
    private final Map categoryMap;
    /**
     * Created once and reused by rateDay and findBestPeriod, so its state is always that of the
     * last date rated.
     */
    private final VedicCalendar vedicCalendar;

    // Results of the last calculateScores call
    private Calendar day;
    private int dayRating;
    private int dayTithi;
    /**
     * -1 means no event; only 0 and 2 change a score, through the cap in scoreFor.
     */
    private int dayEvent = -1;
    /**
     * Holds "" until the first calculateScores call, and again for a day without a good daytime
     * slot.
     */
    private String bestPeriod = "";

    public ScoreDataManager(Context context, Map categoryMap) {
        this.context = context;
        this.categoryMap = categoryMap;
        this.vedicCalendar = new VedicCalendar(context);
    }

    /**
     * Rates the given day (at noon) and finds its best daytime period. event is the day's
     * special event as VedicCalendar stores it (-1 for none). The entries are then built with
     * buildEntry.
     */
    public void calculateScores(Calendar calendar, int event) {
        // A noon copy leaves the caller's calendar untouched and takes the rating at midday,
        // whatever time the caller's calendar holds.
        day = noonOf(calendar);
        rateDay(day);
        dayEvent = event;
        bestPeriod = findBestPeriod(day);
    }

    /**
     * The entry of one category for the day of the last calculateScores call, or null when the
     * category is not in the data map.
     */
    public DayScoreEntry buildEntry(int groupId, int childId, boolean locked) {
        // The lookup comes first but the result is used only if calculateScores has run. A missing
        // day and an unknown category both give null.
        Map data = AppUtils.getAnalyticsData(categoryMap, groupId, childId);
        if (day == null || data.isEmpty()) {
            return null;
        }
        DayScoreEntry entry = newEntry(day, groupId, childId, (String) data.get("name"));
        entry.locked = locked;
        // The period depends only on the day, so every non-BAD category shows the same slot.
        // Example: rating 4 gives 8, group 2 on a Monday 7, tithi 11 gives 5, REGULAR with the
        // period; with event 2 it is capped to 2, BAD, and the period is "".
        entry.period = entry.type == DayScoreFragment2.DayScoreType.BAD ? "" : bestPeriod;
        return entry;
    }

    /**
     * One entry per day of the month of the given date for one category. The month grid shows no
     * periods, so they are left empty; in simple mode the days also carry no label text.
     */
    public ArrayList loadEntries(Calendar month, boolean simpleMode, int groupId, int childId) {
        ArrayList entries = new ArrayList();
        Map data = AppUtils.getAnalyticsData(categoryMap, groupId, childId);
        // Starts at noon on the 1st; getActualMaximum gives the month's length, e.g. 29 entries
        // for February 2024.
        Calendar date = noonOf(month);
        date.set(Calendar.DAY_OF_MONTH, 1);
        int days = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keep the results of the last calculateScores call for buildEntry
        int savedRating = dayRating;
        int savedTithi = dayTithi;
        int savedEvent = dayEvent;
        for (int i = 0; i < days; i++) {
            rateDay(date);
            // Month days are scored without an event, so the eclipse cap never applies in the
            // grid.
            dayEvent = -1;
            DayScoreEntry entry = newEntry(date, groupId, childId, (String) data.get("name"));
            entry.period = "";
            if (simpleMode) {
                entry.description = "";
            }
            entries.add(entry);
            // The date moves only after newEntry has cloned it.
            date.add(Calendar.DATE, 1);
        }
        dayRating = savedRating;
        dayTithi = savedTithi;
        dayEvent = savedEvent;
        return entries;
    }

    private void rateDay(Calendar date) {
        // A copy goes in, so whatever getDayRating does to its argument cannot move the loop's
        // date in loadEntries.
        dayRating = vedicCalendar.getDayRating((Calendar) date.clone());
        // getDayRating leaves the day's tithi in the calendar
        dayTithi = vedicCalendar.getCurrentTithi().getNumber();
    }

    private DayScoreEntry newEntry(Calendar date, int groupId, int childId, String name) {
        DayScoreEntry entry = new DayScoreEntry();
        entry.date = (Calendar) date.clone();
        entry.indexes[0] = groupId;
        entry.indexes[1] = childId;
        entry.name = name;
        // The weekday comes from the date itself, so a month's entries each get their own weekday
        // check with the same group.
        entry.score = scoreFor(groupId, date.get(Calendar.DAY_OF_WEEK));
        entry.type = typeFor(entry.score);
        entry.description = context.getString(descriptionFor(entry.type));
        return entry;
    }

    private int scoreFor(int groupId, int weekday) {
        // A rating of 1..5 gives a base of 2..10.
        int score = dayRating * 2;
        for (int[] row : FAVOURED_WEEKDAYS) {
            // Each group has at most one row, so the weekday costs at most one point. Groups
            // without a row, such as 8, lose nothing.
            if (row[0] == groupId && row[1] != weekday && row[2] != weekday) {
                score -= 1;
            }
        }
        if (dayTithi == 11 || dayTithi == 26 || dayTithi == 30) {
            score -= 2;
        }
        if (dayEvent == 0 || dayEvent == 2) {
            // This is a cap, not a set value: a score already below 2 stays as it is.
            score = Math.min(score, 2);
        }
        // The floor of 1 catches the lowest case: rating 1 gives 2, minus 1 for the weekday and 2
        // for the tithi is -1, returned as 1.
        return Math.max(score, 1);
    }

    private static DayScoreFragment2.DayScoreType typeFor(int score) {
        if (score >= 9) {
            return DayScoreFragment2.DayScoreType.BEST;
        }
        if (score >= 7) {
            return DayScoreFragment2.DayScoreType.GOOD;
        }
        if (score >= 5) {
            return DayScoreFragment2.DayScoreType.REGULAR;
        }
        return DayScoreFragment2.DayScoreType.BAD;
    }

    private static int descriptionFor(DayScoreFragment2.DayScoreType type) {
        switch (type) {
            case BEST:
                return R.string.lunar_score_best;
            case GOOD:
                return R.string.lunar_score_good;
            case REGULAR:
                return R.string.lunar_score_regular;
            default:
                return R.string.lunar_score_bad;
        }
    }

    /**
     * The good daytime slot (sunrise to sunset) with the most stars, as "HH:mm-HH:mm"; the
     * earliest wins a tie, and "" is returned when the day has no good slot.
     */
    private String findBestPeriod(Calendar date) {
        PrayerTimeBuilder builder = new PrayerTimeBuilder();
        // The copy keeps the stored day at noon while the builder works on its own calendar.
        builder.build(vedicCalendar, (Calendar) date.clone(), PrayerTimeBuilder.Period.Non);
        // Day slots come first and fill the first half of the list
        int daySlots = builder.entries.size() / 2;
        PrayerTimeBuilder.Slot best = null;
        for (int i = 0; i < daySlots; i++) {
            PrayerTimeBuilder.Slot slot = (PrayerTimeBuilder.Slot) builder.entries.get(i);
            // hourIndex 1 is the "good" kind, as calculateNorridorPeriods sends it, and colorIndex
            // holds the stars. Only slots of that kind compete.
            if (slot.hourIndex == 1 && (best == null || slot.colorIndex > best.colorIndex)) {
                best = slot;
            }
        }
        // The label loses the spaces around its dash, e.g. "06:10 - 07:40" becomes "06:10-07:40".
        return best == null ? "" : best.label.replace(" - ", "-");
    }

    private static Calendar noonOf(Calendar calendar) {
        // The clone means only the copy is set, e.g. 23:59 on the 5th gives 12:00:00.000 on the
        // 5th.
        Calendar noon = (Calendar) calendar.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon;
    }
}
