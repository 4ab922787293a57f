/*
 * Computes sunrise, sunset, moonrise and moonset for a date and place from low-precision solar and
 * lunar formulae, keeping no state between calls. Each public entry turns the date's fields into
 * the Julian day of the place's local midnight in UT and searches from there. It then hands the
 * found Julian day to toLocalCalendar, which shifts it by the offset into wall-clock fields. Sun
 * events come from findEvent's repeated refinement around the day's transit, and Moon events come
 * from scanning moonAltitude for a sign change. sunEquatorial gives findEvent the Sun's place, and
 * siderealTime gives both searches the Earth's rotation angle.
 */
package astro;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.prolificinteractive.materialcalendarview.AppLocale;

/**
 * Sunrise and sunset of a day at a place. The times come back as Calendars in the default time
 * zone whose fields show the place's wall clock (UT plus the given offset), the same convention
 * VedicCalendar uses for its range times.
 */
public final class PanchangData {

    /**
     * The Sun's centre this many degrees below the horizon counts as rise or set: 34' of
     * refraction plus the Sun's 16' radius, as the almanacs take it.
     */
    private static final double SUN_ALTITUDE = -0.8333;

    private PanchangData() {
    }

    /**
     * One day's sun times. start and end are the day's span in the sun, sunrise to sunset, kept
     * apart from sunrise and sunset so that callers may move those (PrayerTimeBuilder's fallback
     * does) without changing the span.
     */
    public static class DayInfo {
        public Calendar sunrise;
        public Calendar sunset;
        public Calendar start;
        public Calendar end;

        // "HH:mm – HH:mm", sunrise to sunset.
        public String getSunriseSunset() {
            // A new formatter is made on each call, in the app's locale; it prints start and end,
            // so moving sunrise or sunset later leaves this text as computed.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", AppLocale.get());
            return format.format(start.getTime()) + " \u2013 " + format.format(end.getTime());
        }
    }

    /**
     * The vedic day of a date: its weekday (0 = Sunday) and the sunrise that starts it, the next
     * sunrise that ends it and the sunset between, in ms.
     */
    public static class SunTimes {
        public int weekday;
        public long sunriseMillis;
        public long nextSunriseMillis;
        public long sunsetMillis;
    }

    /**
     * Sunrise and sunset on the date of day (its year, month and day fields) at latitude and
     * longitude (degrees, north and east positive) for a place offsetHours ahead of UT. Where the
     * Sun stays below the horizon both are the moment of its transit; where it stays up they are
     * 12 hours either side of it.
     */
    public static DayInfo computeDayInfo(Calendar day, double latitude, double longitude, double offsetHours) {
        DayInfo info = new DayInfo();
        // Rise and set come from two separate searches that both start at the same local noon.
        info.sunrise = toLocalCalendar(findEvent(day, latitude, longitude, offsetHours, true), offsetHours);
        info.sunset = toLocalCalendar(findEvent(day, latitude, longitude, offsetHours, false), offsetHours);
        // These are copies rather than shared references, so later edits to sunrise or sunset
        // leave start and end unchanged.
        info.start = (Calendar) info.sunrise.clone();
        info.end = (Calendar) info.sunset.clone();
        return info;
    }

    // The sunrise of the date of day, as computeDayInfo gives it.
    public static Calendar computeSunEvent(Calendar day, double latitude, double longitude, double offsetHours) {
        return toLocalCalendar(findEvent(day, latitude, longitude, offsetHours, true), offsetHours);
    }

