/*
 * Checks VedicCalendar, LunarCalendar and PanchangData against positions computed within the test
 * and against fixed dates. setUp makes Moscow both the JVM's default zone and the app's stored
 * place, which fixedMoment and the calendars depend on; tearDown restores only the default zone.
 * The tithi and nakshatra tests derive their expected numbers from moonAndSun and the calendar's
 * own ayanamsa. They therefore check how longitudes are divided into tithis, nakshatras and signs,
 * not the ayanamsa itself.
 */
package paladin.com.mantra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import app.data.SeriesTables;
import app.lunar.LunarCalendar;
import app.prefs.AppSettings;
import astro.PanchangData;

/**
 * The calendar computations against values worked out here with short published series, or
 * published outright. The place is Moscow (UT+3, no daylight saving).
 */
@RunWith(RobolectricTestRunner.class)
public class VedicCalendarTest {

    private Context context;
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        defaultZone = TimeZone.getDefault();
        // Calendars built in the tests use this zone, so fixedMoment's 12:00 is 09:00 UT.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        AppSettings.setCurrentLatitude(55.7558);
        AppSettings.setCurrentLongitude(37.6173);
        AppSettings.setCurrentTimeZoneId("Europe/Moscow");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    // 2024-08-20 12:00 in Moscow, 09:00 UT
    private static Calendar fixedMoment() {
        Calendar calendar = Calendar.getInstance();
        // clear also zeroes the seconds and milliseconds, which the set below leaves alone.
        calendar.clear();
        calendar.set(2024, Calendar.AUGUST, 20, 12, 0);
        return calendar;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double degrees) {
        // floor keeps the result in [0, 360) for negative input too: -30 gives 330, and 370 gives
        // 10.
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }

    /**
     * The Moon's and the Sun's tropical longitudes (degrees) at a Julian day from the leading terms
     * of the published series (Meeus, Astronomical Algorithms, ch. 25 and 47), good to about 0.2
     * degree.
     */
    public static double[] moonAndSun(double julianDay) {
        // Julian centuries from the J2000.0 epoch, Julian day 2451545.0; each angle below is a
        // linear mean term in degrees plus periodic terms.
        double t = (julianDay - 2451545.0) / 36525.0;
        double sunAnomaly = 357.52911 + 35999.05029 * t;
        double sun = 280.46646 + 36000.76983 * t + 1.914602 * sin(sunAnomaly) + 0.019993 * sin(2 * sunAnomaly);
        double elongation = 297.8501921 + 445267.1114034 * t;
        double moonAnomaly = 134.9633964 + 477198.8675055 * t;
        double latitudeArgument = 93.2720950 + 483202.0175233 * t;
        double moon = 218.3164477 + 481267.88123421 * t + 6.288774 * sin(moonAnomaly)
                + 1.274027 * sin(2 * elongation - moonAnomaly) + 0.658314 * sin(2 * elongation)
                + 0.213618 * sin(2 * moonAnomaly) - 0.185116 * sin(sunAnomaly) - 0.114332 * sin(2 * latitudeArgument);
        // Index 0 holds the Moon and index 1 the Sun, both in [0, 360).
        return new double[]{normalize(moon), normalize(sun)};
    }

    private VedicCalendar updatedCalendar() {
        VedicCalendar vedic = new VedicCalendar(context);
        // init runs before update, and the tests read results only after update with the fixed
        // moment.
        vedic.init();
        vedic.update(fixedMoment(), false);
        return vedic;
    }

    @Test
    public void tithiAndNakshatraOfAFixedMoment() {
        VedicCalendar vedic = updatedCalendar();
        // 2460542.875 is the Julian day of fixedMoment, 2024-08-20 09:00 UT.
        double[] moonSun = moonAndSun(2460542.875);
        double elongation = normalize(moonSun[0] - moonSun[1]);
        double sidereal = normalize(moonSun[0] + vedic.getAyanamsa());
        // Each tithi spans 12 degrees of Moon-Sun elongation and each nakshatra 40/3 degrees of
        // sidereal Moon. Worked: an elongation of 100 gives tithi 9, and a sidereal longitude of
        // 205 gives 15.375, so nakshatra 16.
        assertEquals((int) (elongation / 12.0) + 1, vedic.getCurrentTithi().getNumber());
        assertEquals((int) (sidereal / (40.0 / 3.0)) + 1, vedic.getNakshatraResult().number);
    }

    @Test
    public void moonSignAgreesWithNakshatra() {
        VedicCalendar vedic = updatedCalendar();
        Calendar moment = fixedMoment();
        // The place is given as degree-minute strings for the same Moscow coordinates, with a
        // 3.0-hour offset.
        LunarCalendar.LunarDay moon = new LunarCalendar(moment, moment, 3.0, "55N45", "37E37", context)
                .calculate(LunarCalendar.MOON, false, new SeriesTables(context));
        double sidereal = normalize(vedic.getMoonLongitude() + vedic.getAyanamsa());
        // The two calculators must agree on the sidereal Moon to within 0.1 degree.
        assertEquals(sidereal, moon.getAngle(), 0.1);
        // The sign holds (part of) the nakshatra's span of 13 degrees 20 minutes
        double nakshatraStart = (vedic.getNakshatraResult().number - 1) * 40.0 / 3.0;
        // Overlap test, worked: nakshatra 16 covers 200 to 213.33 and sign 7 covers 180 to 210, so
        // 200 < 210 and 213.33 > 180 both hold.
        assertTrue(nakshatraStart < moon.getNumber() * 30.0 && nakshatraStart + 40.0 / 3.0 > (moon.getNumber() - 1) * 30.0);
        assertEquals((int) (sidereal / 30.0) + 1, moon.getNumber());
    }

    // New York, 2024-01-01: sunrise 07:20 EST in the published almanac tables
    @Test
    public void sunriseWithinTwoMinutesOfThePublishedTime() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.JANUARY, 1);
        Calendar sunrise = PanchangData.computeDayInfo(day, 40.7128, -74.0060, -5.0).sunrise;
        // Minutes after midnight: 07:20 is 440, and anything from 438 to 442 passes.
        int minutes = sunrise.get(Calendar.HOUR_OF_DAY) * 60 + sunrise.get(Calendar.MINUTE);
        assertEquals(7 * 60 + 20, minutes, 2);
    }

    // April 2024: Papamochani ekadashi on the 5th, Kamada on the 19th; the total solar eclipse
    // on the 8th (18:17 UT, 21:17 in Moscow). The lunar eclipse of 25 March (07:13 UT).
    @Test
    public void ekadashiAndEclipseDaysOfAFixedMonth() {
        VedicCalendar vedic = new VedicCalendar(context);
        Calendar april = Calendar.getInstance();
        april.clear();
        april.set(2024, Calendar.APRIL, 1);
        // Fills the month's ekadashi and eclipse lists read below, for the month of the given
        // date.
        vedic.calculateEclipseAtDate(april);
        assertEquals(Arrays.asList(CalendarDay.from(2024, Calendar.APRIL, 5), CalendarDay.from(2024, Calendar.APRIL, 19)),
                vedic.getEkadashiDates());
        assertEquals(Arrays.asList(CalendarDay.from(2024, Calendar.APRIL, 8)), vedic.getSolarEclipseDates());
        // March 2024 must yield only the 25th.
        assertEquals(Arrays.asList(25), ReferenceDates.listSecondaryDays(context, 2024, Calendar.MARCH));
    }
}
