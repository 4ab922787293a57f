package ui.citysearch;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static settings.BirthDataFragmentTest.openBirthData;
import static settings.MainSettingsFragmentTest.idle;
import static settings.MainSettingsFragmentTest.tap;

/**
 * The birth city search, from the birth data screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySearchFragmentTest {

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    private static void type(View screen, String text) {
        ((TextView) screen.findViewById(R.id.editSearch)).setText(text);
        // The search runs 400 ms after the last keystroke.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    @Test
    public void moscowChosenIsStoredAsTheBirthPlace() {
        MainActivity activity = Host.startMainActivity();
        View screen = openBirthData(activity);
        // First a birth time zone other than Moscow's.
        tap(screen, R.id.birthday_timezone_container);
        ListView offsets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        offsets.performItemClick(null, 15, 15);
        idle();
        assertEquals("+5:30", AppSettings.getBirthTimeZoneName());

        tap(screen, R.id.selected_city_container_b);
        type(screen, "Mosc");
        ListView results = screen.findViewById(R.id.listSearch);
        assertEquals("Moscow, Russia", ((TextView) results.getChildAt(0).findViewById(R.id.textCity)).getText().toString());
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();

        assertEquals("Moscow, Russia", AppSettings.getBirthCity());
        assertEquals(55.7558, AppSettings.getBirthLatitude(), 1e-4);
        assertEquals(37.6173, AppSettings.getBirthLongitude(), 1e-4);
        assertEquals("+3:00", AppSettings.getBirthTimeZoneName());
        assertEquals(3 * 3600 * 1000, AppSettings.getBirthTimeZone().getRawOffset());
        // Back on the birth data screen, which shows the place.
        assertNull(screen.findViewById(R.id.editSearch));
        assertEquals("Moscow, Russia", ((TextView) screen.findViewById(R.id.mesto_rozdenia_value)).getText().toString());
        assertEquals("+3:00", ((TextView) screen.findViewById(R.id.timezone_rozdenia_value)).getText().toString());
    }

    @Test
    public void unknownCityShowsNotFound() {
        MainActivity activity = Host.startMainActivity();
        View screen = openBirthData(activity);
        tap(screen, R.id.selected_city_container_b);

        type(screen, "Xyzzyville");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.textCityNotFound).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listSearch)).getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.textStart).getVisibility());
    }
}