    /**
     * Moonrise (rise) or moonset on the date of day at the place, as computeDayInfo gives times;
     * null when the Moon doesn't rise (or set) on that date. The Moon's altitude is followed
     * through the day in half-hour steps and the crossing found to the second by halving.
     */
    public static Calendar computeMoonEvent(Calendar day, double latitude, double longitude, double offsetHours,
                                            boolean rise) {
        // This is the Julian day (UT) of 0h on the place's clock, the date's 0h UT less the
        // offset: a place 5.5 hours ahead gives 0h UT less 0.229 day.
        double start = julianDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
                - offsetHours / 24.0;
        // Half an hour in days; 48 of these steps span local midnight to the next midnight.
        double step = 1.0 / 48.0;
        double before = moonAltitude(start, latitude, longitude);
        for (int i = 1; i <= 48; i++) {
            double after = moonAltitude(start + i * step, latitude, longitude);
            // The first step whose ends straddle the horizon in the asked direction wins, so only
            // the day's first such crossing is returned.
            if (rise ? before < 0 && after >= 0 : before >= 0 && after < 0) {
                double low = start + (i - 1) * step;
                double high = start + i * step;
                // Halving stops once the bracket is under one second (1/86400 day), which takes 11
                // halvings from 30 minutes.
                while (high - low > 1.0 / 86400.0) {
                    double middle = (low + high) / 2.0;
                    // This keeps the crossing inside [low, high]: for a rise, a middle still below
                    // the horizon means the crossing is later; for a set, a middle still at or
                    // above it means the same.
                    if ((moonAltitude(middle, latitude, longitude) < 0) == rise) {
                        low = middle;
                    } else {
                        high = middle;
                    }
                }
                return toLocalCalendar(high, offsetHours);
            }
            before = after;
        }
        return null;
    }

