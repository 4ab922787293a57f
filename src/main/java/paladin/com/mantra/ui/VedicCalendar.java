/*
 * Builds a daily Vedic almanac for the location held in AppSettings. Sun and Moon longitudes come
 * from series expansions, and from them the code derives the tithi, nakshatra, yoga, a 6-degree
 * Moon-Sun period kept as the graha, the weekday (vara) and the tara, each with its start and end
 * times. It also finds calendar events such as ekadashi, full moon, new moon and eclipse days.
 * Callers run init() to fill the lookup tables and reset the start markers, then update() for a
 * moment, then read the getters. The compute methods share scratch fields (raw longitudes,
 * moonSpeed, julianDay, the time holders), so each step depends on the order of the steps before
 * it. Month scans go from calculateEclipseAtDate through calculateEventsAtDate and checkEkadashiAt
 * into addEvent, which reports new dates through AppUtils and AppSettings.
 */
package paladin.com.mantra.ui;

import android.content.Context;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import astro.PanchangData;
import app.moon.AppUtils;
import app.moon.NavLogger;
import app.prefs.AppSettings;
import logging.Logger;

/**
 * One instance holds both the lookup tables, which init() builds lazily, and the results of the
 * last calculation. The getters return whatever the last calculation left. Many of them return
 * null before the first update(), because their fields get no value in the constructor.
 */
public class VedicCalendar {
    String nakshatraTimeText;
    String nakshatraDescription;
    /**
     * These day markers are -1 after init(). While a marker is -1, the next formatEventTime call
     * for that type fills the start holder; any other value sends the call to the end holder. The
     * yoga, tithi and karana markers work the same way.
     */
    int nakshatraStartDay;
    int nakshatraEndDay;
    int yogaStartDay;
    int yogaEndDay;
    Yoga currentYoga;
    String yogaText;
    String yogaMeaning;
    /**
     * The tara position from updateTara, 0 to 9, which getTaraResult reports as the tara number.
     */
    int taraIndex;
    Graha currentGraha;
    String horaText;
    String rulerText;
    int karanaStartDay;
    int karanaEndDay;
    Tara currentTara;
    /**
     * Sunrise and sunset of the date passed to the last updateSunTimes, taken before any shift to
     * the previous day, so it stays on the calendar day even when the shown span moves back.
     */
    public PanchangData.DayInfo lastSunCalc;
    int weekdayIndex;
    String dateRangeText;
    String tithiText;
    Tithi currentTithi;
    String tithiDescription;
    int tithiStartDay;
    int tithiEndDay;
    Nakshatra currentNakshatra;
    /**
     * π/180. Most methods inline the same constant instead of reading this field.
     */
    private final double degToRad;
    String weekdayName;
    /**
     * Start and end instants of the current tithi, filled in that order by formatEventTime during
     * updateTithi's range search. The pairs for the nakshatra, the yoga and the karana are filled
     * the same way by their own searches. Each holder stores the Calendar it receives by
     * reference.
     */
    TimeHolder tithiStartHolder;
    TimeHolder tithiEndHolder;
    TimeHolder nakshatraStartHolder;
    TimeHolder nakshatraEndHolder;
    TimeHolder yogaStartHolder;
    TimeHolder yogaEndHolder;
    /**
     * Uses the "H:mm" pattern with the app locale. intersectRanges formats both ends with it and
     * adds a leading zero only when the hour is 0.
     */
    SimpleDateFormat timeFormat;
    /**
     * Each event list holds CalendarDay values. addEvent keeps them free of duplicates by calling
     * contains() before each add. The getters return these same lists, so callers see later
     * additions and the clearing done by clearEvents.
     */
    ArrayList ekadashiDates;
    ArrayList solarEclipseDates;
    ArrayList lunarEclipseDates;
    ArrayList fullMoonDates;
    ArrayList newMoonDates;
    /**
     * The moment of the last setSunDate, with a 1-based month and the place's zone offset in
     * hours. updateSunTimes reads its date, and the index steps read its offset when they format
     * times.
     */
    DateFields currentDate;
    Vara currentVara;
    TimeHolder karanaStartHolder;
    TimeHolder karanaEndHolder;
    /**
     * Sunrise and sunset of the day of the last update, and the Moon's rise and set on that date
     * (empty when the Moon doesn't rise or set on it). VTNYoga reads them.
     */
    TimeHolder sunRiseHolder = new TimeHolder();
    TimeHolder sunSetHolder = new TimeHolder();
    TimeHolder moonRiseHolder = new TimeHolder();
    TimeHolder moonSetHolder = new TimeHolder();
    private DateFields birthDate;
    /**
     * Written by toCalendar as a side effect: the year of the last day number it converted.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Unwrapped longitudes, which can exceed 360, left by the latest computeMoonLongitude and
     * computeSunLongitude calls. The yoga sum reads them directly.
     */
    private double rawMoonLongitude;
    private double rawSunLongitude;
    /**
     * The Moon's daily motion in degrees from the latest computeMoonLongitude call. The time
     * searches divide by it, and they refresh it on every iteration, so each step uses the speed
     * at the current guess.
     */
    private double moonSpeed;
    /**
     * Hours subtracted from the place offset when search results become local times. Only the
     * constructor sets it.
     */
    private double timeZoneOffset;
    /**
     * Wrapped longitudes for julianDay, set by updateSolarValues. The range searches call the
     * compute methods again but never write these two fields, so the index steps after updateYoga
     * still see the update moment.
     */
    private double moonLongitude;
    private double sunLongitude;
    /**
     * The two shifted sidereal terms whose sum gives the yoga. buildYogaRange rewrites the Moon
     * term on each search step.
     */
    private double siderealMoonPart;
    private double siderealSunPart;
    /**
     * Holds 0 to 26 after updateYoga: the position in the yoga list, which getYogaResult reports.
     */
    private double yogaIndex;
    private String yogaRangeText;
    /**
     * Day number of the moment being analysed, including the TT−UT term. updateTara replaces it
     * with the birth moment's day number.
     */
    private double julianDay;
    private double radToDeg;
    private String[] rashiNames;
    public String[] lunarMonthNames;
    public String[] solarMonthNames;
    public String[] zodiacNames;
    /**
     * Localized names read from string resources in the constructor, in the same order as
     * ekadashiKeys, so index i of one list matches index i of the other.
     */
    public ArrayList ekadashiNames;
    public String[] ekadashiKeys;
    private String[] weekdayNamesRu;
    private String[] weekdayNamesEn;
    private int[] rangeLimits;
    private int[] dayCodes;
    /**
     * Ayanamsa in degrees for julianDay. Adding it to a tropical longitude gives the sidereal
     * value that the nakshatra, tara and yoga steps divide into parts.
     */
    private double ayanamsa;
    private ArrayList extraDates;
    private ArrayList tithis;
    private ArrayList grahas;
    private ArrayList varas;
    private ArrayList taras;
    private ArrayList yogas;
    private ArrayList nakshatras;
    private ArrayList lunarTerms;
    private ArrayList solarTerms;
    private ArrayList extraTerms;
    /**
     * sankrantiDates and amavasyaDates are filled by addEvent types 6 and 9, with a name stored in
     * the matching map under the same CalendarDay key. clearEvents does not empty them, and it
     * leaves the lunar-tithi and ritual lists alone too.
     */
    private ArrayList sankrantiDates;
    private ArrayList amavasyaDates;
    private HashMap sankrantiNames;
    private HashMap amavasyaNames;
    private ArrayList lunarTithiDates;
    private ArrayList ritualDates;
    /**
     * Used for string resources, for the ReferenceDates lookups and for the notifications sent
     * through AppUtils.
     */
    Context context;

