package settings;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.MainSettingsFragmentTest.idle;
import static settings.MainSettingsFragmentTest.openSettings;
import static settings.MainSettingsFragmentTest.tap;

/**
 * The current location screen, from the settings menu: a chosen GMT offset, and the place the
 * device's location gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsLocationFragmentTest.DeviceGeocoder.class)
public class SettingsLocationFragmentTest {

    /** The device's geocoder: it knows Mumbai, India, around its coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> addresses = new ArrayList<>();
            if (Math.abs(latitude - 19.08) < 0.5 && Math.abs(longitude - 72.88) < 0.5) {
                Address address = new Address(Locale.ENGLISH);
                address.setLocality("Mumbai");
                address.setCountryName("India");
                addresses.add(address);
            }
            return addresses;
        }
    }

    /** Today's sunrise as the calendar computes it, in minutes after midnight. */
    private static int sunriseMinutes() {
        VedicCalendar calendar = new VedicCalendar(RuntimeEnvironment.getApplication());
        calendar.init();
        calendar.update(Calendar.getInstance(), false);
        Calendar sunrise = calendar.lastSunCalc.sunrise;
        return sunrise.get(Calendar.HOUR_OF_DAY) * 60 + sunrise.get(Calendar.MINUTE);
    }

    @Test
    public void chosenOffsetIsStoredAndMovesTheSunrise() {
        MainActivity activity = Host.startMainActivity();
        View settings = openSettings(activity);
        tap(settings, R.id.vashe_mestopolozenie);
        assertEquals("+3:00", ((TextView) settings.findViewById(R.id.currentTimeZoneValue)).getText().toString());
        int sunriseBefore = sunriseMinutes();

        tap(settings, R.id.currentTimeZoneContainer);
        ListView offsets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(38, offsets.getCount());
        int index = 0;
        while (!"+5:30".equals(offsets.getAdapter().getItem(index).toString())) {
            index++;
        }
        offsets.performItemClick(null, index, index);
        idle();

        assertEquals("+5:30", AppSettings.getCurrentTimeZoneName());
        assertEquals("GMT+05:30", AppSettings.getCurrentTimeZoneId());
        assertEquals(5.5, AppSettings.getOffsetHours(System.currentTimeMillis()), 0.0);
        assertEquals("+5:30", ((TextView) settings.findViewById(R.id.currentTimeZoneValue)).getText().toString());
        // Moscow's sunrise, on a clock 2:30 ahead.
        assertEquals((sunriseBefore + 150) % 1440, sunriseMinutes());
    }

    @Test
    public void detectShowsTheCityAndTimeZoneOfTheDeviceLocation() throws InterruptedException {
        MainActivity activity = Host.startMainActivity();
        // The device: location allowed and on, its last known place in Mumbai.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.076);
        location.setLongitude(72.8777);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);

        View settings = openSettings(activity);
        tap(settings, R.id.vashe_mestopolozenie);
        tap(settings, R.id.btnGetCurrentLocation);
        // The geocoder answers from its own thread.
        TextView city = settings.findViewById(R.id.selected_city_value);
        for (int i = 0; i < 500 && !city.getText().toString().startsWith("Mumbai"); i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals("Mumbai, India", city.getText().toString());
        assertEquals("+5:30", ((TextView) settings.findViewById(R.id.currentTimeZoneValue)).getText().toString());
        assertEquals("Mumbai, India", AppSettings.getCurrentCity());
        assertEquals("GMT+5:30", AppSettings.getCurrentTimeZoneId());
        assertEquals(19.076, AppSettings.getCurrentLatitude(), 1e-6);
        assertEquals(72.8777, AppSettings.getCurrentLongitude(), 1e-6);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
