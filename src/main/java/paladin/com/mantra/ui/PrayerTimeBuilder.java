/*
 * Splits one day's daylight and the following night into equal time slots, and tags each slot with
 * a pair of numbers taken from fixed tables. build first computes sunrise and sunset for the given
 * day and for the next day, using 06:00 and 18:00 whenever a result is implausible. It then calls
 * addSlots twice: once for sunrise to sunset and once for sunset to the next sunrise. For each
 * slot, addSlots picks the table row whose group equals the weekday index and takes a rule number
 * from one of that row's sequences, chosen by phase and tithi. The rule number is resolved through
 * cellTypes into a Slot that is appended to entries. Whether AppSettings.getCounter() is 1 decides
 * the slot count, which tables initTables fills, and whether the period handling runs.
 */
package paladin.com.mantra.ui;

import com.prolificinteractive.materialcalendarview.AppLocale;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import astro.PanchangData;
import logging.Logger;
import app.prefs.AppSettings;

/**
 * The output lists and the lookup tables are instance state that every build clears and refills,
 * so an instance only ever reflects its most recent build.
 */
public class PrayerTimeBuilder {
    /**
     * Holds the Slots of the last build in time order, day phase first and then night phase: ten
     * in normal mode and sixteen in counter mode when a row matches the weekday. The list is raw,
     * so readers cast each element to Slot.
     */
    public ArrayList entries = new ArrayList();
    /**
     * Filled only for Period.Tomorrow, with the first ten entries. Each build clears it first.
     */
    public ArrayList visibleEntries = new ArrayList();
    /**
     * This lookup table is addressed 1-based: a rule number r from a pattern sequence resolves to
     * cellTypes.get(r - 1). It holds nine Rules in normal mode and seven in counter mode.
     */
    private ArrayList cellTypes = new ArrayList();
    /**
     * patternsA to patternsE each get seven Pattern rows, one per group 1 to 7, and serve normal
     * mode. AppSettings.getPatternVariant() values 1 to 5 choose among them.
     */
    private ArrayList patternsA = new ArrayList();
    private ArrayList patternsB = new ArrayList();
    private ArrayList patternsC = new ArrayList();
    private ArrayList patternsD = new ArrayList();
    private ArrayList patternsE = new ArrayList();
    /**
     * In counter mode this is the only table filled; its rows have eight-entry seqA and seqB
     * arrays and empty seqC and seqD arrays.
     */
    private ArrayList patternsOne = new ArrayList();

    /**
     * Non fills entries only, and Tomorrow also copies the first ten entries into visibleEntries.
     */
    public enum Period {
        Non,
        LastDay,
        Tomorrow
    }

    /**
     * Each row is one line of a pattern table: group is compared with the weekday index, and each
     * sequence gives a 1-based rule number per slot column.
     */
    private class Pattern {
        int[] seqA;
        int[] seqB;
        int[] seqC;
        int[] seqD;
        int group;

        Pattern(int[] seqA, int[] seqB, int[] seqC, int[] seqD, int group) {
            this.seqA = seqA;
            this.seqB = seqB;
            this.seqC = seqC;
            this.seqD = seqD;
            this.group = group;
        }
    }

    /**
     * label is built as "HH:mm - HH:mm". date is the built day's sunrise for both phases. active
     * marks the slot that contains the current time, and startsNow marks a non-current slot that
     * begins exactly at sunrise.
     */
    public static class Slot {
        public Date date;
        public String label;
        public int colorIndex;
        public int hourIndex;
        public boolean active;
        public boolean startsNow;
        public Date startTime;
        public Date endTime;

        public Slot(Date date, String label, int colorIndex, int hourIndex, boolean active, boolean startsNow, Date startTime, Date endTime) {
            this.date = date;
            this.label = label;
            this.colorIndex = colorIndex;
            this.hourIndex = hourIndex;
            this.active = active;
            this.startsNow = startsNow;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public Date getEndTime() {
            return this.endTime;
        }

        public Date getStartTime() {
            return this.startTime;
        }
    }

    /**
     * index is copied into Slot.colorIndex and offset into Slot.hourIndex.
     */
    private class Rule {
        int index;
        int offset;

        Rule(int index, int offset) {
            this.index = index;
            this.offset = offset;
        }
    }

