/*
 * Checks the natal chart screen against positions computed separately. The test stores birth data
 * in AppSettings, attaches HoroscopeFragment over the main activity, and compares the first two
 * planet rows with the sidereal Sun and Moon longitudes from sunAndMoon. Each row's text has the
 * form "name, degrees°minutes', sign", and the loop splits it into those three parts. The birth
 * data is stored before the fragment is added and settled.
 */
package app.horoscope.ui;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendarTest;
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

    /**
     * Wraps any angle into [0, 360): -10 gives -10 - (-1)*360 = 350, and 370 gives 10.
     */
    private static double normalize(double degrees) {
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }

    /**
     * Sidereal longitudes (degrees) of the Sun and the Moon at 1990-07-10 09:15 UT (JD
     * 2448082.885417): the leading terms of the published series less the Lahiri ayanamsa (23.85
     * degrees at 2000.0, 50.3" a year).
     */
    private static double[] sunAndMoon() {
        // moonAndSun returns the Moon first and the Sun second, hence the swapped indices.
        double[] moonAndSun = VedicCalendarTest.moonAndSun(2448082.885417);
        double sun = moonAndSun[1];
        double moon = moonAndSun[0];
        // Precession of 9.5 years back from 2000.0 is 9.5 * 50.3 / 3600 ≈ 0.133 degrees, so the
        // ayanamsa used is about 23.717 degrees.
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
        // commitNow attaches the fragment synchronously over the activity's content, since no tab
        // leads to it.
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
            // The sign is the 30-degree slot the longitude falls in: 95.3 degrees gives index 3.
            assertEquals(row, signs[(int) (expected[body] / 30.0)], parts[2]);
            // "12°34'" loses its apostrophe and splits into 12 and 34, read as 12 + 34/60 ≈ 12.57
            // degrees within the sign.
            String[] degrees = parts[1].replace("'", "").split("°");
            double inSign = Integer.parseInt(degrees[0]) + Integer.parseInt(degrees[1]) / 60.0;
            // Half a degree of slack covers the series' leading terms and the display's whole
            // minutes.
            assertEquals(row, expected[body] % 30.0, inSign, 0.5);
        }
        // The list has laid out at least the two rows, not only filled its adapter.
        assertTrue(planets.getChildCount() >= 2);

        horoscope.getView().findViewById(R.id.vasi_dannie_rozdenia).performClick();
        // The click's fragment transaction runs on the main looper, so the looper is idled before
        // the child container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(horoscope.getChildFragmentManager().findFragmentById(R.id.horoscopeContainer)
                instanceof BirthDataFragment);
    }
}
