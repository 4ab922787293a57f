package settings;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static settings.MainSettingsFragmentTest.back;
import static settings.MainSettingsFragmentTest.openSettings;
import static settings.MainSettingsFragmentTest.tap;

/**
 * The notification preferences, from the settings menu: at least one event and one timing stay
 * on, or everything is off; each change is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    private static final int[] EVENTS = {R.id.cbNotifyEkadashi, R.id.cbNotifyPolnolunie,
            R.id.cbNotifyNovolunie, R.id.cbNotifyZatmenie};

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    @Test
    public void allEventsOffSwitchesTheTimingsOffAndATimingOnSwitchesTheEventsOn() {
        MainActivity activity = Host.startMainActivity();
        View settings = openSettings(activity);
        tap(settings, R.id.uvedomleniya);

        for (int event : EVENTS) {
            assertTrue(checked(settings, event));
            tap(settings, event);
        }
        assertFalse(checked(settings, R.id.switchBeforeOneDay));
        assertFalse(checked(settings, R.id.switchSameDay));
        assertFalse(AppSettings.isNotifyEkadashi());
        assertFalse(AppSettings.isNotifyZatmenie());
        assertFalse(AppSettings.isNotifyBeforeOneDay());
        assertFalse(AppSettings.isNotifySameDay());

        // A timing switched on with no event on switches every event on.
        tap(settings, R.id.switchSameDay);
        for (int event : EVENTS) {
            assertTrue(checked(settings, event));
        }
        assertTrue(AppSettings.isNotifySameDay());
        assertFalse(AppSettings.isNotifyBeforeOneDay());
        assertTrue(AppSettings.isNotifyNovolunie());

        // Back on the menu and in again, the screen shows what was stored.
        back(activity);
        tap(settings, R.id.uvedomleniya);
        assertTrue(checked(settings, R.id.switchSameDay));
        assertFalse(checked(settings, R.id.switchBeforeOneDay));
    }
}