    /**
     * Divides periodStart to periodEnd into equal slots counted from startTime and adds one Slot
     * per slot. day is used only for Slot.date and the startsNow test, and planetIndex selects the
     * row. cellTypes must already hold the rules for the current counter mode, because lookups
     * index it directly.
     */
    private void addSlots(Calendar day, Calendar periodEnd, Calendar periodStart, Calendar startTime, int planetIndex, boolean isDayPhase, int phaseHour, ArrayList pattern) {
        int i;
        boolean isCurrentSlot;
        boolean isFirstSlot;
        // slotCount is an exclusive loop bound, so five slots are made normally and eight in
        // counter mode; the divisor below must stay equal to slotCount minus one.
        int slotCount = 6;
        if (AppSettings.getCounter() == 1) {
            slotCount = 9;
        }
        // The span is measured in whole seconds. Example: 06:00 to 18:00 is 43200 s, which gives
        // 8640 s (2 h 24 min) per normal slot and 5400 s (1 h 30 min) per counter slot. The
        // division drops remainders, so a 43203 s span still gives 8640 s slots and the last slot
        // ends 3 s before periodEnd.
        long intervalSeconds = (periodEnd.getTimeInMillis() / 1000) - (periodStart.getTimeInMillis() / 1000);
        if (AppSettings.getCounter() == 1) {
            i = 8;
        } else {
            i = 5;
        }
        intervalSeconds /= (long) i;
        // The cursor is cloned so that advancing it leaves the caller's sunrise or sunset Calendar
        // untouched.
        Calendar slotCursor = (Calendar) startTime.clone();
        // The clock is sampled once, so every slot of this phase is compared against the same
        // instant.
        Date now = Calendar.getInstance().getTime();
        for (int slot = 1; slot < slotCount; slot++) {
            Date slotStart = slotCursor.getTime();
            Date slotEnd = new Date(slotStart.getTime() + intervalSeconds * 1000);
            Calendar.getInstance().setTime(slotEnd);
            // Both comparisons are strict, so when the current time falls exactly on a boundary no
            // slot is marked active.
            if (now.after(slotStart) && now.before(slotEnd)) {
                isCurrentSlot = true;
                isFirstSlot = false;
            } else if (day.getTimeInMillis() == slotStart.getTime()) {
                isFirstSlot = true;
                isCurrentSlot = false;
            } else {
                isFirstSlot = false;
                isCurrentSlot = false;
            }
            DateFormat format = new SimpleDateFormat("HH:mm", AppLocale.get());
            String timeLabel = format.format(slotStart) + " - " + format.format(slotEnd);
            // Each slot starts exactly where the previous one ended, so the slots are contiguous.
            slotCursor.setTime(slotEnd);
            // Only the first row whose group equals planetIndex is used. If no row matches,
            // nothing is added for this slot, and entries then falls short of the ten that build
            // reads.
            for (Object item : pattern) {
                Pattern p = (Pattern) item;
                if (p.group != planetIndex) {
                    continue;
                }
                // phaseHour is the tithi number (1-30). Below 16 (the bright half) it selects A
                // (day) or B (night), otherwise C or D. Counter mode uses only A and B.
                int column = slot - 1;
                // column is 0-based. Example: normal mode, patternsA, group 1, tithi 20, first
                // night slot: phaseHour is at least 16, so the value is seqD[0] = 8.
                // cellTypes.get(7) is Rule(3, 1), giving colorIndex 3 and hourIndex 1.
                int ruleIndex = AppSettings.getCounter() == 1 ? isDayPhase ? p.seqA[column] : p.seqB[column]
                        : isDayPhase ? phaseHour < 16 ? p.seqA[column] : p.seqC[column]
                        : phaseHour < 16 ? p.seqB[column] : p.seqD[column];
                Rule rule = (Rule) cellTypes.get(ruleIndex - 1);
                entries.add(new Slot(day.getTime(), timeLabel, rule.index, rule.offset, isCurrentSlot, isFirstSlot, slotStart, slotEnd));
                break;
            }
        }
    }

