/*
 * Checks the birth data screen of a subscribed user. A static helper opens settings through
 * MainSettingsFragmentTest's helpers, records a test purchase and taps the birth data row; the
 * test then fills date and time through the platform picker dialogs and reads back the shown
 * values and the natal_moon preference. The pickers are found by walking the latest dialog's view
 * tree by type. Adapty's test state is reset after each test.
 */
package settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static settings.MainSettingsFragmentTest.idle;
import static settings.MainSettingsFragmentTest.openSettings;
import static settings.MainSettingsFragmentTest.tap;

/**
 * The birth data screen, from the settings menu of a user with a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthDataFragmentTest {

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    /** Buys the year subscription through the store, then opens the birth data from the menu. */
    public static View openBirthData(MainActivity activity) {
        View settings = openSettings(activity);
        Adapty.setTestPaid(true);
        activity.makeAdaptyPurchase("gp_fab_premium", "gold1year2023_10");
        idle();
        // The row is tapped only after idle() has run the purchase on the main looper.
        tap(settings, R.id.vasi_dannie_rozdenia);
        return settings;
    }

    /**
     * Depth-first search in child order: returns the view itself if it matches, else the first
     * match below it, and null when nothing of that type exists, which the assertNotNull below
     * turns into a plain failure.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog pickerDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int natalMoon() {
        // -1 is the default, so the assert tells an unset sign apart from any stored one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).getInt("natal_moon", -1);
    }

    @Test
    public void birthDateAndTimeGiveTheNatalMoonSign() {
        MainActivity activity = Host.startMainActivity();
        View birth = openBirthData(activity);

        // 1 January 2000, 15:00 at +3:00, i.e. 12:00 UT: the Moon at about 199 degrees of the
        // sidereal zodiac, in Libra, the 7th sign.
        tap(birth, R.id.birthday_container);
        AlertDialog dialog = pickerDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        assertNotNull(date);
        // DatePicker months are zero-based, so month 0 is January.
        date.updateDate(2000, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(birth, R.id.birthday_time_container);
        dialog = pickerDialog();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(15);
        time.setMinute(0);
        // The positive button commits the picker's values; idle() lets the screen update before
        // the next tap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("01.01.2000", ((TextView) birth.findViewById(R.id.data_rozdenia_value)).getText().toString());
        assertEquals("15:00", ((TextView) birth.findViewById(R.id.vremya_rozdenia_value)).getText().toString());
        // The offset is not entered by the test; it is asserted because the expected sign below
        // assumes it.
        assertEquals("+3:00", ((TextView) birth.findViewById(R.id.timezone_rozdenia_value)).getText().toString());
        assertEquals(7, natalMoon());
    }
}
