package settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import pelnozo.LockedSectionsPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings page, opened from the main screen's bottom navigation as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsFragmentTest {

    static final int PAGE_SETTINGS = 4;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and opens its settings page; returns the page's container. */
    public static View openSettings(MainActivity activity) {
        ((LinearLayout) activity.findViewById(R.id.bottomTabs)).getChildAt(PAGE_SETTINGS).performClick();
        idle();
        return activity.findViewById(R.id.settingsContainer);
    }

    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    public static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void russianChosenShowsTheMenuInRussianAfterTheRestart() {
        MainActivity activity = Host.startMainActivity();
        View settings = openSettings(activity);
        assertEquals("Language", ((TextView) settings.findViewById(R.id.tvLanguage)).getText().toString());

        tap(settings, R.id.tvLanguage);
        tap(settings, R.id.cbRussian);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View menu = openSettings(restarted);
        assertEquals("Язык", ((TextView) menu.findViewById(R.id.tvLanguage)).getText().toString());
        assertEquals("Уведомления", ((TextView) menu.findViewById(R.id.uvedomleniya)).getText().toString());
        // The Russian-only rows show.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btNavamshaSchool).getVisibility());
    }

    @Test
    public void sundayChosenStartsTheMonthGridOnSunday() {
        MainActivity activity = Host.startMainActivity();
        View settings = openSettings(activity);

        tap(settings, R.id.btnFirstWeekDay);
        tap(settings, R.id.cbSunday);
        ((LinearLayout) activity.findViewById(R.id.bottomTabs)).getChildAt(0).performClick();
        tap(activity.getWindow().getDecorView(), R.id.ivToolbarCalendar);

        View grid = ((LockedSectionsPagerAdapter) ((ViewPager2) activity.findViewById(R.id.mainPager)).getAdapter())
                .getCalendarPage().getCalendarFragment().getView();
        ViewGroup month = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.mcv_pager)).getChildAt(0);
        assertEquals("Sun", ((TextView) month.getChildAt(0)).getText().toString());
    }

    @Test
    public void helpEntryOpensItsPageAndBackReturnsToTheMenu() {
        MainActivity activity = Host.startMainActivity();
        View settings = openSettings(activity);

        tap(settings, R.id.btnHelp);
        assertNull(settings.findViewById(R.id.tvLanguage));
        tap(settings, R.id.help_ekadashi);
        WebView page = settings.findViewById(R.id.webViewInfo);
        assertNotNull(page);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("ekadashi"));

        // Back: the help list, then the menu.
        back(activity);
        assertNull(settings.findViewById(R.id.webViewInfo));
        assertNotNull(settings.findViewById(R.id.help_ekadashi));
        back(activity);
        assertNotNull(settings.findViewById(R.id.tvLanguage));
        assertNull(settings.findViewById(R.id.help_ekadashi));

        // Any other screen returns to the menu the same way.
        tap(settings, R.id.btnFirstWeekDay);
        assertNotNull(settings.findViewById(R.id.cbMonday));
        back(activity);
        assertNotNull(settings.findViewById(R.id.tvLanguage));
        assertNull(settings.findViewById(R.id.cbMonday));
    }
}
