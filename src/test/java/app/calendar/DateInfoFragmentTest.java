/*
 * Robolectric tests that start a local test server and MainActivity, take the first main pager
 * page by its f0 tag as the calendar page, and check what the info web views are given. The
 * expected headings are read from the bundled HTML assets themselves, so each check compares a web
 * view's page with the first h3 heading of its asset without copying any text.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.mainactivity.MainActivity;

/**
 * The ekadashi information page (page 6 of the calendar page) with its description and history
 * tabs, and the calculation-accuracy sheet the lunar day screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DateInfoFragmentTest {

    private MainActivity activity;
    private CalendarMainFragment page;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Host.startMainActivity();
        // f0 is the tag ViewPager2's FragmentStateAdapter gives the fragment for item id 0.
        page = (CalendarMainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    // The heading of an HTML asset under the info path
    private String heading(String path) throws Exception {
        try (InputStream in = activity.getAssets().open("info/" + path)) {
            // The non-greedy match takes only the first h3; an asset without one fails the
            // assertion instead of returning null.
            Matcher m = Pattern.compile("<h3>(.*?)</h3>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    // The page the web view was given, once the asset has been read in the background
    private static String loaded(WebView webView) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        // Polls up to 250 times with 20 ms sleeps, about 5 s in all, idling the main looper each
        // time so the background read's result is delivered.
        for (int i = 0; i < 250 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadow.getLastLoadDataWithBaseURL());
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void ekadashiInformationShowsItsDescriptionAndOnTheHistoryTabItsHistory() throws Exception {
        // 29 August 2024: Aja ekadashi, of the dark half of the (amanta) month Shravana
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.AUGUST, 29, 12, 0, 0);
        activity.showDateInfoData(date, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, page.getDisplayedChild());
        View info = page.getChildFragmentManager().findFragmentById(R.id.containerDateInfo).getView();
        ViewPager pager = info.findViewById(R.id.container);
        // The pager keeps each tab's fragment as a view tag keyed by the tab's title string id;
        // the cast fails if another type is stored there.
        DateInfoFragment.DateTextFragment description = (DateInfoFragment.DateTextFragment) pager.getTag(R.string.date_description);
        assertTrue(loaded(description.webView).contains(heading("ekadashi/aja_ekadashi_short.html")));

        TabLayout tabs = info.findViewById(R.id.tabDateInfo);
        // Clicks the second tab's view as a user would, rather than setting the pager's item
        // directly.
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        DateInfoFragment.DateTextFragment history = (DateInfoFragment.DateTextFragment) pager.getTag(R.string.date_history);
        assertTrue(loaded(history.webView).contains(heading("ekadashi/aja_ekadashi.html")));
    }

    @Test
    public void accuracyBannerOpensTheCalculationAccuracySheet() throws Exception {
        View description = page.getLunarCalendarFragment().getView();
        description.findViewById(R.id.calculationsBanner).findViewById(R.id.clBanner).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet is taken as the most recently shown dialog, so no other dialog may open
        // between the click and this line.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        WebView webView = sheet.findViewById(R.id.webView);
        // The web view must be visible, not only loaded, for the sheet to count as showing the
        // text.
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(loaded(webView).contains(heading("settings/calculation accuracy.html")));
    }
}
