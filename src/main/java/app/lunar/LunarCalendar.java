/*
 * Computes where the Sun, Moon, Mercury and Jupiter stand in the zodiac at one moment. The
 * constructor turns the local date and clock time into a Julian day. calculate gets the body's
 * geocentric longitude from the series classes, shifts it by the ayanamsa unless tropical is asked
 * for, and wraps it to 0-360. It then puts the result in a LunarDay, which derives the sign and
 * the degrees within it. The Earth's series tables are the shared costly input: the four-body
 * calculate reads them once and hands the same tables to every body.
 */
package app.lunar;

import android.content.Context;

import java.util.Calendar;

import astro.PanchangData;

import app.data.JupiterSeriesPosition;
import app.data.MercurySeriesPosition;
import app.data.MoonSeriesPosition;
import app.data.SeriesPositionCalc;
import app.data.SeriesTables;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;

/**
 * Positions of the Sun, the Moon, Mercury and Jupiter in the zodiac at one moment, from the series
 * in assets/efemerides. Every series gives, for its time argument, the ecliptic longitude (x,
 * radians), latitude (y, radians) and distance (z) referred to the ecliptic and equinox of date:
 * the Earth (ex..ez, the SeriesTables), Mercury (mex..) and Jupiter (jx..) heliocentric in au with
 * t in Julian millennia from J2000, the Moon (mx..) geocentric in km with t in Julian centuries.
 * Longitudes are sidereal, shifted by VedicCalendar's ayanamsa, unless tropical is asked for. The
 * moment is taken as it is for the dynamical time of the series: the minute between the two moves
 * the Moon by about 0.01 degree.
 */
public class LunarCalendar {

    public static final int SUN = 1;
    public static final int MOON = 2;
    public static final int MERCURY = 3;
    public static final int JUPITER = 4;

    /**
     * Fixed in the constructor; every calculate call on this object works on this one moment.
     */
    private final double julianDay;
    private final Context context;

    /**
     * The moment is the year, month and day of date with the hour and minute of time, on a clock
     * timeZone hours ahead of UT. latitude and longitude ("55N45", "37E37": degrees, direction,
     * minutes) name the place; the positions are geocentric, so the place changes none of them.
     */
    public LunarCalendar(Calendar date, Calendar time, double timeZone, String latitude, String longitude,
                         Context context) {
        this.context = context;
        // Converts local clock hours to UT hours, e.g. 14:30 at timeZone 3 gives 11.5, or 0.479
        // day. 01:00 at +3 gives -2, which puts the moment in the previous UT day.
        double hours = time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0 - timeZone;
        // The fraction of the day is added to the Julian day that PanchangData gives for the
        // calendar date; MONTH is 0-based, hence the +1.
        this.julianDay = PanchangData.julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
                + hours / 24.0;
    }

    /**
     * One body's place: its longitude (getAngle, 0-360), the sign it stands in (getNumber, 1 =
     * Aries/Mesha to 12 = Pisces/Mina), its degrees within that sign (getPosition), its name and
     * the sign's name (getDetails).
     */
    public static class LunarDay {
        private final int number;
        private final double angle;
        private final String name;
        private final String details;

        LunarDay(double angle, String name, String details) {
            this.angle = angle;
            // The angle is already wrapped to 0-360, so the sign is 1..12, e.g. 75.3 degrees gives
            // sign 3.
            this.number = (int) Math.floor(angle / 30.0) + 1;
            this.name = name;
            this.details = details;
        }

        public int getNumber() {
            return number;
        }

        public double getAngle() {
            return angle;
        }

        public double getPosition() {
            // The remainder inside the sign, e.g. 75.3 - 60 = 15.3 degrees.
            return angle - (number - 1) * 30.0;
        }

        public String getName() {
            return name;
        }

        public String getDetails() {
            return details;
        }
    }

    // The same as calculate(body, tropical, tables).
    public LunarDay getDay(int body, boolean tropical, SeriesTables tables) {
        return calculate(body, tropical, tables);
    }

    /**
     * The place of one body: SUN, MOON, MERCURY or JUPITER. tables holds the Earth's series; when
     * null they are read from the assets here.
     */
    public LunarDay calculate(int body, boolean tropical, SeriesTables tables) {
        // With null, the Earth's series are read from the assets on every call; callers asking for
        // several bodies pass tables to avoid that.
        SeriesTables earthTables = tables != null ? tables : new SeriesTables(context);
        double longitude = Math.toDegrees(geocentricLongitude(body, earthTables));
        if (!tropical) {
            // The value VedicCalendar.computeAyanamsa gives for the same Julian day is added as it
            // stands, before wrapping.
            longitude += VedicCalendar.computeAyanamsa(julianDay);
        }
        // Wraps any value into 0-360, e.g. -10 gives 350 and 370 gives 10.
        longitude = longitude - Math.floor(longitude / 360.0) * 360.0;
        String[] names = context.getResources().getStringArray(R.array.calc_body_names);
        String[] signs = context.getResources().getStringArray(R.array.calc_rashi_names);
        // The body constants run 1..4 and index the names array from 0, so body must be one of
        // them; the sign index is 0..11.
        return new LunarDay(longitude, names[body - 1], signs[(int) Math.floor(longitude / 30.0)]);
    }

    // The places of all four bodies, Sun, Moon, Mercury, Jupiter, for the birth chart.
    public LunarDay[] calculate(boolean tropical, SeriesTables tables) {
        // One table read is shared by all four bodies.
        SeriesTables earthTables = tables != null ? tables : new SeriesTables(context);
        return new LunarDay[]{calculate(SUN, tropical, earthTables), calculate(MOON, tropical, earthTables),
                calculate(MERCURY, tropical, earthTables), calculate(JUPITER, tropical, earthTables)};
    }

    // Geocentric ecliptic longitude of date, radians.
    private double geocentricLongitude(int body, SeriesTables earthTables) {
        // Days from J2000.0 (JD 2451545.0) divided by 365250 give Julian millennia. The Moon's
        // series takes centuries, hence the factor 10.
        double millennia = (julianDay - 2451545.0) / 365250.0;
        if (body == MOON) {
            // Only the longitude of the Moon's geocentric result is used.
            return MoonSeriesPosition.computePosition(millennia * 10.0, context)[0];
        }
        double[] earth = rectangular(SeriesPositionCalc.computePosition(millennia, earthTables));
        if (body == SUN) {
            // The heliocentric Earth vector reversed points from the Earth to the Sun.
            return Math.atan2(-earth[1], -earth[0]);
        }
        double[] planet = rectangular(body == MERCURY ? MercurySeriesPosition.computePosition(millennia, context)
                : JupiterSeriesPosition.computePosition(millennia, context));
        // Planet minus Earth gives the geocentric vector; only its direction in the ecliptic plane
        // is kept.
        return Math.atan2(planet[1] - earth[1], planet[0] - earth[0]);
    }

    // Longitude, latitude, distance to x, y, z.
    private static double[] rectangular(double[] spherical) {
        // A body's latitude shrinks its x and y by cos B, so it still shifts the geocentric
        // longitude slightly. For example, longitude 0, latitude 0 and distance 1 give (1, 0, 0).
        double cosB = Math.cos(spherical[1]);
        return new double[]{spherical[2] * cosB * Math.cos(spherical[0]), spherical[2] * cosB * Math.sin(spherical[0]),
                spherical[2] * Math.sin(spherical[1])};
    }
}