    /**
     * The order here matters: the calendar is updated for firstDay before weekdayIndex and
     * currentTithi are read, and initTables runs before either addSlots call looks up cellTypes.
     */
    public void build(VedicCalendar vedicCalendar, Calendar firstDay, Period period) {
        vedicCalendar.init();
        vedicCalendar.update(firstDay, false);
        initTables();
        int index_of_day = vedicCalendar.weekdayIndex;
        // An index of 0 becomes 7, so every day can match a table group from 1 to 7.
        if (index_of_day == 0) {
            index_of_day = 7;
        }
        Calendar day = (Calendar) firstDay.clone();
        Calendar tomorrow = (Calendar) day.clone();
        // The night phase ends at the next day's sunrise.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The offset computed for firstDay is reused for the next day's sunrise and sunset as
        // well.
        double timezoneHours = AppSettings.getOffsetHours(day.getTimeInMillis());
        PanchangData.DayInfo dayInfo = PanchangData.computeDayInfo(day, AppSettings.getCurrentLatitude(), AppSettings.getCurrentLongitude(), timezoneHours);
        Calendar sunrise = dayInfo.sunrise;
        Calendar sunset = dayInfo.sunset;
        Calendar startOfDay = (Calendar) day.clone();
        // Midnight of firstDay.
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        // Any one of these conditions replaces the day's times with 06:00 and 18:00: daylight of
        // one hour or less, daylight of 23 hours or more, sunrise after the day's end, or sunset
        // before midnight. Example: sunrise 00:10 and sunset 23:50 give 23 h 40 min, so the
        // defaults are used.
        if (sunrise.getTimeInMillis() + 3600000 >= sunset.getTimeInMillis() || sunrise.getTimeInMillis() + 82800000 <= sunset.getTimeInMillis() || sunrise.getTimeInMillis() > startOfDay.getTimeInMillis() + 86400000 || sunset.getTimeInMillis() < startOfDay.getTimeInMillis()) {
            Calendar defaultSunrise = (Calendar) day.clone();
            defaultSunrise.set(Calendar.HOUR_OF_DAY, 6);
            defaultSunrise.set(Calendar.MINUTE, 0);
            defaultSunrise.set(Calendar.SECOND, 0);
            defaultSunrise.set(Calendar.MILLISECOND, 0);
            Calendar defaultSunset = (Calendar) day.clone();
            defaultSunset.set(Calendar.HOUR_OF_DAY, 18);
            defaultSunset.set(Calendar.MINUTE, 0);
            defaultSunset.set(Calendar.SECOND, 0);
            defaultSunset.set(Calendar.MILLISECOND, 0);
            // The defaults are written into the Calendars held by dayInfo rather than replacing
            // them, so they reach the addSlots calls below.
            sunrise.setTimeInMillis(defaultSunrise.getTimeInMillis());
            sunset.setTimeInMillis(defaultSunset.getTimeInMillis());
        }
        // The next day gets the same check and fallback; only nextSunrise is used afterwards, as
        // the end of the night phase.
        PanchangData.DayInfo nextDayInfo = PanchangData.computeDayInfo(tomorrow, AppSettings.getCurrentLatitude(), AppSettings.getCurrentLongitude(), timezoneHours);
        Calendar nextSunrise = nextDayInfo.sunrise;
        Calendar nextSunset = nextDayInfo.sunset;
        Calendar startOfTomorrow = (Calendar) tomorrow.clone();
        startOfTomorrow.set(Calendar.HOUR_OF_DAY, 0);
        startOfTomorrow.set(Calendar.MINUTE, 0);
        startOfTomorrow.set(Calendar.SECOND, 0);
        startOfTomorrow.set(Calendar.MILLISECOND, 0);
        if (nextSunrise.getTimeInMillis() + 3600000 >= nextSunset.getTimeInMillis() || nextSunrise.getTimeInMillis() + 82800000 <= nextSunset.getTimeInMillis() || nextSunrise.getTimeInMillis() > startOfTomorrow.getTimeInMillis() + 86400000 || nextSunset.getTimeInMillis() < startOfTomorrow.getTimeInMillis()) {
            Calendar defaultSunrise = (Calendar) tomorrow.clone();
            defaultSunrise.set(Calendar.HOUR_OF_DAY, 6);
            defaultSunrise.set(Calendar.MINUTE, 0);
            defaultSunrise.set(Calendar.SECOND, 0);
            defaultSunrise.set(Calendar.MILLISECOND, 0);
            Calendar defaultSunset = (Calendar) tomorrow.clone();
            defaultSunset.set(Calendar.HOUR_OF_DAY, 18);
            defaultSunset.set(Calendar.MINUTE, 0);
            defaultSunset.set(Calendar.SECOND, 0);
            defaultSunset.set(Calendar.MILLISECOND, 0);
            nextSunrise.setTimeInMillis(defaultSunrise.getTimeInMillis());
            nextSunset.setTimeInMillis(defaultSunset.getTimeInMillis());
        }
        // Both lists are emptied before either phase is added. In counter mode visibleEntries
        // stays empty, because the method returns before the period handling.
        entries.clear();
        visibleEntries.clear();
        if (AppSettings.getCounter() == 1) {
            ArrayList patterns = patternsOne;
            // The day phase runs from sunrise to sunset, with slots counted from sunrise.
            addSlots(sunrise, sunset, sunrise, sunrise, index_of_day, true, vedicCalendar.currentTithi.number, patterns);
            // The night phase runs from sunset to the next sunrise. day is still the sunrise, so
            // Slot.date stays on firstDay.
            addSlots(sunrise, nextSunrise, sunset, sunset, index_of_day, false, vedicCalendar.currentTithi.number, patterns);
            return;
        } else {
            // A variant outside 1 to 5 keeps patternsA.
            ArrayList patterns = patternsA;
            if (AppSettings.getPatternVariant() == 1) {
                patterns = patternsA;
            } else if (AppSettings.getPatternVariant() == 2) {
                patterns = patternsB;
            } else if (AppSettings.getPatternVariant() == 3) {
                patterns = patternsC;
            } else if (AppSettings.getPatternVariant() == 4) {
                patterns = patternsD;
            } else if (AppSettings.getPatternVariant() == 5) {
                patterns = patternsE;
            }
            addSlots(sunrise, sunset, sunrise, sunrise, index_of_day, true, vedicCalendar.currentTithi.number, patterns);
            addSlots(sunrise, nextSunrise, sunset, sunset, index_of_day, false, vedicCalendar.currentTithi.number, patterns);
        }
        // With labels in "HH:mm - HH:mm" form, substring(0, 5) is the start time and substring(8)
        // is the end time. Both loops read entries 0 to 9 and throw IndexOutOfBoundsException if
        // fewer than ten slots were added.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", AppLocale.get());
        int i;
        if (period == Period.LastDay) {
            for (i = 0; i < 10; i++) {
                Slot e = (Slot) entries.get(i);
                String str1 = e.label.substring(0, 5);
                String str2 = e.label.substring(8);
                try {
                    sdf.parse(str1);
                } catch (ParseException e2) {
                    Logger.log(getClass().getSimpleName(), new Object[]{e2.getMessage()});
                }
                try {
                    sdf.parse(str2);
                } catch (ParseException e3) {
                    Logger.log(getClass().getSimpleName(), new Object[]{e3.getMessage()});
                }
            }
        }
        if (period == Period.Tomorrow) {
            for (i = 0; i < 10; i++) {
                Slot e = (Slot) entries.get(i);
                String str1 = e.label.substring(0, 5);
                String str2 = e.label.substring(8);
                try {
                    sdf.parse(str1);
                } catch (ParseException e4) {
                    Logger.log(getClass().getSimpleName(), new Object[]{e4.getMessage()});
                }
                try {
                    sdf.parse(str2);
                } catch (ParseException e5) {
                    Logger.log(getClass().getSimpleName(), new Object[]{e5.getMessage()});
                }
                // visibleEntries receives the same Slot objects as entries, so a change made
                // through one list shows in the other.
                visibleEntries.add(e);
            }
        }
    }