    /**
     * The Moon's geocentric altitude at a Julian day (UT) above the altitude at which its upper
     * limb touches the horizon (0.7275 of its parallax less 34' of refraction), in degrees. Its
     * place comes from the Astronomical Almanac's low-precision lunar formulae (0.3 degree).
     */
    private static double moonAltitude(double jd, double latitude, double longitude) {
        // Julian centuries since J2000.0 (JD 2451545.0).
        double t = (jd - 2451545.0) / 36525.0;
        double eclipticLongitude = Math.toRadians(218.32 + 481267.881 * t
                + 6.29 * sinDeg(135.0 + 477198.87 * t) - 1.27 * sinDeg(259.3 - 413335.36 * t)
                + 0.66 * sinDeg(235.7 + 890534.22 * t) + 0.21 * sinDeg(269.9 + 954397.74 * t)
                - 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t));
        double eclipticLatitude = Math.toRadians(5.13 * sinDeg(93.3 + 483202.02 * t)
                + 0.28 * sinDeg(228.2 + 960400.89 * t) - 0.28 * sinDeg(318.3 + 6003.15 * t)
                - 0.17 * sinDeg(217.6 - 407332.21 * t));
        // Horizontal parallax in degrees, near 0.95 on average.
        double parallax = 0.9508 + 0.0518 * Math.cos(Math.toRadians(135.0 + 477198.87 * t))
                + 0.0095 * Math.cos(Math.toRadians(259.3 - 413335.38 * t))
                + 0.0078 * Math.cos(Math.toRadians(235.7 + 890534.22 * t))
                + 0.0028 * Math.cos(Math.toRadians(269.9 + 954397.70 * t));
        double obliquity = Math.toRadians(23.439 - 0.013 * t);
        // x, y and z are the Moon's unit direction turned from ecliptic to equatorial axes by the
        // obliquity, and they give the right ascension and declination below.
        double x = Math.cos(eclipticLatitude) * Math.cos(eclipticLongitude);
        double y = Math.cos(obliquity) * Math.cos(eclipticLatitude) * Math.sin(eclipticLongitude)
                - Math.sin(obliquity) * Math.sin(eclipticLatitude);
        double z = Math.sin(obliquity) * Math.cos(eclipticLatitude) * Math.sin(eclipticLongitude)
                + Math.cos(obliquity) * Math.sin(eclipticLatitude);
        double ra = Math.toDegrees(Math.atan2(y, x));
        double dec = Math.asin(z);
        // The hour angle is Greenwich sidereal time plus east longitude, less right ascension; it
        // is left unnormalized because only its cosine is used.
        double hourAngle = Math.toRadians(siderealTime(jd) + longitude - ra);
        double phi = Math.toRadians(latitude);
        double altitude = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(dec)
                + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle)));
        // With the mean parallax of 0.9508, the threshold is 0.7275 × 0.9508 − 0.5667 ≈ 0.125
        // degree, so a result of zero marks rise or set.
        return altitude - (0.7275 * parallax - 0.5667);
    }

    private static double sinDeg(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    /**
     * The Julian day (UT) of sunrise (rise) or sunset on the place's date. Starts from the local
     * noon and corrects the time three times with the Sun's position at the last estimate.
     */
    private static double findEvent(Calendar day, double latitude, double longitude, double offsetHours, boolean rise) {
        double midnight = julianDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
                - offsetHours / 24.0;
        // Adding half a day to local midnight starts the search at local noon.
        double jd = midnight + 0.5;
        // There are four passes, and each recomputes the Sun's place at the latest estimate, so
        // the noon position used at first is corrected toward the event time.
        for (int i = 0; i < 4; i++) {
            double[] sun = sunEquatorial(jd);
            double ra = sun[0];
            double dec = sun[1];
            // Local hour angle of the Sun at jd, in degrees from -180 to 180.
            double hourAngle = normalize(siderealTime(jd) + longitude - ra + 180.0) - 180.0;
            // Steps back by the hour angle at the sidereal rate per day: 15 degrees past the
            // meridian is 15 / 360.9856 ≈ 0.0416 day, just under an hour.
            double transit = jd - hourAngle / 360.98564736629;
            double cosH = (Math.sin(Math.toRadians(SUN_ALTITUDE)) - Math.sin(Math.toRadians(latitude)) * Math.sin(dec))
                    / (Math.cos(Math.toRadians(latitude)) * Math.cos(dec));
            double halfArc;
            // A cosH above 1 means the Sun never climbs to SUN_ALTITUDE, and below −1 means it
            // never sinks to it; without the clamp, acos would return NaN.
            if (cosH > 1.0) {
                halfArc = 0.0;
            } else if (cosH < -1.0) {
                halfArc = 180.0;
            } else {
                halfArc = Math.toDegrees(Math.acos(cosH));
            }
            jd = transit + (rise ? -halfArc : halfArc) / 360.98564736629;
        }
        return jd;
    }

    /**
     * The Sun's right ascension (degrees) and declination (radians) at a Julian day, from the
     * Astronomical Almanac's low-precision formulae (good to 0.01 degree from 1950 to 2050).
     */
    private static double[] sunEquatorial(double jd) {
        // Days since J2000.0; the coefficients below are per day.
        double n = jd - 2451545.0;
        double meanLongitude = 280.460 + 0.9856474 * n;
        double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
        double longitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
        // atan2 keeps the quadrant of the ecliptic longitude, and normalize then maps the result
        // into 0-360.
        double ra = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(longitude), Math.cos(longitude)));
        double dec = Math.asin(Math.sin(obliquity) * Math.sin(longitude));
        return new double[]{normalize(ra), dec};
    }

    // Greenwich mean sidereal time in degrees.
    private static double siderealTime(double jd) {
        return normalize(280.46061837 + 360.98564736629 * (jd - 2451545.0));
    }

    // Julian day of 0h UT of a Gregorian date (month 1-12).
    public static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the year before, which puts the leap
        // day at the end of the counted year. For 2000-01-01 this gives year 1999, month 13, a =
        // 19, b = −13, and 2452653 + 428 + 1 − 13 − 1524.5 = 2451544.5.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * A Calendar in the default zone whose fields read the place's wall clock at the Julian day
     * (UT), to the second.
     */
    private static Calendar toLocalCalendar(double jd, double offsetHours) {
        // 2440587.5 is the Julian day of the Unix epoch; adding the offset makes these
        // milliseconds read as the place's wall clock when viewed in UTC.
        long localMillis = Math.round((jd - 2440587.5) * 86400000.0 + offsetHours * 3600000.0);
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(localMillis);
        // The wall-clock fields are copied into a default-zone Calendar, and clear() zeroes its
        // milliseconds. The result's instant therefore matches the real moment only when the
        // default zone has the same offset.
        Calendar result = Calendar.getInstance();
        result.clear();
        result.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
        return result;
    }

    private static double normalize(double degrees) {
        // Using floor rather than % keeps negative inputs in range: −30 becomes −30 + 360 = 330.
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }
}
