package app.horoscope.ui;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import settings.BirthDataFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The natal chart screen, shown as the app keeps it (no tab leads to it) over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeFragmentTest {

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double degrees) {
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }

    /**
     * Sidereal longitudes (degrees) of the Sun and the Moon at 1990-07-10 09:15 UT (JD
     * 2448082.885417), from the leading terms of the published series (Meeus, Astronomical
     * Algorithms, ch. 25 and 47) less the Lahiri ayanamsa (23.85 degrees at 2000.0, 50.3" a year).
     */
    private static double[] sunAndMoon() {
        double t = (2448082.885417 - 2451545.0) / 36525.0;
        double sunAnomaly = 357.52911 + 35999.05029 * t;
        double sun = 280.46646 + 36000.76983 * t + 1.914602 * sin(sunAnomaly) + 0.019993 * sin(2 * sunAnomaly);
        double elongation = 297.8501921 + 445267.1114034 * t;
        double moonAnomaly = 134.9633964 + 477198.8675055 * t;
        double latitudeArgument = 93.2720950 + 483202.0175233 * t;
        double moon = 218.3164477 + 481267.88123421 * t + 6.288774 * sin(moonAnomaly)
                + 1.274027 * sin(2 * elongation - moonAnomaly) + 0.658314 * sin(2 * elongation)
                + 0.213618 * sin(2 * moonAnomaly) - 0.185116 * sin(sunAnomaly) - 0.114332 * sin(2 * latitudeArgument);
        double ayanamsa = 23.85 - 9.5 * 50.3 / 3600.0;
        return new double[]{normalize(sun - ayanamsa), normalize(moon - ayanamsa)};
    }

    /**
     * Born 1990-07-10 at 14:45 in Delhi (+5:30): the Sun and the Moon stand in the signs and
     * degrees the series give; the birth data button opens the birth data screen.
     */
    @Test
    public void listsSunAndMoonInTheirSigns() {
        AppSettings.setBirthDate(1990, 6, 10);
        AppSettings.setBirthTime(14, 45);
        AppSettings.setBirthTimeZoneName("+5:30");
        AppSettings.setBirthCity("Delhi");
        AppSettings.setBirthLatitude(28.6139);
        AppSettings.setBirthLongitude(77.2090);
        MainActivity activity = Host.startMainActivity();
        HoroscopeFragment horoscope = new HoroscopeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, horoscope).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView planets = horoscope.getView().findViewById(R.id.listPlanets);
        String[] bodies = activity.getResources().getStringArray(R.array.calc_body_names);
        String[] signs = activity.getResources().getStringArray(R.array.calc_rashi_names);
        double[] expected = sunAndMoon();
        for (int body = 0; body < 2; body++) {
            String row = (String) planets.getAdapter().getItem(body);
            String[] parts = row.split(", ");
            assertEquals(row, bodies[body], parts[0]);
            assertEquals(row, signs[(int) (expected[body] / 30.0)], parts[2]);
            String[] degrees = parts[1].replace("'", "").split("°");
            double inSign = Integer.parseInt(degrees[0]) + Integer.parseInt(degrees[1]) / 60.0;
            assertEquals(row, expected[body] % 30.0, inSign, 0.5);
        }
        assertTrue(planets.getChildCount() >= 2);

        horoscope.getView().findViewById(R.id.vasi_dannie_rozdenia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(horoscope.getChildFragmentManager().findFragmentById(R.id.horoscopeContainer)
                instanceof BirthDataFragment);
    }
}