    /**
     * Every lookup list is cleared first, so rows never accumulate across builds. Which set gets
     * filled depends on the counter setting read at this moment, and addSlots must see the same
     * setting.
     */
    private void initTables() {
        cellTypes.clear();
        patternsOne.clear();
        patternsA.clear();
        patternsB.clear();
        patternsC.clear();
        patternsD.clear();
        patternsE.clear();
        // Counter mode fills only cellTypes and patternsOne, which leaves patternsA to patternsE
        // empty.
        if (AppSettings.getCounter() == 1) {
            cellTypes.add(new Rule(1, 0));
            cellTypes.add(new Rule(1, 0));
            cellTypes.add(new Rule(1, 0));
            cellTypes.add(new Rule(1, 2));
            cellTypes.add(new Rule(1, 1));
            cellTypes.add(new Rule(1, 1));
            cellTypes.add(new Rule(1, 1));
            patternsOne.add(new Pattern(new int[]{7, 1, 5, 2, 3, 4, 6, 7}, new int[]{4, 6, 7, 1, 5, 2, 3, 4}, new int[0], new int[0], 1));
            patternsOne.add(new Pattern(new int[]{2, 3, 4, 6, 7, 1, 5, 2}, new int[]{1, 5, 2, 3, 4, 6, 7, 1}, new int[0], new int[0], 2));
            patternsOne.add(new Pattern(new int[]{6, 7, 1, 5, 2, 3, 4, 6}, new int[]{3, 4, 6, 7, 1, 5, 2, 3}, new int[0], new int[0], 3));
            patternsOne.add(new Pattern(new int[]{5, 2, 3, 4, 6, 7, 1, 5}, new int[]{7, 1, 5, 2, 3, 4, 6, 7}, new int[0], new int[0], 4));
            patternsOne.add(new Pattern(new int[]{4, 6, 7, 1, 5, 2, 3, 4}, new int[]{2, 3, 4, 6, 7, 1, 5, 2}, new int[0], new int[0], 5));
            patternsOne.add(new Pattern(new int[]{1, 5, 2, 3, 4, 6, 7, 1}, new int[]{6, 7, 1, 5, 2, 3, 4, 6}, new int[0], new int[0], 6));
            patternsOne.add(new Pattern(new int[]{3, 4, 6, 7, 1, 5, 2, 3}, new int[]{5, 2, 3, 4, 6, 7, 1, 5}, new int[0], new int[0], 7));
            return;
        }
        // Normal mode uses nine rules addressed 1 to 9. Each variant table gets one row per group
        // 1 to 7, and each sequence holds one rule number per slot column.
        cellTypes.add(new Rule(4, 0));
        cellTypes.add(new Rule(3, 0));
        cellTypes.add(new Rule(2, 0));
        cellTypes.add(new Rule(1, 0));
        cellTypes.add(new Rule(1, 2));
        cellTypes.add(new Rule(1, 1));
        cellTypes.add(new Rule(2, 1));
        cellTypes.add(new Rule(3, 1));
        cellTypes.add(new Rule(4, 1));
        patternsA.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{7, 5, 6, 3, 4}, new int[]{8, 6, 7, 5, 9}, 1));
        patternsA.add(new Pattern(new int[]{2, 1, 4, 3, 5}, new int[]{2, 4, 5, 1, 3}, new int[]{8, 5, 6, 9, 7}, new int[]{5, 3, 7, 6, 4}, 2));
        patternsA.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{4, 7, 5, 6, 3}, new int[]{3, 7, 6, 4, 5}, 3));
        patternsA.add(new Pattern(new int[]{5, 7, 4, 3, 6}, new int[]{7, 3, 5, 4, 6}, new int[]{3, 4, 1, 2, 5}, new int[]{5, 4, 2, 3, 1}, 4));
        patternsA.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{3, 4, 7, 5, 6}, new int[]{4, 5, 3, 7, 6}, 5));
        patternsA.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{5, 3, 4, 1, 2}, new int[]{6, 4, 5, 3, 7}, 6));
        patternsA.add(new Pattern(new int[]{4, 3, 6, 5, 7}, new int[]{4, 6, 7, 3, 5}, new int[]{8, 5, 6, 9, 7}, new int[]{5, 3, 7, 6, 4}, 7));
        patternsB.add(new Pattern(new int[]{4, 3, 6, 5, 7}, new int[]{4, 6, 7, 3, 5}, new int[]{8, 5, 6, 9, 7}, new int[]{7, 6, 4, 5, 3}, 1));
        patternsB.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{4, 7, 5, 6, 3}, new int[]{4, 5, 3, 7, 6}, 2));
        patternsB.add(new Pattern(new int[]{2, 1, 4, 3, 5}, new int[]{2, 4, 5, 1, 3}, new int[]{3, 4, 1, 2, 5}, new int[]{3, 1, 5, 4, 2}, 3));
        patternsB.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{3, 4, 7, 5, 6}, new int[]{3, 7, 6, 4, 5}, 4));
        patternsB.add(new Pattern(new int[]{5, 7, 4, 3, 6}, new int[]{7, 3, 5, 4, 6}, new int[]{5, 3, 4, 1, 2}, new int[]{6, 4, 5, 3, 7}, 5));
        patternsB.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{8, 5, 6, 9, 7}, new int[]{7, 6, 4, 5, 3}, 6));
        patternsB.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{4, 7, 5, 6, 3}, new int[]{4, 5, 3, 7, 6}, 7));
        patternsC.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{4, 7, 5, 6, 3}, new int[]{3, 7, 6, 4, 5}, 1));
        patternsC.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{3, 4, 1, 2, 5}, new int[]{6, 4, 5, 3, 7}, 2));
        patternsC.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{3, 4, 7, 5, 6}, new int[]{4, 5, 3, 7, 6}, 3));
        patternsC.add(new Pattern(new int[]{2, 1, 4, 3, 5}, new int[]{2, 4, 5, 1, 3}, new int[]{7, 5, 6, 3, 4}, new int[]{5, 3, 7, 6, 4}, 4));
        patternsC.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{8, 5, 6, 9, 7}, new int[]{7, 6, 4, 5, 3}, 5));
        patternsC.add(new Pattern(new int[]{3, 5, 2, 1, 4}, new int[]{5, 1, 3, 2, 4}, new int[]{4, 7, 5, 6, 3}, new int[]{3, 7, 6, 4, 5}, 6));
        patternsC.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{5, 6, 3, 4, 7}, new int[]{8, 6, 7, 5, 9}, 7));
        patternsD.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{3, 4, 1, 2, 5}, new int[]{3, 1, 5, 4, 2}, 1));
        patternsD.add(new Pattern(new int[]{5, 7, 4, 3, 6}, new int[]{7, 3, 5, 4, 6}, new int[]{3, 4, 7, 5, 6}, new int[]{7, 6, 4, 5, 3}, 2));
        patternsD.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{7, 5, 6, 3, 4}, new int[]{8, 6, 7, 5, 9}, 3));
        patternsD.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{8, 5, 6, 9, 7}, new int[]{4, 5, 3, 7, 6}, 4));
        patternsD.add(new Pattern(new int[]{2, 1, 4, 3, 5}, new int[]{2, 4, 5, 1, 3}, new int[]{4, 7, 5, 6, 3}, new int[]{3, 7, 6, 4, 5}, 5));
        patternsD.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{5, 6, 3, 4, 7}, new int[]{5, 3, 7, 6, 4}, 6));
        patternsD.add(new Pattern(new int[]{3, 5, 2, 1, 4}, new int[]{5, 1, 3, 2, 4}, new int[]{3, 4, 7, 5, 6}, new int[]{7, 6, 4, 5, 3}, 7));
        patternsE.add(new Pattern(new int[]{3, 5, 2, 1, 4}, new int[]{5, 1, 3, 2, 4}, new int[]{3, 4, 7, 5, 6}, new int[]{4, 5, 3, 7, 6}, 1));
        patternsE.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{7, 5, 6, 3, 4}, new int[]{3, 7, 6, 4, 5}, 2));
        patternsE.add(new Pattern(new int[]{5, 7, 4, 3, 6}, new int[]{7, 3, 5, 4, 6}, new int[]{8, 5, 6, 9, 7}, new int[]{7, 6, 4, 5, 3}, 3));
        patternsE.add(new Pattern(new int[]{8, 7, 9, 6, 5}, new int[]{3, 5, 4, 6, 7}, new int[]{4, 7, 5, 6, 3}, new int[]{8, 6, 7, 5, 9}, 4));
        patternsE.add(new Pattern(new int[]{3, 6, 5, 7, 4}, new int[]{5, 4, 6, 7, 3}, new int[]{5, 6, 3, 4, 7}, new int[]{5, 3, 7, 6, 4}, 5));
        patternsE.add(new Pattern(new int[]{4, 3, 6, 5, 7}, new int[]{4, 6, 7, 3, 5}, new int[]{3, 4, 7, 5, 6}, new int[]{4, 5, 3, 7, 6}, 6));
        patternsE.add(new Pattern(new int[]{7, 4, 3, 6, 5}, new int[]{8, 9, 5, 7, 6}, new int[]{5, 3, 4, 1, 2}, new int[]{1, 5, 4, 2, 3}, 7));
    }
}