    /**
     * Creates the empty lists and holders and reads the ekadashi names from resources. The
     * astronomical tables stay empty until init(), so every calculation must come after init().
     * Calling get() on an empty list throws IndexOutOfBoundsException.
     */
    public VedicCalendar(Context context) {
        degToRad = 0.017453292519943295;
        weekdayName = "";
        tithiStartHolder = new TimeHolder();
        tithiEndHolder = new TimeHolder();
        nakshatraStartHolder = new TimeHolder();
        nakshatraEndHolder = new TimeHolder();
        yogaStartHolder = new TimeHolder();
        yogaEndHolder = new TimeHolder();
        // The app locale is read once, here, so this formatter keeps whatever locale was in effect
        // when the instance was created.
        timeFormat = new SimpleDateFormat("H:mm", com.prolificinteractive.materialcalendarview.AppLocale.get());
        ekadashiDates = new ArrayList<>();
        solarEclipseDates = new ArrayList<>();
        lunarEclipseDates = new ArrayList<>();
        fullMoonDates = new ArrayList<>();
        newMoonDates = new ArrayList<>();
        // All-zero fields: isDateInvalid treats day 0 as invalid, so an update is refused until
        // setSunDate stores a real date.
        currentDate = new DateFields(0, 0, 0, 0, 0, 0);
        currentVara = new Vara("", "", "", 0);
        karanaStartHolder = new TimeHolder();
        karanaEndHolder = new TimeHolder();
        // birthDate starts as the same object as currentDate. setBirthDate replaces the reference
        // before updateTara or getDayRating reads it.
        birthDate = currentDate;
        year = 0;
        month = 0;
        day = 0;
        rawMoonLongitude = 0.0;
        rawSunLongitude = 0.0;
        moonSpeed = 0.0;
        timeZoneOffset = 0.0;
        moonLongitude = 0.0;
        sunLongitude = 0.0;
        siderealMoonPart = 0.0;
        siderealSunPart = 0.0;
        yogaIndex = 0.0;
        yogaRangeText = "";
        julianDay = 0.0;
        radToDeg = 57.29577951308232;
        rashiNames = new String[]{"\u041e\u0432\u043d\u0430", "\u0422\u0435\u043b\u044c\u0446\u0430",
                "\u0411\u043b\u0438\u0437\u043d\u0435\u0446\u043e\u0432", "\u0420\u0430\u043a\u0430",
                "\u041b\u044c\u0432\u0430", "\u0414\u0435\u0432\u044b", "\u0412\u0435\u0441\u043e\u0432",
                "\u0421\u043a\u043e\u0440\u043f\u0438\u043e\u043d\u0430",
                "\u0421\u0442\u0440\u0435\u043b\u044c\u0446\u0430", "\u041a\u043e\u0437\u0435\u0440\u043e\u0433\u0430",
                "\u0412\u043e\u0434\u043e\u043b\u0435\u044f", "\u0420\u044b\u0431"};
        lunarMonthNames = new String[]{"\u0412\u0430\u0439\u0448\u0430\u043a\u0445\u0430",
                "\u0414\u0436\u0439\u0435\u0448\u0442\u0445\u0430", "\u0410\u0448\u0430\u0434\u0445\u0430",
                "\u0428\u0440\u0430\u0432\u0430\u043d\u0430",
                "\u0411\u0445\u0430\u0434\u0440\u0430\u043f\u0430\u0434\u0430", "\u0410\u0448\u0432\u0438\u043d\u0430",
                "\u041a\u0430\u0440\u0442\u0438\u043a\u0430",
                "\u041c\u0430\u0440\u0433\u0430\u0448\u0438\u0440\u0448\u0430", "\u041f\u0430\u0443\u0448\u0430",
                "\u041c\u0430\u0433\u0445\u0430", "\u041f\u0445\u0430\u043b\u0433\u0443\u043d\u0430",
                "\u0427\u0430\u0439\u0442\u0440\u0430"};
        solarMonthNames = new String[]{"\u0427\u0430\u0439\u0442\u0440\u0430", "\u0412\u0430\u0439\u0448\u0430\u043a\u0445\u0430",
                "\u0414\u0436\u0439\u0435\u0448\u0442\u0445\u0430", "\u0410\u0448\u0430\u0434\u0445\u0430",
                "\u0428\u0440\u0430\u0432\u0430\u043d\u0430",
                "\u0411\u0445\u0430\u0434\u0440\u0430\u043f\u0430\u0434\u0430", "\u0410\u0448\u0432\u0438\u043d\u0430",
                "\u041a\u0430\u0440\u0442\u0438\u043a\u0430",
                "\u041c\u0430\u0440\u0433\u0430\u0448\u0438\u0440\u0448\u0430", "\u041f\u0430\u0443\u0448\u0430",
                "\u041c\u0430\u0433\u0445\u0430", "\u041f\u0445\u0430\u043b\u0433\u0443\u043d\u0430"};
        zodiacNames = new String[]{"\u041c\u0435\u0448\u0430", "\u0412\u0440\u0438\u0448\u0430\u0431\u0445\u0430",
                "\u041c\u0438\u0442\u0445\u0443\u043d\u0430", "\u041a\u0430\u0440\u043a\u0430",
                "\u0421\u0438\u043c\u0445\u0430", "\u041a\u0430\u043d\u044c\u044f", "\u0422\u0443\u043b\u0430",
                "\u0412\u0440\u0438\u0448\u0447\u0438\u043a", "\u0414\u0445\u0430\u043d\u0443",
                "\u041c\u0430\u043a\u0430\u0440\u0430", "\u041a\u0443\u043c\u0431\u0445\u0430",
                "\u041c\u0438\u043d\u0430"};
        ekadashiNames = new ArrayList<>();
        // 26 keys, kept parallel by index to the 26 names added to ekadashiNames below.
        ekadashiKeys = new String[]{"mohini_ekadashi", "varuthini_ekadashi", "pandava_ekadashi", "apara_ekadashi",
                "padma_ekadashi", "yogini_ekadashi", "shravana_putrada_ekadashi", "kamika_ekadashi", "parshva_ekadashi",
                "aja_ekadashi", "pashankusha_ekadashi", "indira_ekadashi", "utthana_ekadashi", "rama_ekadashi",
                "mokshada_ekadashi", "utpanna_ekadashi", "putrada_ekadashi", "saphala_ekadashi", "jaya_ekadashi",
                "shat-tila_ekadashi", "amalaki_ekadashi", "vijaya_ekadashi", "kamada_ekadashi", "papamochani_ekadashi",
                "padmini_ekadashi", "parama_ekadashi"};
        // Fixed-width (11 characters) weekday names starting from Sunday
        weekdayNamesRu = new String[]{"\u0412\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u044c\u0435\u041f\u043e\u043d\u0435\u0434\u0435\u043b\u044c\u043d\u0438\u043a\u0412\u0442\u043e\u0440\u043d\u0438\u043a    \u0421\u0440\u0435\u0434\u0430      \u0427\u0435\u0442\u0432\u0435\u0440\u0433    \u041f\u044f\u0442\u043d\u0438\u0446\u0430    \u0421\u0443\u0431\u0431\u043e\u0442\u0430    "};
        // Each English name is padded to eleven characters. updateSunTimes cuts one slot with
        // substring, so the padding spaces stay in weekdayName.
        weekdayNamesEn = new String[]{"Sunday     Monday     Tuesday    Wednesday  Thursday   Friday     Saturday   "};
        rangeLimits = new int[]{1, 31, 0, 0, -3000, 4000, 0, 23, 0, 59, -12, 12, 0, 59};
        dayCodes = new int[]{2, 5, 6, 0, 1, 4, 3, 2, 4, 5, 5, 0, 2, 1, 3, 6, 1, 4, 4, 5, 0, 3, 3, 3, 5, 0, 1};
        ayanamsa = 0.0;
        extraDates = new ArrayList<>();
        tithis = new ArrayList<>();
        grahas = new ArrayList<>();
        varas = new ArrayList<>();
        taras = new ArrayList<>();
        yogas = new ArrayList<>();
        nakshatras = new ArrayList<>();
        lunarTerms = new ArrayList<>();
        solarTerms = new ArrayList<>();
        extraTerms = new ArrayList<>();
        sankrantiDates = new ArrayList<>();
        amavasyaDates = new ArrayList<>();
        sankrantiNames = new HashMap<>();
        amavasyaNames = new HashMap<>();
        lunarTithiDates = new ArrayList<>();
        ritualDates = new ArrayList<>();
        this.context = context;
        // These adds must follow the order of ekadashiKeys, because the two collections are paired
        // only by position.
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.mokhini_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.varutkhini_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.pandava_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.apara_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.padma_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.yogini_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.shravana_putrada_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.kamika_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.parshva_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.aja_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.pashankusha_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.indira_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.utthana_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.rama_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.mokshada_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.utpanna_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.putrada_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.saphala_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.jaya_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.shat_tila_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.amalaki_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.vijaya_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.kamada_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.papamochani_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.padmini_ekadashi));
        ekadashiNames.add(context.getString(paladin.com.mantra.R.string.parama_ekadashi));
    }

    // Converts a Julian day to a local calendar date; also stores the resulting year
    private Calendar toCalendar(double julian, int type) {
        // Julian days begin at noon. Adding 0.5 moves the boundary to midnight, so the whole part
        // is the civil day and the fraction is the time of day.
        double shifted = julian + 0.5;
        double whole = Math.floor(shifted);
        double fraction = shifted - whole;
        // From day number 2299161 on, the Gregorian century correction alpha is applied; earlier
        // days are converted as Julian-calendar dates.
        if (!(whole < 2.299161E06)) {
            double alpha = Math.floor((whole - 1.86721625E06) / 36524.25);
            whole = whole + 1.0 + alpha - Math.floor(alpha / 4.0);
        }
        // Worked case: jd 2451545.0 gives whole 2451545 and fraction 0.5. Then alpha 15, whole
        // 2451558, b 2453082, c 6715, dayOfYear 429, e 14 and dayWithFraction 1.5. The result is
        // day 1, month 1, year 2000 at 12:00.
        double b = whole + 1524.0;
        double c = Math.floor((b - 122.1) / 365.25);
        double dayOfYear = b - Math.floor(365.25 * c);
        double e = Math.floor(dayOfYear / 30.6001);
        double dayWithFraction = dayOfYear - Math.floor(30.6001 * e) + fraction;
        int dayOfMonth = (int) Math.floor(dayWithFraction);
        // An e of 14 or 15 stands for January or February of the following year. That is why
        // months below 3 take the year from c − 4715 instead of c − 4716.
        int monthNumber = (int) (e < 13.5 ? e - 1.0 : e - 13.0);
        int baseYear = year = (int) (c - 4716.0);
        double monthValue = monthNumber;
        if (monthValue > 2.5) {
            year = baseYear;
        }
        if (monthValue < 2.5) {
            year = (int) (c - 4715.0);
        }
        // The day fraction becomes whole hours and minutes; seconds are dropped.
        double hours = (dayWithFraction - dayOfMonth) * 24.0;
        int hour = (int) Math.floor(hours);
        double minutes = (hours - hour) * 60.0;
        double minute = Math.floor(minutes);
        Math.floor((minutes - minute) * 60.0);
        // The fields are set in the device's default time zone, so the calendar shows jd's
        // wall-clock time there. Its milliseconds keep the getInstance() value until
        // TimeHolder.setCalendar zeroes them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthNumber - 1, dayOfMonth, hour, (int) minute, 0);
        return calendar;
    }

    // type: 0 - yoga, 1 - tithi, 2 - nakshatra, 3 - karana
    private String formatEventTime(double time, int type) {
        // The same Calendar serves both the returned text and the holder, so the shown text and
        // the stored instant always agree.
        Calendar eventCal = toCalendar(time, type);
        String timeStr = new SimpleDateFormat("d MMM HH:mm", com.prolificinteractive.materialcalendarview.AppLocale.get())
                .format(eventCal.getTime());
        // The range builders call this twice per range, first for the start and then for the end.
        // Only the first call after init() sees the marker at -1 and fills the start holder. If a
        // range were built again without init(), its start would land in the end holder and the
        // old start would stay.
        if (type == 0) {
            if (yogaStartDay == -1) {
                yogaStartDay = day;
                yogaStartHolder.setCalendar(eventCal);
            } else {
                yogaEndDay = day;
                yogaEndHolder.setCalendar(eventCal);
            }
        }
        if (type == 1) {
            if (tithiStartDay == -1) {
                tithiStartDay = day;
                tithiStartHolder.setCalendar(eventCal);
            } else {
                tithiEndDay = day;
                tithiEndHolder.setCalendar(eventCal);
            }
        }
        if (type == 2) {
            if (nakshatraStartDay == -1) {
                nakshatraStartDay = day;
                nakshatraStartHolder.setCalendar(eventCal);
            } else {
                nakshatraEndDay = day;
                nakshatraEndHolder.setCalendar(eventCal);
            }
        }
        if (type == 3) {
            if (karanaStartDay == -1) {
                karanaStartDay = day;
                karanaStartHolder.setCalendar(eventCal);
                // Returning here keeps the karana start from also being written to the end holder
                // below.
                return timeStr;
            }
            karanaEndDay = day;
            karanaEndHolder.setCalendar(eventCal);
        }
        return timeStr;
    }

    private Double julianDayOf(DateFields date) {
        // Local hours minus the zone offset give universal time. For 12:30 at offset +3, 9.5/24 of
        // a day is added to the day number of midnight. The Delta T hours from deltaT are then
        // turned into days by dividing by 24.
        double hours = date.hour + date.minute / 60.0;
        double offset = date.zoneOffset;
        double jd = gregorianToJulian(date.month, date.day, date.year) + (hours - offset) / 24.0;
        return jd + deltaT(jd) / 24.0;
    }

    /**
     * Splits the Moon-Sun elongation into 6-degree parts, 0 to 59, and maps them onto the eleven
     * graha entries. Part 0 maps to entry 10, parts 57 to 59 map to entries 7 to 9, and parts 1 to
     * 56 cycle through entries 0 to 6. For example, elongation 100° gives part 16 and (16 − 1) mod
     * 7 = 1, while elongation 350° gives part 58 and entry 8.
     */
    private void updateGraha() {
        double offset = currentDate.getZoneOffset();
        double moon = moonLongitude;
        double sun = sunLongitude;
        // Adding 360 when the Moon's longitude is below the Sun's keeps the elongation between 0
        // and 360, so step stays between 0 and 59.
        double step = Math.floor(((moon < sun ? moon + 360.0 : moon) - sun) / 6.0);
        double index = 0.0;
        if (step == 0.0) {
            index = 10.0;
        }
        if (step >= 57.0) {
            index = step - 50.0;
        }
        if (step > 0.0 && step < 57.0) {
            double shifted = step - 1.0;
            index = shifted - Math.floor(shifted / 7.0) * 7.0;
        }
        // Searched with type 3, so the start and end of this part land in the karana holders,
        // which getGrahaResult reads.
        String rangeText = buildRangeText(julianDay, (int) step, offset, 6.0, 3);
        int grahaIndex = (int) index;
        currentGraha = (Graha) grahas.get(grahaIndex);
        horaText = rangeText;
        String planet = ((Graha) grahas.get(grahaIndex)).getPlanetName();
        // rulerText changes only when the entry has a planet name. Otherwise the text from the
        // previous update stays.
        if (planet != null) {
            rulerText = "\u0423\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c: " + planet;
        }
    }

    private void updateNakshatra() {
        double offset = currentDate.getZoneOffset();
        // The sidereal Moon longitude is cut into 27 parts of 80/6 = 13⅓ degrees. For example,
        // sidereal 100° gives 7.5, so index 7 and the eighth entry. normalizeAngle keeps the value
        // below 360, so the index stays within 0 to 26.
        int index = (int) Math.floor(normalizeAngle(moonLongitude + ayanamsa) * 6.0 / 80.0);
        // The nakshatra's start and end go into the nakshatra holders through formatEventTime type
        // 2.
        String rangeText = buildEventRange(julianDay, index, offset);
        currentNakshatra = (Nakshatra) nakshatras.get(index);
        nakshatraTimeText = rangeText;
        String ruler = ((Nakshatra) nakshatras.get(index)).getRuler();
        String nature = ((Nakshatra) nakshatras.get(index)).getNature();
        // The description is replaced only when both table fields are present; otherwise the
        // previous text stays.
        if (ruler != null && nature != null) {
            nakshatraDescription = "\u041f\u0440\u0438\u0440\u043e\u0434\u0430: " + nature
                    + "\n\u0423\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c: " + ruler;
        }
    }

    // Tara counted from the birth nakshatra to the current one
    private void updateTara() {
        // The birth moment is read from AppSettings on every call, with the birth offset applied
        // by setBirthDate.
        setBirthDate(AppSettings.getBirthCalendar());
        // This overwrites julianDay, and inside computeMoonLongitude also rawMoonLongitude and
        // moonSpeed, with birth-moment values. That is why update() runs this step last.
        double birthMoon = computeMoonLongitude(julianDay = julianDayOf(birthDate));
        // The expression reduces to (current index − birth index) / 9, and the fractional part
        // times 10 gives the position. For current 10 and birth 2: 8/9 = 0.888…, times 10 is 8.88,
        // so index 8. For current 2 and birth 10: −0.888…, times 10 is −8.88, plus 10 is 1.11, so
        // index 1.
        double ratio = ((double) (int) Math.floor(normalizeAngle(moonLongitude + ayanamsa) * 6.0 / 80.0)
                - (int) (Math.floor(normalizeAngle(birthMoon + ayanamsa) * 6.0 / 80.0) + 1.0) + 1.0) / 9.0;
        double remainder = (ratio - (int) ratio) * 10.0;
        // A negative remainder is shifted up by 10, so the index always falls between 0 and 9,
        // matching the ten taras built in init().
        int index = taraIndex = (int) (remainder < 0.0 ? remainder + 10.0 : remainder);
        currentTara = (Tara) taras.get(index);
    }

    private void updateTithi() {
        double offset = currentDate.getZoneOffset();
        double moon = moonLongitude;
        double sun = sunLongitude;
        // Elongation in 12-degree parts gives 0 to 29. For example, 100° gives 8, the ninth entry,
        // whose number field is 9.
        int index = (int) Math.floor(((moon < sun ? moon + 360.0 : moon) - sun) / 12.0);
        // Searched with type 1, so the times land in the tithi holders that checkEkadashiAt and
        // getTithiResult read.
        String rangeText = buildRangeText(julianDay, index, offset, 12.0, 1);
        currentTithi = (Tithi) tithis.get(index);
        tithiText = rangeText;
        tithiDescription = String.valueOf(((Tithi) tithis.get(index)).getNumber())
                + " \u041b\u0443\u043d\u043d\u044b\u0435 \u0441\u0443\u0442\u043a\u0438";
    }

    /**
     * Computes the weekday and the span from sunrise to next sunrise for the given calendar, fills
     * the sunrise, sunset, moonrise and moonset holders, and picks the vara. When
     * shiftBeforeSunrise is set and the moment is before that day's sunrise, the span and the
     * weekday move back one day. A moment before sunrise then counts toward the previous day's
     * span.
     */
    private void updateSunTimes(Calendar calendar, boolean shiftBeforeSunrise) {
        double hours = currentDate.getHour() + currentDate.getMinute() / 60.0;
        double dayValue = currentDate.getDay() + hours / 24.0;
        // The weekday comes from currentDate rather than from the calendar argument, so setSunDate
        // must already have stored the same moment.
        int weekday = weekdayOf(gregorianToJulian(currentDate.getMonth(), dayValue, currentDate.getYear()));
        Calendar nextDay = (Calendar) calendar.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        // One offset, taken at the calendar's instant, serves both today's and tomorrow's sunrise.
        double offset = AppSettings.getOffsetHours(calendar.getTimeInMillis());
        Calendar sunrise = (lastSunCalc = PanchangData.computeDayInfo(calendar, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset)).sunrise;
        Date nextSunrise = PanchangData.computeDayInfo(nextDay, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset).sunrise.getTime();
        // Clones are stored so that the holders and lastSunCalc never share Calendar objects.
        sunRiseHolder.setCalendar((Calendar) lastSunCalc.sunrise.clone());
        sunSetHolder.setCalendar((Calendar) lastSunCalc.sunset.clone());
        Calendar moonrise = PanchangData.computeMoonEvent(calendar, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset, true);
        Calendar moonset = PanchangData.computeMoonEvent(calendar, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset, false);
        // When the Moon has no rise or set that day (null), setDate(null) empties the holder.
        moonRiseHolder.setDate(moonrise != null ? moonrise.getTime() : null);
        moonSetHolder.setDate(moonset != null ? moonset.getTime() : null);
        // Before sunrise the span becomes previous sunrise to this day's sunrise, and the weekday
        // steps back, wrapping Sunday (0) to Saturday (6). lastSunCalc and the sun holders keep
        // the unshifted day's values.
        if (shiftBeforeSunrise && calendar.before(sunrise)) {
            Calendar previousDay = (Calendar) calendar.clone();
            Calendar sameDay = (Calendar) calendar.clone();
            previousDay.add(Calendar.DAY_OF_MONTH, -1);
            sunrise = PanchangData.computeSunEvent(previousDay, AppSettings.getCurrentLatitude(),
                    AppSettings.getCurrentLongitude(), AppSettings.getOffsetHours(previousDay.getTimeInMillis()));
            nextSunrise = PanchangData.computeSunEvent(sameDay, AppSettings.getCurrentLatitude(),
                    AppSettings.getCurrentLongitude(), AppSettings.getOffsetHours(sameDay.getTimeInMillis())).getTime();
            if (--weekday < 0) {
                weekday = 6;
            }
        }
        DateFormat format = new SimpleDateFormat("d MMM HH:mm", com.prolificinteractive.materialcalendarview.AppLocale.get());
        String startDate = format.format(sunrise.getTime());
        String endDate = format.format(nextSunrise);
        // Each name occupies 11 characters, so weekday 3 takes characters 33 up to 44.
        int index1 = weekday * 11;
        int index2 = (weekday + 1) * 11;
        String weekdayDesc = com.prolificinteractive.materialcalendarview.AppLocale.get().getLanguage().equals("ru")
                ? weekdayNamesRu[0].substring(index1, index2) : weekdayNamesEn[0].substring(index1, index2);
        // The vara list is Sunday-first, like weekdayOf's result, so the weekday indexes it
        // directly.
        currentVara = (Vara) varas.get(weekday);
        weekdayIndex = weekday;
        weekdayName = weekdayDesc;
        dateRangeText = startDate + " \u2013 " + endDate;
    }

    /**
     * Converts the calendar to DateFields and attaches the place's offset at that instant, which
     * julianDayOf later subtracts.
     */
    private void setSunDate(Calendar calDate) {
        (currentDate = toDateFields(calDate)).setZoneOffset(AppSettings.getOffsetHours(calDate.getTimeInMillis()));
    }

    /**
     * Same conversion for the birth moment, but with the offset from the birth settings.
     */
    private void setBirthDate(Calendar calDate) {
        (birthDate = toDateFields(calDate)).setZoneOffset(AppSettings.getOffsetHoursBirth(calDate.getTimeInMillis()));
    }

    /**
     * The yoga uses the sum of the Moon's and Sun's raw longitudes, each shifted by the ayanamsa
     * and a fixed constant. The sum is cut into 27 parts of 13⅓ degrees. Both shifted parts are
     * kept in fields.
     */
    private void updateYoga() {
        double offset = currentDate.getZoneOffset();
        double moon = rawMoonLongitude;
        double shift = ayanamsa;
        double moonPart = siderealMoonPart = moon + shift - 491143.07698973856;
        double total = (siderealSunPart = rawSunLongitude + shift - 36976.91240579201) + moonPart;
        double num = 6.0 * total / 80.0;
        yogaIndex = num;
        // Taking num modulo 27 before flooring wraps the unwrapped sum. For example, num 30.4
        // becomes 3.4, giving index 3.
        yogaIndex = Math.floor(yogaIndex = num - Math.floor(num / 27.0) * 27.0);
        // total is passed unwrapped, so buildYogaRange searches on the same scale as the sum it
        // recomputes.
        yogaRangeText = buildYogaRange(julianDay, total, offset);
        currentYoga = (Yoga) yogas.get((int) yogaIndex);
        yogaText = yogaRangeText;
        String meaning = ((Yoga) yogas.get((int) yogaIndex)).getMeaning();
        if (meaning != null) {
            yogaMeaning = meaning;
        }
    }

    /**
     * Fixes julianDay for the given fields and derives the ayanamsa and both wrapped longitudes
     * from it. Every index step reads these, so it must run after setSunDate and before them.
     */
    private void updateSolarValues(DateFields dateFields) {
        ayanamsa = computeAyanamsa(julianDay = julianDayOf(dateFields));
        moonLongitude = computeMoonLongitude(julianDay);
        sunLongitude = computeSunLongitude(julianDay);
    }

    // Ayanamsa in degrees (negative) including the nutation terms
    public static double computeAyanamsa(double jd) {
        // Time in Julian centuries from day number 2415020, the same origin the Moon and Sun
        // formulas use. The arcsecond sum, with its two periodic terms, is divided by 3600 to give
        // degrees.
        double centuries = (jd - 2.41502E06) / 36525.0;
        return (Math.sin((259.183275 - 1934.142008333206 * centuries + 0.0020777778 * centuries * centuries
                + 2.2222222e-06 * centuries * centuries * centuries) * 0.017453292519943295) * 17.23
                + (Math.sin((36000.76892 * centuries + 279.696678 + 0.0003025 * centuries * centuries)
                * 0.017453292519943295 * 2.0) * 1.27 - (1.11 * centuries + 5025.64) * centuries) - 80861.27) / 3600.0;
    }

    /**
     * Solves Kepler's equation E − e·sin E = M by Newton steps in radians, stopping once a
     * correction falls below the precision. delta starts at 1, so the loop runs at least once.
     */
    private double solveKepler(double meanAnomalyDeg, double eccentricity, double precisionDeg) {
        double meanAnomaly = meanAnomalyDeg * 0.017453292519943295;
        double precision = precisionDeg * 0.017453292519943295;
        double eccentricAnomaly = meanAnomaly;
        double delta = 1.0;
        while (Math.abs(delta) >= precision) {
            delta = (Math.sin(eccentricAnomaly) * eccentricity + meanAnomaly - eccentricAnomaly)
                    / (1.0 - Math.cos(eccentricAnomaly) * eccentricity);
            eccentricAnomaly += delta;
        }
        return eccentricAnomaly;
    }

    private double gregorianToJulian(int month, double day, int year) {
        // Months are counted from March of year −4800, which puts each leap day at the end of a
        // counted year.
        double months = (year + 4800.0) * 12.0 + month - 3.0;
        // Worked case for 1 January 2000: months 81598 and month-in-year 10 give 2481941, plus day
        // 1, plus 1699, minus 32083, which is 2451558. The Gregorian correction 16 − 67 + 38 gives
        // 2451545, and subtracting 0.5 gives 2451544.5, that day's midnight.
        double jd = Math.floor(((months - Math.floor(months / 12.0) * 12.0) * 2.0 + 7.0 + 365.0 * months) / 12.0) + day
                + Math.floor(months / 48.0) - 32083.0;
        // Above 2299171 the Gregorian leap-year correction is added. The final −0.5 makes the
        // result count from midnight, so a fractional day adds the time of day.
        return (jd > 2.299171E06 ? jd + (Math.floor(months / 4800.0) - Math.floor(months / 1200.0) + 38.0) : jd) - 0.5;
    }

    // Moon longitude; also stores the raw longitude and the daily motion of the Moon
    private double computeMoonLongitude(double jd) {
        // Days and centuries are counted from day number 2415020. The mean elements grow without
        // bound, and only the anomaly and latitude argument are wrapped before use.
        double days = jd - 2.41502E06;
        double centuries = days / 36525.0;
        double centuries2 = centuries * centuries;
        double centuries3 = centuries2 * centuries;
        double meanLongitude = 13.1763965445281 * days + 270.4337361 - 5.86 * centuries2 / 3600.0
                + 0.0068 * centuries3 / 3600.0;
        double elongation = 445267.1142166667 * centuries + 350.7374861110581 - 0.001436111132303874 * centuries2
                + 1.8888889e-06 * centuries3;
        double sunAnomaly = 35999.04974999958 * centuries + 358.4758333333334 - 0.0001500000059604645 * centuries2
                - 3.3333333623078e-06 * centuries3;
        double moonAnomaly = normalizeAngle(meanLongitude - (1.464852252E07 * centuries / 3600.0 + 334.329556
                - 37.17 * centuries2 / 3600.0 - 0.045 * centuries3 / 3600.0));
        double latitudeArgument = normalizeAngle(meanLongitude - (259.183275 - centuries * 6.96291123E06 / 3600.0
                + centuries2 * 7.48 / 3600.0 + centuries3 * 0.008 / 3600.0));
        // Days are scaled by 1e-12 and 1e-16 for the slow periodic arguments. Those arguments are
        // in revolutions and become radians when multiplied by 2π.
        double scaledDays = 1e-12 * days;
        double scaledDaysSquared = days * days * 1e-16;
        double square191 = 191.0 * scaledDaysSquared;
        double periodic1 = Math.sin((0.53733431 - 1.0104982E07 * scaledDays + square191) * 6.283185307179586);
        double square43 = scaledDaysSquared * 43.0;
        double angle2 = (0.71995354 - 1.47094228E08 * scaledDays + square43) * 6.283185307179586;
        double periodic2 = Math.sin(angle2);
        double periodic2Cos = Math.cos(angle2);
        double periodic3 = Math.sin((1.536238E06 * scaledDays + 0.14222222) * 6.283185307179586);
        double angle4 = (0.48398132 - 1.47269147E08 * scaledDays + square43) * 6.283185307179586;
        double periodic4 = Math.sin(angle4);
        double periodic4Cos = Math.cos(angle4);
        double periodic5 = Math.sin((0.52453688 - 1.47162675E08 * scaledDays + square43) * 6.283185307179586);
        double periodic6 = Math.sin((0.84536324 - 1.1459387E07 * scaledDays) * 6.283185307179586);
        double periodic7 = Math.sin((1.232723E06 * scaledDays + 0.23363774 + square191) * 6.283185307179586);
        double periodic8 = Math.sin((9.050118E06 * scaledDays + 0.5875) * 6.283185307179586);
        double periodic9 = Math.sin((0.61043085 - scaledDays * 6.7718733E07) * 6.283185307179586);
        // These corrections are in arcseconds and reach the angles only after division by 3600.
        double longitudeCorrection = periodic3 * 0.84 + periodic7 * 0.31 + periodic1 * 14.27 + 7.261 * periodic2
                + 0.282 * periodic4 + 0.237 * periodic6;
        double sunAnomalyCorrection = periodic3 * -6.4 - periodic8 * 0.27 - periodic6 * 1.89 + periodic9 * 0.2;
        double eccentricity = (periodic2Cos * -4.318 - periodic4Cos * 0.698) / 3600.0 / 360.0 * 139.978 + 1.000002708;
        double moonAnomalyRad = (moonAnomaly + (longitudeCorrection
                - (-2.1 * periodic3 - 2.076 * periodic2 - 0.84 * periodic4 - 0.593 * periodic6)) / 3600.0)
                * 0.017453292519943295;
        double sunAnomalyRad = (sunAnomaly + sunAnomalyCorrection / 3600.0) * 0.017453292519943295;
        double latitudeRad = (latitudeArgument + (longitudeCorrection
                - (0.63 * periodic3 + periodic2 * 95.96 + periodic4 * 15.58 + periodic5 * 1.86)) / 3600.0)
                * 0.017453292519943295;
        double elongationRad = (elongation + (longitudeCorrection - sunAnomalyCorrection) / 3600.0)
                * 0.017453292519943295;
        // sunFactor and eccentricity squared scale the series terms that involve the Sun's anomaly
        // or the latitude argument.
        double sunFactor = 1.0 - 6.832e-08 * days;
        double latitudeFactor = eccentricity * eccentricity;
        double lunarSum = 0.0;
        // The loop bounds 93 here and 27 below must match the term counts built in init(). Called
        // before init(), get() fails on the empty lists.
        for (int i = 0; i < 93; i++) {
            LunarTerm term = (LunarTerm) lunarTerms.get(i);
            double value = Math.sin(term.getCoefA() * moonAnomalyRad + term.getCoefB() * sunAnomalyRad
                    + term.getCoefC() * latitudeRad + term.getCoefD() * elongationRad);
            // A term with a Sun-anomaly multiple of ±1 is scaled once by sunFactor, and a term
            // with ±2 twice. Any nonzero latitude multiple also multiplies by latitudeFactor.
            if (term.getCoefB() != 0) {
                int coefB = term.getCoefB();
                value *= sunFactor;
                if (coefB == 2 || term.getCoefB() == -2) {
                    value *= sunFactor;
                }
            }
            if (term.getCoefC() != 0) {
                value *= latitudeFactor;
            }
            // Amplitudes are in arcseconds; the sum joins the longitude after division by 3600.
            lunarSum += term.getAmplitude() * value;
        }
        double solarSum = 0.0;
        for (int i = 0; i < 27; i++) {
            SolarTerm term = (SolarTerm) solarTerms.get(i);
            double value = Math.sin(term.getCoefA() * moonAnomalyRad + term.getCoefB() * sunAnomalyRad
                    + term.getCoefC() * latitudeRad + term.getCoefD() * elongationRad);
            solarSum += term.getAmplitude() * value;
        }
        double longPeriodSum = Math.sin((0.3248 - 0.0017125594 * days) * 6.283185307179586) * 0.822
                + Math.sin((0.14905 - 0.0034251187 * days) * 6.283185307179586) * 0.307
                + Math.sin((0.68266 - 0.0006873156 * days) * 6.283185307179586) * 0.348
                + Math.sin((0.0365724168 * days + 0.65162) * 6.283185307179586) * 0.662
                + Math.sin((0.88098 - 0.0025069941 * days) * 6.283185307179586) * 0.643
                + Math.sin((0.036448727 * days + 0.85823) * 6.283185307179586) * 1.137
                + Math.sin((0.036217918 * days + 0.71892) * 6.283185307179586) * 0.436
                + Math.sin((0.000173491 * days + 0.97639) * 6.283185307179586) * 0.327;
        // The unwrapped value goes to rawMoonLongitude for the yoga sum, and the wrapped value, 0
        // to 360, is returned.
        double result = normalizeAngle(rawMoonLongitude = meanLongitude + computeNutation(jd)
                + (longitudeCorrection + lunarSum + solarSum + longPeriodSum) / 3600.0);
        // The daily speed starts at 13.176397° plus 1.434006·cos(anomaly), about 11.7 to 14.6
        // degrees, and the cosine terms below refine it. The result is stored in moonSpeed, not
        // returned.
        double baseSpeed = Math.cos(moonAnomalyRad) * 1.434006 + 13.176397;
        double twoElongation = elongationRad * 2.0;
        double speedWithElongation = baseSpeed + Math.cos(twoElongation) * 0.280135
                + Math.cos(twoElongation - moonAnomalyRad) * 0.251632;
        double twoAnomaly = moonAnomalyRad * 2.0;
        double speedWithAnomaly = speedWithElongation + Math.cos(twoAnomaly) * 0.09742;
        double twoLatitude = latitudeRad * 2.0;
        double speedWithLatitude = speedWithAnomaly - Math.cos(twoLatitude) * 0.052799
                + Math.cos(twoElongation + moonAnomalyRad) * 0.034848;
        double twoElongationMinusSun = twoElongation - sunAnomalyRad;
        double speedSecondOrder = speedWithLatitude + Math.cos(twoElongationMinusSun) * 0.018732
                + Math.cos(twoElongationMinusSun - moonAnomalyRad) * 0.010316
                + Math.cos(sunAnomalyRad - moonAnomalyRad) * 0.008649
                - Math.cos(twoLatitude + moonAnomalyRad) * 0.008642 - Math.cos(sunAnomalyRad + moonAnomalyRad) * 0.007471
                - Math.cos(elongationRad) * 0.007387 + Math.cos(3.0 * moonAnomalyRad) * 0.006864;
        double fourElongation = 4.0 * elongationRad;
        double speedThirdOrder = speedSecondOrder + Math.cos(fourElongation - moonAnomalyRad) * 0.00665
                + Math.cos(twoElongation + twoAnomaly) * 0.003523 + Math.cos(fourElongation - twoAnomaly) * 0.003377
                + Math.cos(fourElongation) * 0.003287 - Math.cos(sunAnomalyRad) * 0.003193;
        double twoElongationPlusSun = twoElongation + sunAnomalyRad;
        moonSpeed = speedThirdOrder - Math.cos(twoElongationPlusSun) * 0.003003
                + Math.cos(moonAnomalyRad - sunAnomalyRad + twoElongation) * 0.002577
                - Math.cos(twoLatitude - moonAnomalyRad) * 0.002567 - Math.cos(twoElongation - twoAnomaly) * 0.001794
                - Math.cos(moonAnomalyRad - twoLatitude - twoElongation) * 0.001716
                - Math.cos(twoElongationPlusSun - moonAnomalyRad) * 0.001698
                - Math.cos(twoElongation + twoLatitude) * 0.001415 + Math.cos(twoAnomaly - sunAnomalyRad) * 0.001183
                + Math.cos(elongationRad + sunAnomalyRad) * 0.00115 - Math.cos(elongationRad + moonAnomalyRad) * 0.001035
                - Math.cos(twoLatitude + twoAnomaly) * 0.001019 - Math.cos(sunAnomalyRad + twoAnomaly) * 0.001006;
        return result;
    }

    // Start and end of the nakshatra with the given index
    private String buildEventRange(double jd, int index, double offset) {
        int current = index;
        String rangeText = "";
        // Two passes: current = index finds the start boundary at index·13⅓°, and current = index
        // + 1 finds the end. For index 26 the end target of 360° wraps to 0.
        while (current < index + 2) {
            double target = normalizeAngle(current * 80.0 / 6.0);
            boolean searching = true;
            while (searching) {
                // diff is wrapped to ±180°, so each step heads for the nearest crossing.
                // diff/moonSpeed turns degrees into days. For example, a sidereal Moon at 100°
                // against a target of 93⅓° gives −6.67°, about −0.5 day at 13.2° per day. The loop
                // ends within 0.001°.
                double diff = target - normalizeAngle(computeMoonLongitude(jd) + ayanamsa);
                if (diff > 180.0) {
                    diff -= 360.0;
                }
                if (diff < -180.0) {
                    diff += 360.0;
                }
                if (Math.abs(diff) > 0.001) {
                    // jd carries over between passes, so the end search starts from the start
                    // boundary.
                    jd += diff / moonSpeed;
                } else {
                    searching = false;
                }
            }
            if (current == index) {
                // The found day number, shifted by offset − timeZoneOffset hours, is formatted as
                // local time. formatEventTime also stores it in the nakshatra holders.
                rangeText = formatEventTime((offset - timeZoneOffset) / 24.0 + jd, 2);
            }
            if (current == index + 1) {
                rangeText = rangeText + " \u2013 " + formatEventTime((offset - timeZoneOffset) / 24.0 + jd, 2);
            }
            current++;
        }
        return rangeText;
    }

    // Nutation in longitude, in degrees
    private double computeNutation(double jd) {
        double centuries = (jd - 2.41502E06) / 36525.0;
        double centuries2 = centuries * centuries;
        double sunMean = (36000.7689 * centuries + 279.6967 + 0.000303 * centuries2) * 0.017453292519943295;
        double moonMean = (481267.8831417 * centuries + 270.4341639 - 0.0011333333 * centuries2) * 0.017453292519943295;
        double sunAnomaly = (35999.04974999958 * centuries + 358.4758333333334 - 0.0001500000059604645 * centuries2)
                * 0.017453292519943295;
        double moonAnomaly = (477198.8491083336 * centuries + 296.1046083333757 + 0.0091916667090522 * centuries2)
                * 0.017453292519943295;
        double elongation = (445267.1142166667 * centuries + 350.7374861110581 - 0.001436111132303874 * centuries2)
                * 0.017453292519943295;
        double node = (259.1832750002543 - 1934.142008333206 * centuries + centuries2 * 0.0020777778)
                * 0.017453292519943295;
        double twoMoonMean = 2.0 * moonMean;
        double twoSunMean = 2.0 * sunMean;
        // A sum of periodic terms in the node, the mean longitudes and the anomalies, in
        // arcseconds, divided by 3600 for degrees. Both longitude methods add it to their raw
        // values.
        return ((-17.2327 - centuries * 0.01737) * Math.sin(node) + Math.sin(2.0 * node) * 0.2088
                + Math.sin(moonAnomaly) * 0.0675 - Math.sin(moonAnomaly - 2.0 * elongation) * 0.0149
                - Math.sin(twoMoonMean - node) * 0.0342 + Math.sin(twoMoonMean - moonAnomaly) * 0.0114
                - Math.sin(twoMoonMean) * 0.2037 - Math.sin(twoMoonMean + moonAnomaly) * 0.0261
                + Math.sin(twoSunMean - node) * 0.0124 + Math.sin(twoSunMean - sunAnomaly) * 0.0214
                - Math.sin(twoSunMean) * 1.2729 - Math.sin(twoSunMean + sunAnomaly) * 0.0497
                + Math.sin(sunAnomaly) * 0.1261) / 3600.0;
    }

    /**
     * Returns TRUE when the day of month lies outside 1 to the length of currentDate's month. The
     * 1-based month is turned zero-based for daysInMonth. The initial day 0 fails the first test,
     * so daysInMonth is never called with month −1.
     */
    private Boolean isDateInvalid() {
        int dayOfMonth = currentDate.getDay();
        int monthZeroBased = currentDate.getMonth() - 1;
        int yearValue = currentDate.getYear();
        if (dayOfMonth >= 1 && dayOfMonth <= daysInMonth(monthZeroBased, yearValue)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Sets the time fields to midnight on the given calendar itself. The day stays the same in the
     * calendar's own zone.
     */
    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
    }

    /**
     * Copies the wall-clock fields, with the month made 1-based to match gregorianToJulian.
     * zoneOffset stays 0 until a setter adds it.
     */
    private DateFields toDateFields(Calendar calendar) {
        DateFields result = new DateFields(0, 0, 0, 0, 0, 0);
        result.setYear(calendar.get(Calendar.YEAR));
        result.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        result.setMonth(calendar.get(Calendar.MONTH) + 1);
        result.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        result.setMinute(calendar.get(Calendar.MINUTE));
        return result;
    }

    /**
     * Adds the day to the list for its type, if it is not already there, and reports it through
     * AppUtils.notifyEvent. Type 0 goes to the solar eclipse list, 2 lunar eclipse, 3 ekadashi, 4
     * full moon, 5 new moon, 6 sankranti, 7 lunar tithi, 8 ritual and 9 amavasya. Other types add
     * nothing.
     */
    private void addEvent(int type, Calendar calendar, String details) {
        CalendarDay eventDay = new CalendarDay(calendar.getTime());
        // The passed calendar is moved back one day in place, so the caller's Calendar ends one
        // day earlier.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        CalendarDay previousDay = new CalendarDay(calendar.getTime());
        boolean consecutive = false;
        if (type != 0) {
            switch (type) {
                case 2:
                    if (!lunarEclipseDates.contains(eventDay)) {
                        lunarEclipseDates.add(eventDay);
                        AppUtils.notifyEvent(context, type, eventDay, false);
                    }
                    break;
                case 3:
                    if (!ekadashiDates.contains(eventDay)) {
                        ekadashiDates.add(eventDay);
                        AppUtils.notifyEvent(context, type, eventDay, false);
                        AppSettings.setPanchaDateEvent(3);
                        AppSettings.setEkadashiDayOfMonth(eventDay.getDay());
                    }
                    break;
                case 4:
                    if (!fullMoonDates.contains(eventDay)) {
                        fullMoonDates.add(eventDay);
                        // consecutive becomes true when the previous day is already listed, as
                        // when two adjacent days both qualify as full moon. The flag is passed to
                        // notifyEvent. New moons follow the same rule below.
                        for (CalendarDay saved : (ArrayList<CalendarDay>) fullMoonDates) {
                            if (saved.equals(previousDay)) {
                                consecutive = true;
                            }
                        }
                        AppUtils.notifyEvent(context, type, eventDay, consecutive);
                    }
                    break;
                case 5:
                    if (!newMoonDates.contains(eventDay)) {
                        newMoonDates.add(eventDay);
                        for (CalendarDay saved : (ArrayList<CalendarDay>) newMoonDates) {
                            if (saved.equals(previousDay)) {
                                consecutive = true;
                            }
                        }
                        AppUtils.notifyEvent(context, type, eventDay, consecutive);
                    }
                    break;
                case 6:
                    if (!sankrantiDates.contains(eventDay)) {
                        sankrantiDates.add(eventDay);
                        // The name is stored with spaces removed, under the same CalendarDay key
                        // as the list entry.
                        sankrantiNames.put(eventDay, details.replace(" ", ""));
                        AppUtils.notifyEvent(context, type, eventDay, false);
                    }
                    break;
                case 7:
                    if (!lunarTithiDates.contains(eventDay)) {
                        lunarTithiDates.add(eventDay);
                        AppUtils.notifyEvent(context, type, eventDay, false);
                    }
                    break;
                case 8:
                    if (!ritualDates.contains(eventDay)) {
                        ritualDates.add(eventDay);
                        AppUtils.notifyEvent(context, type, eventDay, false);
                    }
                    break;
                case 9:
                    if (!amavasyaDates.contains(eventDay)) {
                        amavasyaDates.add(eventDay);
                        amavasyaNames.put(eventDay, details.replace(" ", ""));
                        AppUtils.notifyEvent(context, type, eventDay, false);
                    }
                    break;
                default:
                    break;
            }
        } else if (!solarEclipseDates.contains(eventDay)) {
            solarEclipseDates.add(eventDay);
            AppUtils.notifyEvent(context, type, eventDay, false);
        }
        // Runs on every call, for duplicates and unknown types too, so the last call decides the
        // stored pancha event.
        AppSettings.setPanchaDateEvent(type);
    }

    private int daysInMonth(int month, int year) {
        // The month is zero-based. The Gregorian leap rule gives February 29 days in 2024 and 2000
        // but 28 in 1900.
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            days[1] = 29;
        }
        return days[month];
    }

    // Sun longitude; also stores the raw longitude
    private double computeSunLongitude(double jd) {
        double days = jd - 2.41502E06;
        double centuries = days / 36525.0;
        double centuries2 = centuries * centuries;
        // Mean longitude and mean anomaly in degrees. The anomaly then gets small periodic
        // corrections in arcseconds.
        double meanLongitude = days * 0.9856473354 + 279.696678 + 1.089 * centuries2 / 3600.0;
        double meanAnomaly = normalizeAngle(meanLongitude - (6189.03 * centuries / 3600.0 + 101.220833
                + 1.63 * centuries2 / 3600.0 + centuries2 * centuries * 0.012 / 3600.0) + 180.0);
        double correctedAnomaly = (Math.sin((119.0 * centuries + 31.8) * 0.017453292519943295) * 0.266
                + Math.sin((20.2 * centuries + 231.19) * 0.017453292519943295) * 6.4
                + (1.882 - 0.016 * centuries) * Math.sin((150.27 * centuries + 57.24) * 0.017453292519943295)) / 3600.0
                + meanAnomaly;
        double eccentricity = 0.01675104 - 4.18e-05 * centuries - 1.26e-07 * centuries2;
        // Kepler's equation gives the eccentric anomaly to 3e-7 degrees. The half-angle tangent
        // formula turns it into the true anomaly. When E is within 1e-10 of π, E is used directly,
        // since tan(E/2) diverges there.
        double eccentricAnomaly = solveKepler(correctedAnomaly, eccentricity, 3e-07);
        double ratio = Math.sqrt((eccentricity + 1.0) / (1.0 - eccentricity));
        double trueAnomaly = normalizeAngle((!(Math.abs(3.141592653589793 - eccentricAnomaly) < 1e-10)
                ? Math.atan(ratio * Math.tan(eccentricAnomaly / 2.0)) * 2.0 : eccentricAnomaly) * radToDeg);
        double venusArgument = (22518.7541 * centuries + 153.23) * 0.017453292519943295;
        double doubleVenusArgument = (45037.5082 * centuries + 216.57) * 0.017453292519943295;
        double jupiterArgument = (32964.3577 * centuries + 312.69) * 0.017453292519943295;
        double moonArgument = (445267.1142 * centuries + 350.74 - centuries2 * 0.00144) * 0.017453292519943295;
        double longitudeCorrection = Math.cos(venusArgument) * 0.00134 + Math.cos(doubleVenusArgument) * 0.00154
                + Math.cos(jupiterArgument) * 0.002 + Math.sin(moonArgument) * 0.00179
                + Math.sin((centuries * 893.3 + 315.6) * 0.017453292519943295) * 0.202 / 3600.0;
        double radiusCorrection = Math.sin(venusArgument) * 5.43e-06 + Math.sin(doubleVenusArgument) * 1.575e-05
                + Math.sin(jupiterArgument) * 1.627e-05 + Math.cos(moonArgument) * 3.076e-05
                + Math.sin((65928.7155 * centuries + 353.4) * 0.017453292519943295) * 9.26999999e-06;
        double eccentricityFactor = 1.0 - eccentricity * eccentricity;
        // The aberration is 20.496 arcseconds times (1 − e²) over the radius, which comes from e,
        // the true anomaly and the periodic radius correction.
        double aberration = eccentricityFactor * 20.496 / (1.0000002 * eccentricityFactor
                / (eccentricity * Math.cos(trueAnomaly * 0.017453292519943295) + 1.0) + radiusCorrection) / 3600.0;
        // The raw longitude is the mean longitude plus the equation of the centre (true minus mean
        // anomaly), the periodic corrections and nutation, minus aberration. It is stored
        // unwrapped for the yoga sum.
        return normalizeAngle(rawSunLongitude = meanLongitude + longitudeCorrection + trueAnomaly - meanAnomaly
                + computeNutation(jd) - aberration);
    }

    // Delta T (TT - UT) in hours
    private double deltaT(double jd) {
        double[] table = {124.0, 85.0, 62.0, 48.0, 37.0, 26.0, 16.0, 10.0, 9.0, 10.0, 11.0, 11.0, 12.0, 13.0, 15.0, 16.0,
                17.0, 17.0, 13.7, 12.5, 12.0, 7.5, 5.7, 7.1, 7.9, 1.6, -5.4, -5.9, -2.7, 10.5, 21.2, 24.0, 24.3, 29.2,
                33.2, 40.2, 50.5, 56.9, 65.7, 75.5};
        // The decimal year of jd, counted from J2000.0 (2000.0 is JD 2451545).
        double decimalYear = 2000.0 + (jd - 2451545.0) / 365.25;
        double centuries = (jd - 2.378497E06) / 36525.0;
        double seconds;
        // From 1620 to 2010 the value is interpolated linearly in a table of seconds at 10-year
        // steps. For 2005.0: index 38 gives 65.7 + (75.5 − 65.7)·0.5 = 70.6 s. Outside that span,
        // polynomials in centuries from day number 2378497 are used, and the branch below replaces
        // the result for years before 948.
        if (decimalYear >= 1620.0 && decimalYear < 2010.0) {
            int index = (int) ((decimalYear - 1620.0) / 10.0);
            double start = table[index];
            seconds = start + (table[index + 1] - start) * (decimalYear - (index * 10 + 1620)) / 10.0;
        } else {
            seconds = decimalYear >= 948.0 && decimalYear < 1620.0 ? 25.5 * centuries * centuries
                    : decimalYear >= 2010.0 ? centuries * 25.5 * centuries - 39.0 : 0.0;
            if (decimalYear < 948.0) {
                seconds = 320.0 * centuries + 1361.7 + 44.3 * centuries * centuries;
            }
        }
        // Seconds become hours; julianDayOf then divides by 24 again to get days.
        return seconds / 3600.0;
    }

    // Start and end of the period in which the Moon-Sun angle passes index * step degrees
    private String buildRangeText(double jd, int index, double offset, double step, int type) {
        int current = index;
        String rangeText = "";
        // Two passes, as in buildEventRange: the boundary of part index, then that of part index +
        // 1.
        while (current < index + 2) {
            double target = current * step;
            boolean searching = true;
            while (searching) {
                // Both longitudes are recomputed on each step, which also refreshes moonSpeed.
                // diff measures the Moon's longitude from the Sun's longitude plus the target
                // elongation.
                double sun = computeSunLongitude(jd);
                double moon = computeMoonLongitude(jd);
                double diff = normalizeAngle(sun + target) - moon;
                if (diff > 180.0) {
                    diff -= 360.0;
                }
                if (diff < -180.0) {
                    diff += 360.0;
                }
                if (Math.abs(diff) > 0.001) {
                    // The elongation grows at the Moon's speed minus about one degree per day for
                    // the Sun, hence moonSpeed − 1.0. For example, diff −4° at 13.2° per day moves
                    // jd back about 0.33 day.
                    jd += diff / (moonSpeed - 1.0);
                } else {
                    searching = false;
                }
            }
            if (current == index) {
                // type picks the holder pair that formatEventTime fills: 1 for the tithi, 3 for
                // the karana.
                rangeText = formatEventTime((offset - timeZoneOffset) / 24.0 + jd, type);
            }
            if (current == index + 1) {
                rangeText = rangeText + " \u2013 " + formatEventTime((offset - timeZoneOffset) / 24.0 + jd, type);
            }
            current++;
        }
        return rangeText;
    }

    private double normalizeAngle(double x) {
        // A floor-based modulo, so negative angles wrap upward: −30 becomes 330, and 725 becomes
        // 5.
        return x - Math.floor(x / 360.0) * 360.0;
    }

    /**
     * Runs the same search as buildRangeText for a single boundary, but keeps the passed speed for
     * every step. It returns a Calendar instead of filling holders, with zone subtracted from
     * offset where the other searches subtract timeZoneOffset.
     */
    private Calendar findPhaseTime(double jd, int index, double offset, double step, int type, double zone,
                                   double speed) {
        double target = index * step;
        boolean searching = true;
        while (searching) {
            double sun = computeSunLongitude(jd);
            double moon = computeMoonLongitude(jd);
            double diff = normalizeAngle(sun + target) - moon;
            if (diff > 180.0) {
                diff -= 360.0;
            }
            if (diff < -180.0) {
                diff += 360.0;
            }
            if (Math.abs(diff) > 0.001) {
                jd += diff / (speed - 1.0);
            } else {
                searching = false;
            }
        }
        return toCalendar(jd + (offset - zone) / 24.0, type);
    }

    /**
     * Returns 0 for Sunday up to 6 for Saturday, matching the weekday name tables and the vara
     * list. For jd 2451544.5, midnight of 1 January 2000, half is 2451544.5 and days is 2451546,
     * and 2451546 mod 7 = 6, Saturday.
     */
    private int weekdayOf(double jd) {
        double half = Math.floor(jd) + 0.5;
        int days = (int) ((jd < half ? half - 1.0 : half) + 1.5);
        return (int) Math.floor(days - Math.floor(days / 7) * 7.0);
    }

    private String buildYogaRange(double jd, double total, double offset) {
        // The targets are the start and end of the current 13⅓° part, on the sum's own unwrapped
        // scale. For example, scaled 403.4 gives targets 403·80/6 ≈ 5373.3° and 404·80/6 ≈
        // 5386.7°.
        double scaled = total * 6.0 / 80.0;
        double[] targets = {Math.floor(scaled) * 80.0 / 6.0, (Math.floor(scaled) + 1.0) * 80.0 / 6.0};
        String rangeText = "";
        int i = 0;
        while (i < 2) {
            boolean searching = true;
            while (searching) {
                // These calls are made for their side effects: they refresh rawMoonLongitude,
                // rawSunLongitude and moonSpeed at the current jd, which the sum below reads.
                computeSunLongitude(jd);
                computeMoonLongitude(jd);
                double moon = rawMoonLongitude;
                double shift = ayanamsa;
                double sum = (siderealMoonPart = moon + shift - 491143.07698973856)
                        + (rawSunLongitude + shift - 36976.91240579201);
                double diff = targets[i] - sum;
                if (Math.abs(diff) > 0.001) {
                    // The sum grows with both bodies, so about one degree per day for the Sun is
                    // added to moonSpeed. No ±180 wrap is applied, because both targets and sum
                    // are unwrapped.
                    jd += diff / (moonSpeed + 1.0145616633);
                } else {
                    searching = false;
                }
            }
            if (i == 0) {
                rangeText = formatEventTime((offset - timeZoneOffset) / 24.0 + jd, 0);
            }
            if (i == 1) {
                rangeText = rangeText + " \u2013 " + formatEventTime((offset - timeZoneOffset) / 24.0 + jd, 0);
            }
            i++;
        }
        return rangeText;
    }

    public ArrayList getSankrantiDates() {
        return sankrantiDates;
    }

    public HashMap getSankrantiNames() {
        return sankrantiNames;
    }

    // Overlap of two time ranges (or their union when they touch), "-1" if there is none
    String intersectRanges(TimeHolder firstStart, TimeHolder firstEnd, TimeHolder secondStart, TimeHolder secondEnd,
                           TimeHolder resultStart, TimeHolder resultEnd, Boolean forceIntersection) {
        // An empty holder in either range clears both results and yields "-1".
        if (!firstStart.isEmpty() && !firstEnd.isEmpty() && !secondStart.isEmpty() && !secondEnd.isEmpty()) {
            Date start = firstStart.getDate();
            Date firstEndDate = firstEnd.getDate();
            Date secondStartDate = secondStart.getDate();
            Date end = secondEnd.getDate();
            long startTime = start.getTime();
            long secondStartTime = secondStartDate.getTime();
            long firstEndTime = firstEndDate.getTime();
            long endTime = end.getTime();
            // laterStart and earlierEnd bound the overlap of the two ranges.
            Date laterStart = startTime > secondStartTime ? start : secondStartDate;
            Date earlierEnd = firstEndTime > endTime ? end : firstEndDate;
            // When the first range ends at the second's start, or one minute before it, and
            // forceIntersection is false, the first start and the second end are kept, joining
            // both ranges. So 10:00–12:00 with 12:00–13:00 gives "10:00 - 13:00". In every other
            // case the overlap is used: 10:00–12:00 with 11:00–13:00 gives "11:00 - 12:00".
            if (!new Date(firstEndDate.getTime() + 60000L).equals(secondStartDate) && !firstEndDate.equals(secondStartDate)
                    || forceIntersection) {
                start = laterStart;
                end = earlierEnd;
            }
            // An empty or inverted result, as for 10:00–11:00 with 12:00–13:00, clears both result
            // holders and yields "-1".
            if (start.getTime() >= end.getTime()) {
                resultStart.clear();
                resultEnd.clear();
                return "-1";
            }
            resultStart.setDate(start);
            resultEnd.setDate(end);
            String startText = timeFormat.format(start);
            String endText = timeFormat.format(end);
            // With "H:mm", hour 0 prints as "0:15"; the prefix turns it into "00:15". Other hours
            // are printed as formatted.
            return String.format("%s - %s", start.getHours() == 0 ? "0" + startText : startText,
                    end.getHours() == 0 ? "0" + endText : endText);
        }
        resultStart.clear();
        resultEnd.clear();
        return "-1";
    }

    /**
     * Needs a prior update(): it reads the karana holders that updateGraha's search fills, and
     * their calendars are null before then. The index is recomputed from the stored longitudes
     * with updateGraha's mapping.
     */
    public GrahaResult getGrahaResult() {
        GrahaResult grahaResult = new GrahaResult();
        grahaResult.startMillis = karanaStartHolder.calendar.getTimeInMillis();
        grahaResult.endMillis = karanaEndHolder.calendar.getTimeInMillis();
        Graha graha = currentGraha;
        grahaResult.name = graha.name;
        grahaResult.planetName = graha.planetName;
        double moon = moonLongitude;
        double sun = sunLongitude;
        double step = Math.floor(((moon < sun ? moon + 360.0 : moon) - sun) / 6.0);
        double num = 0.0;
        if (step == 0.0) {
            num = 10.0;
        }
        if (step >= 57.0) {
            num = step - 50.0;
        }
        if (step > 0.0 && step < 57.0) {
            double shifted = step - 1.0;
            num = shifted - Math.floor(shifted / 7.0) * 7.0;
        }
        grahaResult.index = (int) num;
        return grahaResult;
    }

    public ArrayList getEkadashiDates() {
        return ekadashiDates;
    }

    public ArrayList getLunarEclipseDates() {
        return lunarEclipseDates;
    }

    public ArrayList getNewMoonDates() {
        return newMoonDates;
    }

    public ArrayList getFullMoonDates() {
        return fullMoonDates;
    }

    // The purnima (full moon) days: the full moon list itself.
    public ArrayList getPurnimaDates() {
        return fullMoonDates;
    }

    /**
     * The Moon's phase at the calendar's moment (at the current place's offset): the number of
     * the tithi, 1 to 30, from the Moon-Sun elongation in 12-degree parts. Like every calculation
     * it runs init() first; it changes the scratch longitudes and moonSpeed.
     */
    public int getMoonPhase(Calendar calendar) {
        init();
        DateFields dateFields = toDateFields(calendar);
        dateFields.setZoneOffset(AppSettings.getOffsetHours(calendar.getTimeInMillis()));
        double jd = julianDayOf(dateFields);
        // For example, an elongation of 185° gives floor(15.4) + 1 = 16.
        return (int) Math.floor(normalizeAngle(computeMoonLongitude(jd) - computeSunLongitude(jd)) / 12.0) + 1;
    }

    public ArrayList getSolarEclipseDates() {
        return solarEclipseDates;
    }

    /**
     * The index, 0 to 26, is recomputed from the stored longitudes, and the number is the entry's
     * sequence, 1 to 27. The times come from the nakshatra holders, so update() must come first.
     */
    public NakshatraResult getNakshatraResult() {
        NakshatraResult result = new NakshatraResult();
        result.index = (int) Math.floor(normalizeAngle(moonLongitude + ayanamsa) * 6.0 / 80.0);
        Nakshatra nakshatra = currentNakshatra;
        result.number = nakshatra.sequence;
        result.name = nakshatra.name;
        result.startMillis = nakshatraStartHolder.calendar.getTimeInMillis();
        result.endMillis = nakshatraEndHolder.calendar.getTimeInMillis();
        return result;
    }

    public String getHoraText() {
        return horaText;
    }

    public Graha getCurrentGraha() {
        return currentGraha;
    }

    public String getRulerText() {
        return rulerText;
    }

    public Nakshatra getCurrentNakshatra() {
        return currentNakshatra;
    }

    public String getNakshatraTimeText() {
        return nakshatraTimeText;
    }

    public String getNakshatraDescription() {
        return nakshatraDescription;
    }

    public Tara getCurrentTara() {
        return currentTara;
    }

    public String getTithiRange() {
        return tithiText;
    }

    public Tithi getCurrentTithi() {
        return currentTithi;
    }

    public String getTithiDescription() {
        return tithiDescription;
    }

    public String getDateRange() {
        return dateRangeText;
    }

    public Vara getCurrentVara() {
        return currentVara;
    }

    public String getYogaText() {
        return yogaText;
    }

    public Yoga getCurrentYoga() {
        return currentYoga;
    }

    public String getYogaMeaning() {
        return yogaMeaning;
    }

    /**
     * The number reported is taraIndex, 0 to 9, not the number field of the tara entry.
     */
    public TaraResult getTaraResult() {
        TaraResult result = new TaraResult();
        Tara tara = currentTara;
        result.name = tara.name;
        result.favorable = tara.favorable;
        result.description = currentTara.description;
        result.number = taraIndex;
        return result;
    }

    /**
     * The index, 0 to 29, is recomputed from the stored longitudes; number is the entry's own 1 to
     * 30. The times come from the tithi holders.
     */
    public TithiResult getTithiResult() {
        TithiResult result = new TithiResult();
        result.startMillis = tithiStartHolder.calendar.getTimeInMillis();
        result.endMillis = tithiEndHolder.calendar.getTimeInMillis();
        Tithi tithi = currentTithi;
        result.name = tithi.name;
        result.number = tithi.number;
        double moon = moonLongitude;
        double sun = sunLongitude;
        result.index = (int) Math.floor(((moon < sun ? moon + 360.0 : moon) - sun) / 12.0);
        return result;
    }

    /**
     * Finds the moment near the calendar's time when the elongation equals index·12°; index 15
     * gives 180° and index 0 gives 0°. The search goes to the nearest crossing within ±180°, which
     * can lie before or after the calendar's time. The speed is computed once at the start and
     * reused, and init() must already have run for the term lists.
     */
    public Calendar getMoonTimeAt(int index, Calendar calendar) {
        DateFields dateFields = toDateFields(calendar);
        dateFields.setZoneOffset(AppSettings.getOffsetHours(calendar.getTimeInMillis()));
        double jd = julianDayOf(dateFields);
        double speed = computeMoonSpeed(jd);
        return findPhaseTime(jd, index, dateFields.getZoneOffset(), 12.0, 1, 0.0, speed);
    }

    /**
     * The index and times are those the last updateYoga left; the holders are null before any
     * update().
     */
    public YogaResult getYogaResult() {
        YogaResult result = new YogaResult();
        result.startMillis = yogaStartHolder.calendar.getTimeInMillis();
        result.endMillis = yogaEndHolder.calendar.getTimeInMillis();
        Yoga yoga = currentYoga;
        result.name = yoga.name;
        result.meaning = yoga.meaning;
        result.auspicious = yoga.auspicious;
        result.index = (int) yogaIndex;
        return result;
    }

    public double getAyanamsa() {
        return ayanamsa;
    }

    public double getMoonLongitude() {
        return moonLongitude;
    }

    public double getSunLongitude() {
        return sunLongitude;
    }

    // Daily motion of the Moon in degrees
    double computeMoonSpeed(double jd) {
        // Repeats computeMoonLongitude's arguments and series but writes no fields and returns
        // only the speed. getMoonTimeAt can therefore get a speed without changing
        // rawMoonLongitude or moonSpeed.
        double days = jd - 2.41502E06;
        double centuries = days / 36525.0;
        double centuries2 = centuries * centuries;
        double centuries3 = centuries2 * centuries;
        double meanLongitude = 13.1763965445281 * days + 270.4337361 - 5.86 * centuries2 / 3600.0
                + 0.0068 * centuries3 / 3600.0;
        double elongation = 445267.1142166667 * centuries + 350.7374861110581 - 0.001436111132303874 * centuries2
                + 1.8888889e-06 * centuries3;
        double sunAnomaly = 35999.04974999958 * centuries + 358.4758333333334 - 0.0001500000059604645 * centuries2
                - 3.3333333623078e-06 * centuries3;
        double moonAnomaly = normalizeAngle(meanLongitude - (1.464852252E07 * centuries / 3600.0 + 334.329556
                - 37.17 * centuries2 / 3600.0 - 0.045 * centuries3 / 3600.0));
        double latitudeArgument = normalizeAngle(meanLongitude - (259.183275 - centuries * 6.96291123E06 / 3600.0
                + centuries2 * 7.48 / 3600.0 + centuries3 * 0.008 / 3600.0));
        double scaledDays = 1e-12 * days;
        double scaledDaysSquared = days * days * 1e-16;
        double square191 = 191.0 * scaledDaysSquared;
        double periodic1 = Math.sin((0.53733431 - 1.0104982E07 * scaledDays + square191) * 6.283185307179586);
        double square43 = scaledDaysSquared * 43.0;
        double angle2 = (0.71995354 - 1.47094228E08 * scaledDays + square43) * 6.283185307179586;
        double periodic2 = Math.sin(angle2);
        double periodic2Cos = Math.cos(angle2);
        double periodic3 = Math.sin((1.536238E06 * scaledDays + 0.14222222) * 6.283185307179586);
        double angle4 = (0.48398132 - 1.47269147E08 * scaledDays + square43) * 6.283185307179586;
        double periodic4 = Math.sin(angle4);
        double periodic4Cos = Math.cos(angle4);
        double periodic5 = Math.sin((0.52453688 - 1.47162675E08 * scaledDays + square43) * 6.283185307179586);
        double periodic6 = Math.sin((0.84536324 - 1.1459387E07 * scaledDays) * 6.283185307179586);
        double periodic7 = Math.sin((1.232723E06 * scaledDays + 0.23363774 + square191) * 6.283185307179586);
        double periodic8 = Math.sin((9.050118E06 * scaledDays + 0.5875) * 6.283185307179586);
        double periodic9 = Math.sin((0.61043085 - scaledDays * 6.7718733E07) * 6.283185307179586);
        double longitudeCorrection = periodic3 * 0.84 + periodic7 * 0.31 + periodic1 * 14.27 + 7.261 * periodic2
                + 0.282 * periodic4 + 0.237 * periodic6;
        double sunAnomalyCorrection = periodic3 * -6.4 - periodic8 * 0.27 - periodic6 * 1.89 + periodic9 * 0.2;
        double eccentricity = (periodic2Cos * -4.318 - periodic4Cos * 0.698) / 3600.0 / 360.0 * 139.978 + 1.000002708;
        double moonAnomalyRad = (moonAnomaly + (longitudeCorrection
                - (-2.1 * periodic3 - 2.076 * periodic2 - 0.84 * periodic4 - 0.593 * periodic6)) / 3600.0)
                * 0.017453292519943295;
        double sunAnomalyRad = (sunAnomaly + sunAnomalyCorrection / 3600.0) * 0.017453292519943295;
        double latitudeRad = (latitudeArgument + (longitudeCorrection
                - (0.63 * periodic3 + periodic2 * 95.96 + periodic4 * 15.58 + periodic5 * 1.86)) / 3600.0)
                * 0.017453292519943295;
        double elongationRad = (elongation + (longitudeCorrection - sunAnomalyCorrection) / 3600.0)
                * 0.017453292519943295;
        double sunFactor = 1.0 - 6.832e-08 * days;
        double latitudeFactor = eccentricity * eccentricity;
        double lunarSum = 0.0;
        for (int i = 0; i < 93; i++) {
            LunarTerm term = (LunarTerm) lunarTerms.get(i);
            double value = Math.sin(term.getCoefA() * moonAnomalyRad + term.getCoefB() * sunAnomalyRad
                    + term.getCoefC() * latitudeRad + term.getCoefD() * elongationRad);
            if (term.getCoefB() != 0) {
                int coefB = term.getCoefB();
                value *= sunFactor;
                if (coefB == 2 || term.getCoefB() == -2) {
                    value *= sunFactor;
                }
            }
            if (term.getCoefC() != 0) {
                value *= latitudeFactor;
            }
            lunarSum += term.getAmplitude() * value;
        }
        double solarSum = 0.0;
        for (int i = 0; i < 27; i++) {
            SolarTerm term = (SolarTerm) solarTerms.get(i);
            double value = Math.sin(term.getCoefA() * moonAnomalyRad + term.getCoefB() * sunAnomalyRad
                    + term.getCoefC() * latitudeRad + term.getCoefD() * elongationRad);
            solarSum += term.getAmplitude() * value;
        }
        double longPeriodSum = Math.sin((0.3248 - 0.0017125594 * days) * 6.283185307179586) * 0.822
                + Math.sin((0.14905 - 0.0034251187 * days) * 6.283185307179586) * 0.307
                + Math.sin((0.68266 - 0.0006873156 * days) * 6.283185307179586) * 0.348
                + Math.sin((0.0365724168 * days + 0.65162) * 6.283185307179586) * 0.662
                + Math.sin((0.88098 - 0.0025069941 * days) * 6.283185307179586) * 0.643
                + Math.sin((0.036448727 * days + 0.85823) * 6.283185307179586) * 1.137
                + Math.sin((0.036217918 * days + 0.71892) * 6.283185307179586) * 0.436
                + Math.sin((0.000173491 * days + 0.97639) * 6.283185307179586) * 0.327;
        normalizeAngle(meanLongitude + computeNutation(jd)
                + (longitudeCorrection + lunarSum + solarSum + longPeriodSum) / 3600.0);
        double baseSpeed = Math.cos(moonAnomalyRad) * 1.434006 + 13.176397;
        double twoElongation = elongationRad * 2.0;
        double speedWithElongation = baseSpeed + Math.cos(twoElongation) * 0.280135
                + Math.cos(twoElongation - moonAnomalyRad) * 0.251632;
        double twoAnomaly = moonAnomalyRad * 2.0;
        double speedWithAnomaly = speedWithElongation + Math.cos(twoAnomaly) * 0.09742;
        double twoLatitude = latitudeRad * 2.0;
        double speedWithLatitude = speedWithAnomaly - Math.cos(twoLatitude) * 0.052799
                + Math.cos(twoElongation + moonAnomalyRad) * 0.034848;
        double twoElongationMinusSun = twoElongation - sunAnomalyRad;
        double speedSecondOrder = speedWithLatitude + Math.cos(twoElongationMinusSun) * 0.018732
                + Math.cos(twoElongationMinusSun - moonAnomalyRad) * 0.010316
                + Math.cos(sunAnomalyRad - moonAnomalyRad) * 0.008649
                - Math.cos(twoLatitude + moonAnomalyRad) * 0.008642 - Math.cos(sunAnomalyRad + moonAnomalyRad) * 0.007471
                - Math.cos(elongationRad) * 0.007387 + Math.cos(3.0 * moonAnomalyRad) * 0.006864;
        double fourElongation = 4.0 * elongationRad;
        double speedThirdOrder = speedSecondOrder + Math.cos(fourElongation - moonAnomalyRad) * 0.00665
                + Math.cos(twoElongation + twoAnomaly) * 0.003523 + Math.cos(fourElongation - twoAnomaly) * 0.003377
                + Math.cos(fourElongation) * 0.003287 - Math.cos(sunAnomalyRad) * 0.003193;
        double twoElongationPlusSun = twoElongation + sunAnomalyRad;
        return speedThirdOrder - Math.cos(twoElongationPlusSun) * 0.003003
                + Math.cos(moonAnomalyRad - sunAnomalyRad + twoElongation) * 0.002577
                - Math.cos(twoLatitude - moonAnomalyRad) * 0.002567 - Math.cos(twoElongation - twoAnomaly) * 0.001794
                - Math.cos(moonAnomalyRad - twoLatitude - twoElongation) * 0.001716
                - Math.cos(twoElongationPlusSun - moonAnomalyRad) * 0.001698
                - Math.cos(twoElongation + twoLatitude) * 0.001415 + Math.cos(twoAnomaly - sunAnomalyRad) * 0.001183
                + Math.cos(elongationRad + sunAnomalyRad) * 0.00115 - Math.cos(elongationRad + moonAnomalyRad) * 0.001035
                - Math.cos(twoLatitude + twoAnomaly) * 0.001019 - Math.cos(sunAnomalyRad + twoAnomaly) * 0.001006;
    }

    /**
     * Sun times for the calendar's day and the next, each computed with the offset at its own
     * instant. The weekday is the one the last updateSunTimes stored, so update() for the same day
     * should come first.
     */
    public PanchangData.SunTimes getDayTimes(Calendar calendar) {
        double hours = currentDate.getHour() + currentDate.getMinute() / 60.0;
        double dayValue = currentDate.getDay() + hours / 24.0;
        gregorianToJulian(currentDate.getMonth(), dayValue, currentDate.getYear());
        int weekday = weekdayIndex;
        Calendar nextDay = (Calendar) calendar.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        double offset = AppSettings.getOffsetHours(calendar.getTimeInMillis());
        PanchangData.DayInfo today = PanchangData.computeDayInfo(calendar, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset);
        double nextOffset = AppSettings.getOffsetHours(nextDay.getTimeInMillis());
        PanchangData.DayInfo tomorrow = PanchangData.computeDayInfo(nextDay, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), nextOffset);
        PanchangData.SunTimes times = new PanchangData.SunTimes();
        times.weekday = weekday;
        times.sunriseMillis = today.sunrise.getTimeInMillis();
        times.nextSunriseMillis = tomorrow.sunrise.getTimeInMillis();
        times.sunsetMillis = today.sunset.getTimeInMillis();
        return times;
    }

    /**
     * Resets the start markers of the four range types to -1, so the next searches fill the start
     * holders first. It fills each lookup table only while that table is empty, so later calls
     * only reset the markers. Most public calculations begin by calling it.
     */
    public void init() {
        tithiStartDay = -1;
        tithiEndDay = -1;
        // 30 tithis, with number 1 to 30 in list order, so index i holds number i + 1. The fourth
        // argument is the colour code that getColor returns.
        if (tithis.isEmpty()) {
            tithis.add(new Tithi("\u0428.\u041f\u0440\u0430\u0442\u0438\u043f\u0430\u0434",
                    "\u041a\u0438\u043d\u0441\u0442\u0443\u0433\u0445\u043d\u0430", "\u0411\u0430\u0432\u0430", 2, 1));
            tithis.add(new Tithi("\u0428.\u0414\u0432\u0438\u0442\u044c\u044f", "\u0411\u0430\u043b\u0430\u0432\u0430",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", 1, 2));
            tithis.add(new Tithi("\u0428.\u0422\u0440\u0438\u0442\u044c\u044f", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430",
                    "\u0413\u0430\u0440\u0430", 1, 3));
            tithis.add(new Tithi("\u0428.\u0427\u0430\u0442\u0443\u0440\u0442\u0445\u0438",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", "\u0412\u0438\u0448\u0442\u0438", 0, 4));
            tithis.add(new Tithi("\u0428.\u041f\u0430\u043d\u0447\u0430\u043c\u0438", "\u0411\u0430\u0432\u0430",
                    "\u0411\u0430\u043b\u0430\u0432\u0430", 1, 5));
            tithis.add(new Tithi("\u0428.\u0428\u0430\u0448\u0442\u0438", "\u041a\u0430\u0443\u043b\u0430\u0432\u0430",
                    "\u0422\u0430\u0438\u0442\u0438\u043b\u0430", 2, 6));
            tithis.add(new Tithi("\u0428.\u0421\u0430\u043f\u0442\u0430\u043c\u0438", "\u0413\u0430\u0440\u0430",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", 1, 7));
            tithis.add(new Tithi("\u0428.\u0410\u0448\u0442\u0430\u043c\u0438", "\u0412\u0438\u0448\u0442\u0438",
                    "\u0411\u0430\u0432\u0430", 2, 8));
            tithis.add(new Tithi("\u0428.\u041d\u0430\u0432\u0430\u043c\u0438", "\u0411\u0430\u043b\u0430\u0432\u0430",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", 0, 9));
            tithis.add(new Tithi("\u0428.\u0414\u0430\u0448\u0430\u043c\u0438", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430",
                    "\u0413\u0430\u0440\u0430", 1, 10));
            tithis.add(new Tithi("\u0428.\u042d\u043a\u0430\u0434\u0430\u0448\u0438",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", "\u0412\u0438\u0448\u0442\u0438", 1, 11));
            tithis.add(new Tithi("\u0428.\u0414\u0432\u0430\u0434\u0430\u0448\u0438", "\u0411\u0430\u0432\u0430",
                    "\u0411\u0430\u043b\u0430\u0432\u0430", 2, 12));
            tithis.add(new Tithi("\u0428.\u0422\u0440\u0430\u0439\u043e\u0434\u0430\u0448\u0438",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430", 1, 13));
            tithis.add(new Tithi("\u0428.\u0427\u0430\u0442\u0443\u0440\u0434\u0430\u0448\u0438", "\u0413\u0430\u0440\u0430",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", 0, 14));
            tithis.add(new Tithi("\u041f\u0443\u0440\u043d\u0438\u043c\u0430", "\u0412\u0438\u0448\u0442\u0438",
                    "\u0411\u0430\u0432\u0430", 1, 15));
            tithis.add(new Tithi("\u041a.\u041f\u0440\u0430\u0442\u0438\u043f\u0430\u0434",
                    "\u0411\u0430\u043b\u0430\u0432\u0430", "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", 1, 16));
            tithis.add(new Tithi("\u041a.\u0414\u0432\u0438\u0442\u044c\u044f", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430",
                    "\u0413\u0430\u0440\u0430", 1, 17));
            tithis.add(new Tithi("\u041a.\u0422\u0440\u0438\u0442\u044c\u044f", "\u0412\u0430\u043d\u0438\u0434\u0436\u0430",
                    "\u0412\u0438\u0448\u0442\u0438", 1, 18));
            tithis.add(new Tithi("\u041a.\u0427\u0430\u0442\u0443\u0440\u0442\u0445\u0438", "\u0411\u0430\u0432\u0430",
                    "\u0411\u0430\u043b\u0430\u0432\u0430", 0, 19));
            tithis.add(new Tithi("\u041a.\u041f\u0430\u043d\u0447\u0430\u043c\u0438",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430", 1, 20));
            tithis.add(new Tithi("\u041a.\u0428\u0430\u0448\u0442\u0438", "\u0413\u0430\u0440\u0430",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", 2, 21));
            tithis.add(new Tithi("\u041a.\u0421\u0430\u043f\u0442\u0430\u043c\u0438", "\u0412\u0438\u0448\u0442\u0438",
                    "\u0411\u0430\u0432\u0430", 1, 22));
            tithis.add(new Tithi("\u041a.\u0410\u0448\u0442\u0430\u043c\u0438", "\u0411\u0430\u043b\u0430\u0432\u0430",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", 2, 23));
            tithis.add(new Tithi("\u041a.\u041d\u0430\u0432\u0430\u043c\u0438", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430",
                    "\u0413\u0430\u0440\u0430", 0, 24));
            tithis.add(new Tithi("\u041a.\u0414\u0430\u0448\u0430\u043c\u0438", "\u0412\u0430\u043d\u0438\u0434\u0436\u0430",
                    "\u0412\u0438\u0448\u0442\u0438", 1, 25));
            tithis.add(new Tithi("\u041a.\u042d\u043a\u0430\u0434\u0430\u0448\u0438", "\u0411\u0430\u0432\u0430",
                    "\u0411\u0430\u043b\u0430\u0432\u0430", 2, 26));
            tithis.add(new Tithi("\u041a.\u0414\u0432\u0430\u0434\u0430\u0448\u0438",
                    "\u041a\u0430\u0443\u043b\u0430\u0432\u0430", "\u0422\u0430\u0438\u0442\u0438\u043b\u0430", 2, 27));
            tithis.add(new Tithi("\u041a.\u0422\u0440\u0430\u0439\u043e\u0434\u0430\u0448\u0438", "\u0413\u0430\u0440\u0430",
                    "\u0412\u0430\u043d\u0438\u0434\u0436\u0430", 2, 28));
            tithis.add(new Tithi("\u041a.\u0427\u0430\u0442\u0443\u0440\u0434\u0430\u0448\u0438",
                    "\u0412\u0438\u0448\u0442\u0438", "\u0428\u0430\u043a\u0443\u043d\u0438", 0, 29));
            tithis.add(new Tithi("\u0410\u043c\u0430\u0432\u0430\u0441\u044c\u044f",
                    "\u0427\u0430\u0442\u0443\u0448\u043f\u0430\u0434\u0430", "\u041d\u0430\u0433\u0430", 0, 30));
        }
        karanaStartDay = -1;
        karanaEndDay = -1;
        // Eleven grahas, matching updateGraha's indices 0 to 10. The third argument is the value
        // that getColor returns.
        if (grahas.isEmpty()) {
            grahas.add(new Graha("\u0411\u0430\u0432\u0430", "\u0421\u043e\u043b\u043d\u0446\u0435", 1));
            grahas.add(new Graha("\u0411\u0430\u043b\u0430\u0432\u0430", "\u041b\u0443\u043d\u0430", 1));
            grahas.add(new Graha("\u041a\u0430\u0443\u043b\u0430\u0432\u0430", "\u041c\u0430\u0440\u0441", 1));
            grahas.add(new Graha("\u0422\u0430\u0438\u0442\u0438\u043b\u0430",
                    "\u041c\u0435\u0440\u043a\u0443\u0440\u0438\u0439", 1));
            grahas.add(new Graha("\u0413\u0430\u0440\u0430", "\u042e\u043f\u0438\u0442\u0435\u0440", 1));
            grahas.add(new Graha("\u0412\u0430\u043d\u0438\u0434\u0436\u0430", "\u0412\u0435\u043d\u0435\u0440\u0430", 1));
            grahas.add(new Graha("\u0412\u0438\u0448\u0442\u0438", "\u0421\u0430\u0442\u0443\u0440\u043d", 0));
            grahas.add(new Graha("\u0428\u0430\u043a\u0443\u043d\u0438", "\u043d\u0435\u0442", 0));
            grahas.add(new Graha("\u0427\u0430\u0442\u0443\u0448\u043f\u0430\u0434\u0430", "\u043d\u0435\u0442", 0));
            grahas.add(new Graha("\u041d\u0430\u0433\u0430", "\u043d\u0435\u0442", 0));
            grahas.add(new Graha("\u041a\u0438\u043d\u0441\u0442\u0443\u0433\u0445\u043d\u0430", "\u043d\u0435\u0442", 0));
        }
        // Seven varas, Sunday first, matching weekdayOf and the weekday name tables.
        if (varas.isEmpty()) {
            varas.add(new Vara("\u0420\u0430\u0432\u0438\u0432\u0430\u0440",
                    "\u0412\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u044c\u0435",
                    "\u0421\u043e\u043b\u043d\u0446\u0435", 2));
            varas.add(new Vara("\u0421\u043e\u043c\u0432\u0430\u0440",
                    "\u041f\u043e\u043d\u0435\u0434\u0435\u043b\u044c\u043d\u0438\u043a", "\u041b\u0443\u043d\u0430", 1));
            varas.add(new Vara("\u041c\u0430\u043d\u0433\u0430\u043b\u0432\u0430\u0440",
                    "\u0412\u0442\u043e\u0440\u043d\u0438\u043a", "\u041c\u0430\u0440\u0441", 0));
            varas.add(new Vara("\u0411\u0443\u0434\u0445\u0430\u0432\u0430\u0440", "\u0421\u0440\u0435\u0434\u0430",
                    "\u041c\u0435\u0440\u043a\u0443\u0440\u0438\u0439", 1));
            varas.add(new Vara("\u0413\u0443\u0440\u0443\u0432\u0430\u0440", "\u0427\u0435\u0442\u0432\u0435\u0440\u0433",
                    "\u042e\u043f\u0438\u0442\u0435\u0440", 1));
            varas.add(new Vara("\u0428\u0443\u043a\u0440\u0430\u0432\u0430\u0440",
                    "\u041f\u044f\u0442\u043d\u0438\u0446\u0430", "\u0412\u0435\u043d\u0435\u0440\u0430", 1));
            varas.add(new Vara("\u0428\u0430\u043d\u0438\u0432\u0430\u0440", "\u0421\u0443\u0431\u0431\u043e\u0442\u0430",
                    "\u0421\u0430\u0442\u0443\u0440\u043d", 0));
        }
        yogaStartDay = -1;
        yogaEndDay = -1;
        // 27 yogas in the order updateYoga indexes. The two Boolean locals only hold the shared
        // flag values.
        if (yogas.isEmpty()) {
            Boolean unfavorable;
            yogas.add(new Yoga("\u0412\u0438\u0448\u043a\u0443\u043c\u0431\u0445\u0430",
                    "\u0421\u043e\u0441\u0443\u0434 \u0441 \u044f\u0434\u043e\u043c", unfavorable = Boolean.FALSE));
            Boolean favorable;
            yogas.add(new Yoga("\u041f\u0440\u0438\u0442\u0438", "\u041d\u0435\u0436\u043d\u043e\u0441\u0442\u044c",
                    favorable = Boolean.TRUE));
            yogas.add(new Yoga("\u0410\u044e\u0448\u043c\u0430\u043d",
                    "\u0414\u043e\u043b\u0433\u043e\u0432\u0435\u0447\u043d\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0421\u0430\u0443\u0431\u0445\u0430\u0433\u044c\u044f", "\u0423\u0434\u0430\u0447\u0430",
                    favorable));
            yogas.add(new Yoga("\u0428\u043e\u0431\u0445\u0430\u043d\u0430",
                    "\u041a\u0440\u0430\u0441\u0438\u0432\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0410\u0442\u0438\u0433\u0430\u043d\u0434\u0430",
                    "\u041c\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0431\u043b\u0435\u043c", unfavorable));
            yogas.add(new Yoga("\u0421\u0443\u043a\u0430\u0440\u043c\u0430",
                    "\u0425\u043e\u0440\u043e\u0448\u0430\u044f \u0440\u0430\u0431\u043e\u0442\u0430", favorable));
            yogas.add(new Yoga("\u0414\u0445\u0440\u0438\u0442\u0438",
                    "\u0423\u0441\u0442\u043e\u0439\u0447\u0438\u0432\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0428\u0443\u043b\u0430", "\u041a\u043e\u043f\u044c\u0435", unfavorable));
            yogas.add(new Yoga("\u0413\u0430\u043d\u0434\u0430",
                    "\u041f\u0440\u0435\u043f\u044f\u0442\u0441\u0442\u0432\u0438\u044f", unfavorable));
            yogas.add(new Yoga("\u0412\u0440\u0438\u0434\u0434\u0445\u0438", "\u041f\u043e\u0434\u044a\u0435\u043c", favorable));
            yogas.add(new Yoga("\u0414\u0445\u0440\u0443\u0432\u0430",
                    "\u041d\u0435\u043f\u043e\u043a\u043e\u043b\u0435\u0431\u0438\u043c\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0412\u044c\u044f\u0433\u0445\u0430\u0442\u0430",
                    "\u0421\u043c\u0435\u0440\u0442\u0435\u043b\u044c\u043d\u0430\u044f", unfavorable));
            yogas.add(new Yoga("\u0425\u0430\u0440\u0448\u0430\u043d\u0430",
                    "\u0420\u0430\u0434\u043e\u0441\u0442\u043d\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0412\u0430\u0434\u0436\u0440\u0430",
                    "\u0422\u0432\u0435\u0440\u0434\u0430\u044f / \u0410\u043b\u043c\u0430\u0437", unfavorable));
            yogas.add(new Yoga("\u0421\u0438\u0434\u0434\u0445\u0438", "\u0423\u0441\u043f\u0435\u0445", favorable));
            yogas.add(new Yoga("\u0412\u044c\u044f\u0442\u0438\u043f\u0430\u0442\u0430",
                    "\u041a\u0430\u0442\u0430\u0441\u0442\u0440\u043e\u0444\u0430", unfavorable));
            yogas.add(new Yoga("\u0412\u0430\u0440\u0438\u044f\u043d\u0430", "\u041a\u043e\u043c\u0444\u043e\u0440\u0442",
                    favorable));
            yogas.add(new Yoga("\u041f\u0430\u0440\u0438\u0433\u0445\u0430",
                    "\u0416\u0435\u043b\u0435\u0437\u043d\u044b\u0439 \u043f\u0440\u0443\u0442", unfavorable));
            yogas.add(new Yoga("\u0428\u0438\u0432\u0430",
                    "\u0411\u043b\u0430\u0433\u043e\u043f\u0440\u0438\u044f\u0442\u043d\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0421\u0438\u0434\u0434\u0445\u0430",
                    "\u0417\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043d\u043e\u0441\u0442\u044c", favorable));
            yogas.add(new Yoga("\u0421\u0430\u0434\u0445\u044c\u044f",
                    "\u0414\u043e\u0441\u0442\u0438\u0436\u0438\u043c\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0428\u0443\u0431\u0445\u0430",
                    "\u0411\u043b\u0430\u0433\u043e\u043f\u0440\u0438\u044f\u0442\u043d\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0428\u0443\u043a\u043b\u0430", "\u0427\u0438\u0441\u0442\u0430\u044f", favorable));
            yogas.add(new Yoga("\u0411\u0440\u0430\u0445\u043c\u0430",
                    "\u041d\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u044d\u043d\u0435\u0440\u0433\u0438\u0435\u0439",
                    favorable));
            yogas.add(new Yoga("\u0418\u043d\u0434\u0440\u0430",
                    "\u041f\u0440\u0435\u0434\u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044c", favorable));
            yogas.add(new Yoga("\u0412\u0430\u0439\u0434\u0445\u0440\u0438\u0442\u0438",
                    "\u041f\u0440\u0435\u043a\u0440\u0430\u0449\u0435\u043d\u0438\u0435", unfavorable));
        }
        // Ten taras: positions 0 to 8 are numbered 1 to 9 and position 9 is numbered 0, covering
        // updateTara's index range 0 to 9.
        if (taras.isEmpty()) {
            Boolean unfavorable;
            taras.add(new Tara("1-\u0414\u0436\u0430\u043d\u043c\u0430",
                    "\u041e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u044c \u0434\u043b\u044f \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u044f",
                    1, unfavorable = Boolean.FALSE));
            Boolean favorable;
            taras.add(new Tara("2-\u0421\u0430\u043c\u043f\u0430\u0442",
                    "\u0411\u043e\u0433\u0430\u0442\u0441\u0442\u0432\u043e", 2, favorable = Boolean.TRUE));
            taras.add(new Tara("3-\u0412\u0438\u043f\u0430\u0442", "\u041e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u044c",
                    3, unfavorable));
            taras.add(new Tara("4-\u041a\u0448\u0435\u043c\u0430",
                    "\u0411\u043b\u0430\u0433\u043e\u043f\u043e\u043b\u0443\u0447\u0438\u0435", 4, favorable));
            taras.add(new Tara("5-\u041f\u0440\u0430\u0442\u0439\u0430\u043a",
                    "\u041f\u0440\u0435\u043f\u044f\u0442\u0441\u0442\u0432\u0438\u044f", 5, unfavorable));
            taras.add(new Tara("6-\u0421\u0430\u0434\u0445\u0430\u043d\u0430",
                    "\u0414\u043e\u0441\u0442\u0438\u0436\u0435\u043d\u0438\u0435", 6, favorable));
            taras.add(new Tara("7-\u041d\u0430\u0438\u0434\u0445\u0430\u043d\u0430", "\u0421\u043c\u0435\u0440\u0442\u044c",
                    7, unfavorable));
            Boolean friendly;
            taras.add(new Tara("8-\u041c\u0438\u0442\u0440\u0430", "\u0414\u0440\u0443\u0433", 8, friendly = favorable));
            taras.add(new Tara("9-\u041f\u0430\u0440\u0430\u043c-\u041c\u0438\u0442\u0440\u0430",
                    "\u041b\u0443\u0447\u0448\u0438\u0439 \u0434\u0440\u0443\u0433", 9, friendly));
            taras.add(new Tara("0-\u041f\u0430\u0440\u0430\u043c-\u041c\u0438\u0442\u0440\u0430",
                    "\u041b\u0443\u0447\u0448\u0438\u0439 \u0434\u0440\u0443\u0433", 0, friendly));
        }
        nakshatraStartDay = -1;
        nakshatraEndDay = -1;
        // 27 nakshatras with sequence 1 to 27 in list order. The fifth argument (0, 1 or 2) is the
        // colour code, and the third is a hex colour string.
        if (nakshatras.isEmpty()) {
            nakshatras.add(new Nakshatra("\u0410\u0448\u0432\u0438\u043d\u0438", "\u041b\u0435\u0433\u043a\u0430\u044f", "#00CCFF",
                    "\u041a\u0435\u0442\u0443", 1, 1));
            nakshatras.add(new Nakshatra("\u0411\u0445\u0430\u0440\u0430\u043d\u0438", "\u0423\u0436\u0430\u0441\u043d\u0430\u044f",
                    "#7D2000", "\u0412\u0435\u043d\u0435\u0440\u0430", 0, 2));
            nakshatras.add(new Nakshatra("\u041a\u0440\u0438\u0442\u0442\u0438\u043a\u0430",
                    "\u0421\u043c\u0435\u0448\u0430\u043d\u043d\u0430\u044f", "#CC00FF",
                    "\u0421\u043e\u043b\u043d\u0446\u0435", 2, 3));
            nakshatras.add(new Nakshatra("\u0420\u043e\u0445\u0438\u043d\u0438",
                    "\u0424\u0438\u043a\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f", "#0000FF",
                    "\u041b\u0443\u043d\u0430", 1, 4));
            nakshatras.add(new Nakshatra("\u041c\u0440\u0438\u0433\u0430\u0448\u0438\u0440\u0448\u0430",
                    "\u041c\u044f\u0433\u043a\u0430\u044f", "#11AC0D", "\u041c\u0430\u0440\u0441", 1, 5));
            nakshatras.add(new Nakshatra("\u0410\u0440\u0434\u0440\u0430", "\u0413\u0440\u043e\u0437\u043d\u0430\u044f", "#FF0000",
                    "\u0420\u0430\u0445\u0443", 0, 6));
            nakshatras.add(new Nakshatra("\u041f\u0443\u043d\u0430\u0440\u0432\u0430\u0441\u0443",
                    "\u041f\u043e\u0434\u0432\u0438\u0436\u043d\u0430\u044f", "#FF9900",
                    "\u042e\u043f\u0438\u0442\u0435\u0440", 1, 7));
            nakshatras.add(new Nakshatra("\u041f\u0443\u0448\u044c\u044f", "\u041b\u0435\u0433\u043a\u0430\u044f", "#00CCFF",
                    "\u0421\u0430\u0442\u0443\u0440\u043d", 1, 8));
            nakshatras.add(new Nakshatra("\u0410\u0448\u043b\u0435\u0448\u0430", "\u0413\u0440\u043e\u0437\u043d\u0430\u044f",
                    "#FF0000", "\u041c\u0435\u0440\u043a\u0443\u0440\u0438\u0439", 0, 9));
            nakshatras.add(new Nakshatra("\u041c\u0430\u0433\u0445\u0430", "\u0423\u0436\u0430\u0441\u043d\u0430\u044f", "#7D2000",
                    "\u041a\u0435\u0442\u0443", 0, 10));
            nakshatras.add(new Nakshatra("\u041f.\u041f\u0445\u0430\u043b\u0433\u0443\u043d\u0438",
                    "\u0423\u0436\u0430\u0441\u043d\u0430\u044f", "#7D2000", "\u0412\u0435\u043d\u0435\u0440\u0430", 0,
                    11));
            nakshatras.add(new Nakshatra("\u0423.\u041f\u0445\u0430\u043b\u0433\u0443\u043d\u0438",
                    "\u0424\u0438\u043a\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f", "#0000FF",
                    "\u0421\u043e\u043b\u043d\u0446\u0435", 1, 12));
            nakshatras.add(new Nakshatra("\u0425\u0430\u0441\u0442\u0430", "\u041b\u0435\u0433\u043a\u0430\u044f", "#00CCFF",
                    "\u041b\u0443\u043d\u0430", 1, 13));
            nakshatras.add(new Nakshatra("\u0427\u0438\u0442\u0440\u0430", "\u041c\u044f\u0433\u043a\u0430\u044f", "#11AC0D",
                    "\u041c\u0430\u0440\u0441", 1, 14));
            nakshatras.add(new Nakshatra("\u0421\u0432\u0430\u0442\u0438", "\u041f\u043e\u0434\u0432\u0438\u0436\u043d\u0430\u044f",
                    "#FF9900", "\u0420\u0430\u0445\u0443", 1, 15));
            nakshatras.add(new Nakshatra("\u0412\u0438\u0448\u0430\u043a\u0445\u0430",
                    "\u0421\u043c\u0435\u0448\u0430\u043d\u043d\u0430\u044f", "#CC00FF",
                    "\u042e\u043f\u0438\u0442\u0435\u0440", 2, 16));
            nakshatras.add(new Nakshatra("\u0410\u043d\u0443\u0440\u0430\u0434\u0445\u0430", "\u041c\u044f\u0433\u043a\u0430\u044f",
                    "#11AC0D", "\u0421\u0430\u0442\u0443\u0440\u043d", 2, 17));
            nakshatras.add(new Nakshatra("\u0414\u0436\u0439\u0435\u0448\u0442\u0445\u0430",
                    "\u0413\u0440\u043e\u0437\u043d\u0430\u044f", "#FF0000",
                    "\u041c\u0435\u0440\u043a\u0443\u0440\u0438\u0439", 0, 18));
            nakshatras.add(new Nakshatra("\u041c\u0443\u043b\u0430", "\u0413\u0440\u043e\u0437\u043d\u0430\u044f", "#FF0000",
                    "\u041a\u0435\u0442\u0443", 0, 19));
            nakshatras.add(new Nakshatra("\u041f.\u0410\u0448\u0430\u0434\u0445\u0430", "\u0423\u0436\u0430\u0441\u043d\u0430\u044f",
                    "#7D2000", "\u0412\u0435\u043d\u0435\u0440\u0430", 0, 20));
            nakshatras.add(new Nakshatra("\u0423.\u0410\u0448\u0430\u0434\u0445\u0430",
                    "\u0424\u0438\u043a\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f", "#0000FF",
                    "\u0421\u043e\u043b\u043d\u0446\u0435", 1, 21));
            nakshatras.add(new Nakshatra("\u0428\u0440\u0430\u0432\u0430\u043d\u0430",
                    "\u041f\u043e\u0434\u0432\u0438\u0436\u043d\u0430\u044f", "#FF9900", "\u041b\u0443\u043d\u0430", 1,
                    22));
            nakshatras.add(new Nakshatra("\u0414\u0445\u0430\u043d\u0438\u0448\u0442\u0445\u0430",
                    "\u041f\u043e\u0434\u0432\u0438\u0436\u043d\u0430\u044f", "#FF9900", "\u041c\u0430\u0440\u0441", 1,
                    23));
            nakshatras.add(new Nakshatra("\u0428\u0430\u0442\u0430\u0431\u0445\u0438\u0448\u0430",
                    "\u041f\u043e\u0434\u0432\u0438\u0436\u043d\u0430\u044f", "#FF9900", "\u0420\u0430\u0445\u0443", 1,
                    24));
            nakshatras.add(new Nakshatra("\u041f.\u0411\u0445\u0430\u0434\u0440\u0430\u043f\u0430\u0434\u0430",
                    "\u0423\u0436\u0430\u0441\u043d\u0430\u044f", "#663300", "\u042e\u043f\u0438\u0442\u0435\u0440", 0,
                    25));
            nakshatras.add(new Nakshatra("\u0423.\u0411\u0445\u0430\u0434\u0440\u0430\u043f\u0430\u0434\u0430",
                    "\u0424\u0438\u043a\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f", "#0000FF",
                    "\u0421\u0430\u0442\u0443\u0440\u043d", 1, 26));
            nakshatras.add(new Nakshatra("\u0420\u0435\u0432\u0430\u0442\u0438", "\u041c\u044f\u0433\u043a\u0430\u044f", "#11AC0D",
                    "\u041c\u0435\u0440\u043a\u0443\u0440\u0438\u0439", 1, 27));
        }
        // 93 Moon terms. Each row gives the multiples of the Moon's anomaly, the Sun's anomaly,
        // the latitude argument and the elongation, then the amplitude in arcseconds. The count
        // must stay 93 for the loops.
        if (lunarTerms.isEmpty()) {
            lunarTerms.add(new LunarTerm(0, 0, 0, 4, 13.902));
            lunarTerms.add(new LunarTerm(0, 0, 0, 2, 2369.912));
            lunarTerms.add(new LunarTerm(1, 0, 0, 4, 1.979));
            lunarTerms.add(new LunarTerm(1, 0, 0, 2, 191.953));
            lunarTerms.add(new LunarTerm(1, 0, 0, 0, 22639.5));
            lunarTerms.add(new LunarTerm(1, 0, 0, -2, -4586.465));
            lunarTerms.add(new LunarTerm(1, 0, 0, -4, -38.428));
            lunarTerms.add(new LunarTerm(1, 0, 0, -6, -0.393));
            lunarTerms.add(new LunarTerm(0, 1, 0, 4, -0.289));
            lunarTerms.add(new LunarTerm(0, 1, 0, 2, -24.42));
            lunarTerms.add(new LunarTerm(0, 1, 0, 0, -668.146));
            lunarTerms.add(new LunarTerm(0, 1, 0, -2, -165.145));
            lunarTerms.add(new LunarTerm(0, 1, 0, -4, -1.877));
            lunarTerms.add(new LunarTerm(0, 0, 0, 3, 0.403));
            lunarTerms.add(new LunarTerm(0, 0, 0, 1, -125.154));
            lunarTerms.add(new LunarTerm(2, 0, 0, 4, 0.213));
            lunarTerms.add(new LunarTerm(2, 0, 0, 2, 14.387));
            lunarTerms.add(new LunarTerm(2, 0, 0, 0, 769.016));
            lunarTerms.add(new LunarTerm(2, 0, 0, -2, -211.656));
            lunarTerms.add(new LunarTerm(2, 0, 0, -4, -30.773));
            lunarTerms.add(new LunarTerm(2, 0, 0, -6, -0.57));
            lunarTerms.add(new LunarTerm(1, 1, 0, 2, -2.921));
            lunarTerms.add(new LunarTerm(1, 1, 0, 0, -109.673));
            lunarTerms.add(new LunarTerm(1, 1, 0, -2, -205.962));
            lunarTerms.add(new LunarTerm(1, 1, 0, -4, -4.391));
            lunarTerms.add(new LunarTerm(1, -1, 0, 4, 0.283));
            lunarTerms.add(new LunarTerm(1, -1, 0, 2, 14.577));
            lunarTerms.add(new LunarTerm(1, -1, 0, 0, 147.687));
            lunarTerms.add(new LunarTerm(1, -1, 0, -2, 28.475));
            lunarTerms.add(new LunarTerm(1, -1, 0, -4, 0.636));
            lunarTerms.add(new LunarTerm(0, 2, 0, 2, -0.189));
            lunarTerms.add(new LunarTerm(0, 2, 0, 0, -7.486));
            lunarTerms.add(new LunarTerm(0, 2, 0, -2, -8.096));
            lunarTerms.add(new LunarTerm(0, 0, 2, 2, -5.741));
            lunarTerms.add(new LunarTerm(0, 0, 2, 0, -411.608));
            lunarTerms.add(new LunarTerm(0, 0, 2, -2, -55.173));
            lunarTerms.add(new LunarTerm(0, 0, 2, -4, 0.025));
            lunarTerms.add(new LunarTerm(1, 0, 0, 1, -8.466));
            lunarTerms.add(new LunarTerm(1, 0, 0, -1, 18.609));
            lunarTerms.add(new LunarTerm(1, 0, 0, -3, 3.215));
            lunarTerms.add(new LunarTerm(0, 1, 0, 1, 18.023));
            lunarTerms.add(new LunarTerm(0, 1, 0, -1, 0.56));
            lunarTerms.add(new LunarTerm(3, 0, 0, 2, 1.06));
            lunarTerms.add(new LunarTerm(3, 0, 0, 0, 36.124));
            lunarTerms.add(new LunarTerm(3, 0, 0, -2, -13.193));
            lunarTerms.add(new LunarTerm(3, 0, 0, -4, -1.187));
            lunarTerms.add(new LunarTerm(3, 0, 0, -6, -0.293));
            lunarTerms.add(new LunarTerm(2, 1, 0, 2, -0.29));
            lunarTerms.add(new LunarTerm(2, 1, 0, 0, -7.649));
            lunarTerms.add(new LunarTerm(2, 1, 0, -2, -8.627));
            lunarTerms.add(new LunarTerm(2, 1, 0, -4, -2.74));
            lunarTerms.add(new LunarTerm(2, -1, 0, 2, 1.181));
            lunarTerms.add(new LunarTerm(2, -1, 0, 0, 9.703));
            lunarTerms.add(new LunarTerm(2, -1, 0, -2, -2.494));
            lunarTerms.add(new LunarTerm(2, -1, 0, -4, 0.36));
            lunarTerms.add(new LunarTerm(1, 2, 0, 0, -1.167));
            lunarTerms.add(new LunarTerm(1, 2, 0, -2, -7.412));
            lunarTerms.add(new LunarTerm(1, 2, 0, -4, -0.311));
            lunarTerms.add(new LunarTerm(1, -2, 0, 2, 0.757));
            lunarTerms.add(new LunarTerm(1, -2, 0, 0, 2.58));
            lunarTerms.add(new LunarTerm(1, -2, 0, -2, 2.533));
            lunarTerms.add(new LunarTerm(0, 3, 0, -2, -0.344));
            lunarTerms.add(new LunarTerm(1, 0, 2, 2, -0.992));
            lunarTerms.add(new LunarTerm(1, 0, 2, 0, -45.099));
            lunarTerms.add(new LunarTerm(1, 0, 2, -2, -0.179));
            lunarTerms.add(new LunarTerm(1, 0, -2, 2, -6.382));
            lunarTerms.add(new LunarTerm(1, 0, -2, 0, 39.528));
            lunarTerms.add(new LunarTerm(1, 0, -2, -2, 9.366));
            lunarTerms.add(new LunarTerm(0, 1, 2, 0, 0.415));
            lunarTerms.add(new LunarTerm(0, 1, 2, -2, -2.152));
            lunarTerms.add(new LunarTerm(0, 1, -2, 2, -1.44));
            lunarTerms.add(new LunarTerm(0, 1, -2, -2, 0.384));
            lunarTerms.add(new LunarTerm(2, 0, 0, 1, -0.586));
            lunarTerms.add(new LunarTerm(2, 0, 0, -1, 1.75));
            lunarTerms.add(new LunarTerm(2, 0, 0, -3, 1.225));
            lunarTerms.add(new LunarTerm(1, 1, 0, 1, 1.267));
            lunarTerms.add(new LunarTerm(1, -1, 0, -1, -1.089));
            lunarTerms.add(new LunarTerm(0, 0, 2, -1, 0.584));
            lunarTerms.add(new LunarTerm(4, 0, 0, 0, 1.938));
            lunarTerms.add(new LunarTerm(4, 0, 0, -2, -0.952));
            lunarTerms.add(new LunarTerm(3, 1, 0, 0, -0.551));
            lunarTerms.add(new LunarTerm(3, 1, 0, -2, -0.482));
            lunarTerms.add(new LunarTerm(3, -1, 0, 0, 0.681));
            lunarTerms.add(new LunarTerm(2, 0, 2, 0, -3.996));
            lunarTerms.add(new LunarTerm(2, 0, 2, -2, 0.557));
            lunarTerms.add(new LunarTerm(2, 0, -2, 2, -0.459));
            lunarTerms.add(new LunarTerm(2, 0, -2, 0, -1.298));
            lunarTerms.add(new LunarTerm(2, 0, -2, -2, 0.538));
            lunarTerms.add(new LunarTerm(1, 1, -2, -2, 0.426));
            lunarTerms.add(new LunarTerm(1, -1, 2, 0, -0.304));
            lunarTerms.add(new LunarTerm(1, -1, -2, 2, -0.372));
            lunarTerms.add(new LunarTerm(0, 0, 4, 0, 0.418));
            lunarTerms.add(new LunarTerm(2, -1, 0, -1, -0.352));
        }
        // 27 solar terms. The amplitude comes first here, then the four multiples, unlike
        // LunarTerm's argument order.
        if (solarTerms.isEmpty()) {
            solarTerms.add(new SolarTerm(0.127, 0, 0, 0, 6));
            solarTerms.add(new SolarTerm(-0.151, 0, 2, 0, -4));
            solarTerms.add(new SolarTerm(-0.085, 0, 0, 2, 4));
            solarTerms.add(new SolarTerm(0.15, 0, 1, 0, 3));
            solarTerms.add(new SolarTerm(-0.091, 2, 1, 0, -6));
            solarTerms.add(new SolarTerm(-0.103, 0, 3, 0, 0));
            solarTerms.add(new SolarTerm(-0.301, 1, 0, 2, -4));
            solarTerms.add(new SolarTerm(0.202, 1, 0, -2, -4));
            solarTerms.add(new SolarTerm(0.137, 1, 1, 0, -1));
            solarTerms.add(new SolarTerm(0.233, 1, 1, 0, -3));
            solarTerms.add(new SolarTerm(-0.122, 1, -1, 0, 1));
            solarTerms.add(new SolarTerm(-0.276, 1, -1, 0, -3));
            solarTerms.add(new SolarTerm(0.255, 0, 0, 2, 1));
            solarTerms.add(new SolarTerm(0.254, 0, 0, 2, -3));
            solarTerms.add(new SolarTerm(-0.1, 3, 1, 0, -4));
            solarTerms.add(new SolarTerm(-0.183, 3, -1, 0, -2));
            solarTerms.add(new SolarTerm(-0.297, 2, 2, 0, -2));
            solarTerms.add(new SolarTerm(-0.161, 2, 2, 0, -4));
            solarTerms.add(new SolarTerm(0.197, 2, -2, 0, 0));
            solarTerms.add(new SolarTerm(0.254, 2, -2, 0, -2));
            solarTerms.add(new SolarTerm(-0.25, 1, 3, 0, -2));
            solarTerms.add(new SolarTerm(-0.123, 2, 0, 2, 2));
            solarTerms.add(new SolarTerm(0.173, 2, 0, -2, -4));
            solarTerms.add(new SolarTerm(0.263, 1, 1, 2, 0));
            solarTerms.add(new SolarTerm(0.13, 3, 0, 0, -1));
            solarTerms.add(new SolarTerm(0.113, 5, 0, 0, 0));
            solarTerms.add(new SolarTerm(0.092, 3, 0, 2, -2));
        }
    }

    /**
     * Analyses one moment: stores the fields, checks them, computes the sun times and the
     * longitudes, then each index with its range. The index steps read moonLongitude and
     * sunLongitude, which the searches never rewrite. updateTara comes last because it replaces
     * julianDay and the Moon scratch values with birth values. An invalid date returns early and
     * leaves all earlier results in place.
     */
    public void update(Calendar curDate, boolean shiftBeforeSunrise) {
        setSunDate(curDate);
        if (isDateInvalid()) {
            return;
        }
        // updateSunTimes reads currentDate, so it must follow setSunDate.
        updateSunTimes(curDate, shiftBeforeSunrise);
        updateSolarValues(currentDate);
        updateYoga();
        updateNakshatra();
        updateTithi();
        updateGraha();
        updateTara();
    }

    /**
     * Matches by CalendarDay, so only the date counts. The list holds only days found by earlier
     * scans or added through addEkadashiDate.
     */
    public boolean isEkadashi(Calendar calendar) {
        CalendarDay calendarDay = new CalendarDay(calendar.getTime());
        if (ekadashiDates.contains(calendarDay)) {
            return true;
        }
        return false;
    }

    public void calculateEventsAtDate(Calendar calendar) {
        Calendar date = (Calendar) calendar.clone();
        // The pancha event is reset to -1, so only events found for this day leave a value;
        // addEvent overwrites it.
        AppSettings.setPanchaDateEvent(-1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        init();
        // A full update at local midnight, with shiftBeforeSunrise false so the weekday is the
        // calendar day's. The eclipse branches store the tithi text it produces.
        update(date, false);
        // Calendar.MONTH is zero-based here. An eclipse day returns at once, so it is never
        // checked for ekadashi or moon phases.
        // Its tithi at 00:00 is stored first, as the probes below store theirs on other days.
        if (ReferenceDates.listPrimaryDays(context, date.get(Calendar.YEAR), date.get(Calendar.MONTH)).contains(dayOfMonth)) {
            AppUtils.saveTithiInfo(currentTithi.number, date.get(Calendar.YEAR), tithiText, date);
            AppSettings.setPanchaTithiNum(currentTithi.number);
            addEvent(0, date, "\u0421\u043e\u043b.\u0437\u0430\u0442\u043c\u0435\u043d\u0438\u0435");
            return;
        }
        if (ReferenceDates.listSecondaryDays(context, date.get(Calendar.YEAR), date.get(Calendar.MONTH)).contains(dayOfMonth)) {
            AppUtils.saveTithiInfo(currentTithi.number, date.get(Calendar.YEAR), tithiText, date);
            AppSettings.setPanchaTithiNum(currentTithi.number);
            addEvent(2, date, "\u041b\u0443\u043d.\u0437\u0430\u0442\u043c\u0435\u043d\u0438\u0435");
            return;
        }
        // Probes the day at 00:00, 12:00 and 23:59 and stops at the first probe that falls in
        // tithi 11 or 26. Each probe can also record a full or new moon day.
        if (!checkEkadashiAt(date, 0, 0, true, date.get(Calendar.MONTH)) && !checkEkadashiAt(date, 12, 0, true, date.get(Calendar.MONTH))) {
            checkEkadashiAt(date, 23, 59, true, date.get(Calendar.MONTH));
        }
    }

    public void calculateEclipseAtDate(Calendar calendar) {
        Log.e("not_issue", "calculateEclipseAtDate");
        NavLogger.INSTANCE.appendLog(context, ">>>>>> calculateEclipseAtDate: " + calendar.getTime(), "alarms.log");
        // clearEvents empties the ekadashi, moon and eclipse lists, so a scan rebuilds them for
        // this month only.
        clearEvents();
        // daysInMonth takes the zero-based month, as returned by get(Calendar.MONTH).
        int days = daysInMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        // The last day of the previous month is probed with sameMonthOnly false and this month as
        // testMonth. An ekadashi that starts there but whose event day moves to the 1st is still
        // recorded.
        Calendar previousDay = Calendar.getInstance();
        previousDay.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        previousDay.add(Calendar.DAY_OF_MONTH, -1);
        if (!checkEkadashiAt(previousDay, 0, 0, false, calendar.get(Calendar.MONTH))
                && !checkEkadashiAt(previousDay, 12, 0, false, calendar.get(Calendar.MONTH))) {
            checkEkadashiAt(previousDay, 23, 59, false, calendar.get(Calendar.MONTH));
        }
        int i = 0;
        // Then each day from 1 to days is analysed; February 2024, for example, gives 29 days.
        while (i < days) {
            Calendar dayCalendar = Calendar.getInstance();
            i++;
            dayCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), i, 0, 0, 0);
            calculateEventsAtDate(dayCalendar);
        }
    }

    /**
     * Analyses calDate at hour:minute, stores the tithi info and records full and new moon days.
     * It returns TRUE when the tithi is 11 or 26 and FALSE otherwise, or for an invalid date.
     * testMonth, zero-based, limits every event to that month.
     */
    public Boolean checkEkadashiAt(Calendar calDate, int hour, int minute, boolean sameMonthOnly, int testMonth) {
        Calendar calDate1 = (Calendar) calDate.clone();
        calDate1.set(Calendar.HOUR_OF_DAY, 0);
        calDate1.set(Calendar.MINUTE, 0);
        calDate1.set(Calendar.SECOND, 0);
        calDate1.set(Calendar.MILLISECOND, 0);
        Calendar calDateCopy = (Calendar) calDate1.clone();
        // init() resets the tithi start marker, so updateTithi's search fills tithiStartHolder
        // with this tithi's start.
        init();
        double offset = AppSettings.getOffsetHours(calDateCopy.getTimeInMillis());
        Calendar sunrise = PanchangData.computeDayInfo(calDateCopy, AppSettings.getCurrentLatitude(),
                AppSettings.getCurrentLongitude(), offset).sunrise;
        // The reference time is 10:00 on the sunrise's date. Full and new moon count only when
        // their tithi ends after it.
        Calendar sunriseUsed = (Calendar) sunrise.clone();
        sunriseUsed.set(Calendar.HOUR_OF_DAY, 10);
        sunriseUsed.set(Calendar.MINUTE, 0);
        sunriseUsed.set(Calendar.SECOND, 0);
        sunriseUsed.set(Calendar.MILLISECOND, 0);
        Calendar calDateAt = (Calendar) calDateCopy.clone();
        calDateAt.set(Calendar.HOUR_OF_DAY, hour);
        calDateAt.set(Calendar.MINUTE, minute);
        // Only the longitudes and the tithi are computed here. The sun times and the other indices
        // keep the values of the last update().
        setSunDate(calDateAt);
        if (isDateInvalid()) {
            return Boolean.FALSE;
        }
        updateSolarValues(currentDate);
        updateTithi();
        int tithiIndex = currentTithi.number;
        AppUtils.saveTithiInfo(tithiIndex, sunrise.get(Calendar.YEAR), this.tithiText, calDate1);
        AppSettings.setPanchaTithiNum(tithiIndex);
        DateFormat dateFormatter = new SimpleDateFormat("d MMM HH:mm",
                com.prolificinteractive.materialcalendarview.AppLocale.get());
        if (tithiIndex == 15) {
            Calendar dateToTest = Calendar.getInstance();
            try {
                String text = this.tithiText;
                // The end text is parsed back with the same "d MMM HH:mm" pattern that
                // formatEventTime wrote, and the year is taken from the sunrise. If parsing fails,
                // dateToTest keeps the current time.
                dateToTest.setTime(dateFormatter.parse(text.substring(text.indexOf("\u2013") + 1).trim()));
                dateToTest.set(Calendar.YEAR, sunrise.get(Calendar.YEAR));
            } catch (ParseException e) {
                Logger.logException(e);
            }
            // For example, a tithi 15 that ends at 14:20 is past 10:00, so the day is added as a
            // full moon; one that ends at 08:00 is not.
            if (dateToTest.getTimeInMillis() > sunriseUsed.getTimeInMillis() && testMonth == calDate1.get(Calendar.MONTH)) {
                addEvent(4, calDate1, context.getString(paladin.com.mantra.R.string.polnolunie));
            }
        }
        if (tithiIndex == 30) {
            Calendar dateToTest = Calendar.getInstance();
            try {
                String text = this.tithiText;
                dateToTest.setTime(dateFormatter.parse(text.substring(text.indexOf("\u2013") + 1).trim()));
                dateToTest.set(Calendar.YEAR, sunrise.get(Calendar.YEAR));
            } catch (ParseException e) {
                Logger.logException(e);
            }
            if (dateToTest.getTimeInMillis() > sunriseUsed.getTimeInMillis() && testMonth == calDate1.get(Calendar.MONTH)) {
                addEvent(5, calDate1, context.getString(paladin.com.mantra.R.string.novolunie));
            }
        }
        // Only tithis 11 and 26 go on to the ekadashi placement.
        if (tithiIndex != 26 && tithiIndex != 11) {
            return Boolean.FALSE;
        }
        // The threshold is 96 minutes before sunrise; a tithi that starts later than this places
        // the event on the next day.
        sunrise.add(Calendar.MINUTE, -96);
        Date tithiStart = tithiStartHolder.getDate();
        Calendar tithiStartCal = Calendar.getInstance();
        tithiStartCal.setTime(tithiStart);
        // The tithi start text has no year, so the year is taken from sunrise. When the start
        // falls in December and sunrise in January, the previous year is used.
        tithiStartCal.set(Calendar.YEAR, tithiStartCal.get(Calendar.MONTH) == Calendar.DECEMBER && sunrise.get(Calendar.MONTH) == Calendar.JANUARY ? sunrise.get(Calendar.YEAR) - 1 : sunrise.get(Calendar.YEAR));
        Calendar eventDay = (Calendar) calDateCopy.clone();
        // For example, sunrise at 06:00 gives a threshold of 04:24. A start at 07:30 moves the
        // event to the next day, while a start at 03:00 keeps it on this day.
        if (tithiStartCal.after(sunrise)) {
            eventDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A start before this day's midnight means the tithi began the day before. If it began
        // after the previous day's sunrise, only the settings get event 3 and this day of month.
        // Nothing is added to the list, and TRUE is returned.
        if (tithiStartCal.before(calDateCopy)) {
            Calendar dayBefore = (Calendar) calDateCopy.clone();
            dayBefore.add(Calendar.DAY_OF_MONTH, -1);
            if (tithiStartCal.after(PanchangData.computeDayInfo(dayBefore, AppSettings.getCurrentLatitude(),
                    AppSettings.getCurrentLongitude(), offset).sunrise)) {
                AppSettings.setPanchaDateEvent(3);
                AppSettings.setEkadashiDayOfMonth(calDateCopy.get(Calendar.DAY_OF_MONTH));
            }
            return Boolean.TRUE;
        }
        // Otherwise the event day is added when it lies in testMonth and, if sameMonthOnly is set,
        // also in the probed day's month.
        if ((eventDay.get(Calendar.MONTH) == calDate1.get(Calendar.MONTH) || !sameMonthOnly) && testMonth == eventDay.get(Calendar.MONTH)) {
            addEvent(3, eventDay, "\u042d\u043a\u0430\u0434\u0430\u0448\u0438");
        }
        return Boolean.TRUE;
    }

    // Rating of the day from the tithi and nakshatra combination
    public int getDayRating(Calendar calendar) {
        init();
        // The rated moment goes into birthDate with the birth offset, leaving currentDate
        // unchanged. The nakshatra and tithi range texts are still formatted with currentDate's
        // offset.
        setBirthDate(calendar);
        updateSolarValues(birthDate);
        updateNakshatra();
        updateTithi();
        int tithiNumber = currentTithi.number;
        int nakshatraNumber = currentNakshatra.sequence;
        // Tithis 1 to 15 and 16 to 30 each map five nakshatra groups (1–5, 6–11, 12–16, 17–21,
        // 22–27) to a rating. For example, tithi 4 with nakshatra 14 gives 5, and tithi 20 with
        // nakshatra 8 gives 1. The final 1 covers anything outside these ranges.
        if (tithiNumber > 0 && tithiNumber < 16 && nakshatraNumber > 0 && nakshatraNumber < 6) {
            return 3;
        }
        if (tithiNumber > 15 && tithiNumber < 31 && nakshatraNumber > 21 && nakshatraNumber < 28) {
            return 3;
        }
        if (tithiNumber > 0 && tithiNumber < 16 && nakshatraNumber > 5 && nakshatraNumber < 12) {
            return 4;
        }
        if (tithiNumber > 15 && tithiNumber < 31 && nakshatraNumber > 16 && nakshatraNumber < 22) {
            return 4;
        }
        if (tithiNumber > 0 && tithiNumber < 16 && nakshatraNumber > 11 && nakshatraNumber < 17) {
            return 5;
        }
        if (tithiNumber > 15 && tithiNumber < 31 && nakshatraNumber > 11 && nakshatraNumber < 17) {
            return 5;
        }
        if (tithiNumber > 0 && tithiNumber < 16 && nakshatraNumber > 16 && nakshatraNumber < 22) {
            return 1;
        }
        if (tithiNumber > 15 && tithiNumber < 31 && nakshatraNumber > 5 && nakshatraNumber < 12) {
            return 1;
        }
        if (tithiNumber > 0 && tithiNumber < 16 && nakshatraNumber > 21 && nakshatraNumber < 28) {
            return 2;
        }
        if (tithiNumber > 15 && tithiNumber < 31 && nakshatraNumber > 0 && nakshatraNumber < 6) {
            return 2;
        }
        return 1;
    }

    public void clearEvents() {
        // Also runs init(), which resets the range markers.
        init();
        ekadashiDates.clear();
        newMoonDates.clear();
        fullMoonDates.clear();
        solarEclipseDates.clear();
        lunarEclipseDates.clear();
    }

    public ArrayList getLunarTithiDates() {
        return lunarTithiDates;
    }

    /**
     * Adds the day without notifying and without touching the settings, unlike addEvent.
     */
    public void addEkadashiDate(Calendar calendar) {
        CalendarDay calendarDay = new CalendarDay(calendar.getTime());
        if (!ekadashiDates.contains(calendarDay)) {
            ekadashiDates.add(calendarDay);
        }
    }

    public ArrayList getRitualDates() {
        return ritualDates;
    }

    public ArrayList getAmavasyaDates() {
        return amavasyaDates;
    }

    public HashMap getAmavasyaNames() {
        return amavasyaNames;
    }

    /**
     * Wraps a nullable Calendar, where null means empty. The result getters read its calendar
     * field directly.
     */
    public static class TimeHolder {
        Calendar calendar = null;
        private String cachedText = null;

        TimeHolder() {
        }

        public void clear() {
            calendar = null;
            cachedText = null;
        }

        /**
         * Clones the source, so the two holders never share a Calendar. An empty source empties
         * this holder.
         */
        public void copyFrom(TimeHolder other) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            if (other.isEmpty()) {
                clear();
            } else {
                calendar = (Calendar) other.getCalendar().clone();
            }
            Calendar cal = calendar;
            if (cal != null) {
                cal.set(Calendar.MILLISECOND, 0);
            }
            cachedText = null;
        }

        public Date getDate() {
            Calendar cal = calendar;
            if (cal != null) {
                return cal.getTime();
            }
            return null;
        }

        /**
         * Returns 0 when the holder is empty.
         */
        public long getTimeMillis() {
            Calendar cal = calendar;
            if (cal != null) {
                return cal.getTimeInMillis();
            }
            return 0L;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public boolean isEmpty() {
            return calendar == null;
        }

        /**
         * Stores the caller's Calendar itself and zeroes its milliseconds in place, so later
         * changes by the caller show through. formatEventTime passes a fresh Calendar each time.
         */
        public void setCalendar(Calendar value) {
            calendar = value;
            value.set(Calendar.MILLISECOND, 0);
            cachedText = null;
        }

        /**
         * Reuses the Calendar already held, so a calendar earlier given to setCalendar is changed
         * in place. The date's own milliseconds are kept.
         */
        public void setDate(Date date) {
            if (date == null) {
                clear();
                return;
            }
            if (calendar == null) {
                (calendar = Calendar.getInstance()).set(Calendar.MILLISECOND, 0);
            }
            calendar.setTime(date);
            cachedText = null;
        }
    }

    /**
     * A date and time with a 1-based month, as toDateFields fills it, and a zone offset in hours.
     */
    private static class DateFields {
        int year;
        int day;
        int month;
        int hour;
        int minute;
        double zoneOffset;

        /**
         * The argument order is year, day, month, hour, minute. The offset parameter is an int,
         * while setZoneOffset accepts fractional offsets such as 5.5.
         */
        DateFields(int year, int day, int month, int hour, int minute, int zoneOffset) {
            this.year = year;
            this.day = day;
            this.month = month;
            this.hour = hour;
            this.minute = minute;
            this.zoneOffset = zoneOffset;
        }

        public int getDay() {
            return day;
        }

        int getHour() {
            return hour;
        }

        int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        double getZoneOffset() {
            return zoneOffset;
        }

        public void setDay(int day) {
            this.day = day;
        }

        void setHour(int hour) {
            this.hour = hour;
        }

        void setMinute(int minute) {
            this.minute = minute;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setYear(int year) {
            this.year = year;
        }

        void setZoneOffset(double zoneOffset) {
            this.zoneOffset = zoneOffset;
        }
    }

    /**
     * A weekday entry built in init(). Its number is the colour code that getColor returns.
     */
    public class Vara {
        public String name;
        /**
         * The text screens show for the entry: its name.
         */
        public String text;
        String description;
        String ruler;
        int number;

        Vara(String name, String description, String ruler, int number) {
            this.name = name;
            this.text = name;
            this.description = description;
            this.ruler = ruler;
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public String getRuler() {
            return ruler;
        }

        public String getName() {
            return name;
        }

        // The ruling planet, shown under the name.
        public String getSubtitle() {
            return ruler;
        }

        // 0 unfavourable, 1 favourable, 2 neutral: the number given in init().
        public int getColor() {
            return number;
        }
    }

    /**
     * A tithi entry with its two karana names. type is the colour code, and number runs from 1 to
     * 30.
     */
    public class Tithi {
        public String name;
        String firstKarana;
        String secondKarana;
        int type;
        int number;

        public String text;

        Tithi(String name, String firstKarana, String secondKarana, int type, int number) {
            this.name = name;
            this.text = name;
            this.firstKarana = firstKarana;
            this.secondKarana = secondKarana;
            this.type = type;
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public int getNumber() {
            return number;
        }

        // 0 unfavourable, 1 favourable, 2 neutral: the type given in init().
        public int getColor() {
            return type;
        }
    }

    /**
     * A nakshatra entry. index is the 0/1/2 colour code, sequence runs from 1 to 27, and color
     * holds a hex string.
     */
    public class Nakshatra {
        public String name;
        String nature;
        String color;
        String ruler;
        int index;
        int sequence;

        public String text;

        Nakshatra(String name, String nature, String color, String ruler, int index, int sequence) {
            this.name = name;
            this.text = name;
            this.nature = nature;
            this.color = color;
            this.ruler = ruler;
            this.index = index;
            this.sequence = sequence;
        }

        public int getIndex() {
            return index;
        }

        public String getNature() {
            return nature;
        }

        public String getRuler() {
            return ruler;
        }

        // 0 unfavourable, 1 favourable, 2 neutral: the index given in init().
        public int getColor() {
            return index;
        }
    }

    /**
     * A yoga entry. isGood unboxes the auspicious flag.
     */
    public class Yoga {
        public String name;
        String meaning;
        Boolean auspicious;

        public String text;

        Yoga(String name, String meaning, Boolean auspicious) {
            this.name = name;
            this.text = name;
            this.meaning = meaning;
            this.auspicious = auspicious;
        }

        public String getMeaning() {
            return meaning;
        }

        public Boolean getAuspicious() {
            return auspicious;
        }

        public boolean isGood() {
            return auspicious;
        }
    }

    /**
     * A graha entry with its planet name. duration doubles as the colour code.
     */
    public class Graha {
        public String name;
        String planetName;
        int duration;

        public String text;

        Graha(String name, String planetName, int duration) {
            this.name = name;
            this.text = name;
            this.planetName = planetName;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public String getPlanetName() {
            return planetName;
        }

        // 0 unfavourable, 1 favourable: the duration given in init().
        public int getColor() {
            return duration;
        }
    }

    /**
     * A tara entry whose number is set in init(). isGood unboxes the favorable flag.
     */
    public class Tara {
        public String name;
        String description;
        int number;
        Boolean favorable;

        Tara(String name, String description, int number, Boolean favorable) {
            this.name = name;
            this.description = description;
            this.number = number;
            this.favorable = favorable;
        }

        public boolean isGood() {
            return favorable;
        }
    }

    /**
     * One row of the Moon series: integer multiples of the Moon's anomaly, the Sun's anomaly, the
     * latitude argument and the elongation, with an amplitude in arcseconds.
     */
    private class LunarTerm {
        int coefA;
        int coefB;
        int coefC;
        int coefD;
        double amplitude;

        LunarTerm(int coefA, int coefB, int coefC, int coefD, double amplitude) {
            this.coefA = coefA;
            this.coefB = coefB;
            this.coefC = coefC;
            this.coefD = coefD;
            this.amplitude = amplitude;
        }

        public int getCoefD() {
            return coefD;
        }

        public int getCoefC() {
            return coefC;
        }

        public double getAmplitude() {
            return amplitude;
        }

        public int getCoefA() {
            return coefA;
        }

        public int getCoefB() {
            return coefB;
        }
    }

    /**
     * One row of the second Moon series. The amplitude leads the constructor arguments, unlike
     * LunarTerm.
     */
    private class SolarTerm {
        double amplitude;
        int coefA;
        int coefB;
        int coefC;
        int coefD;

        SolarTerm(double amplitude, int coefA, int coefB, int coefC, int coefD) {
            this.amplitude = amplitude;
            this.coefA = coefA;
            this.coefB = coefB;
            this.coefC = coefC;
            this.coefD = coefD;
        }

        public int getCoefD() {
            return coefD;
        }

        public int getCoefC() {
            return coefC;
        }

        public double getAmplitude() {
            return amplitude;
        }

        public int getCoefA() {
            return coefA;
        }

        public int getCoefB() {
            return coefB;
        }
    }

    /**
     * A plain snapshot of the yoga for callers, with times in epoch milliseconds and index 0 to
     * 26.
     */
    public static class YogaResult {
        public long startMillis;
        public long endMillis;
        public int index;
        public String name;
        public String meaning;
        public boolean auspicious;
    }

    /**
     * A snapshot of the nakshatra: index 0 to 26, number 1 to 27, and times from the nakshatra
     * holders.
     */
    public static class NakshatraResult {
        public int index;
        public int number;
        public String name;
        public long startMillis;
        public long endMillis;
    }

    /**
     * A snapshot of the tithi: index 0 to 29 and number 1 to 30.
     */
    public static class TithiResult {
        public long startMillis;
        public long endMillis;
        public int index;
        public int number;
        public String name;
    }

    /**
     * A snapshot of the graha, whose times come from the karana holders filled by updateGraha's
     * search.
     */
    public static class GrahaResult {
        public long startMillis;
        public long endMillis;
        public int index;
        public String name;
        public String planetName;
    }

    /**
     * A snapshot of the tara; number is the 0 to 9 position from updateTara.
     */
    public static class TaraResult {
        public String name;
        public boolean favorable;
        public String description;
        public int number;
    }
}
