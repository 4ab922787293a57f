/*
 * Drives the mantras tab through its screens for a user with no purchase. Setup starts
 * MainActivity and taps the third bottom tab, and each test then taps rows, tabs or locks and
 * checks what the mantras page shows in frameCont. Every tap is followed by idle(), which advances
 * the main looper by one second of virtual time so delayed posts and fragment transactions finish
 * before the asserts read views. shownScreen finds the current screen through MantrasFragment2's
 * child fragment manager and is reused by UserPlaylistsTest. Adapty's test state is reset after
 * each test, so no paywall or purchase reaches the next one.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mantras tab as a user without a subscription meets it, from the app's start: the categories
 * of the catalogue, a category's mantras, the gods, a mantra's information and the premium locks,
 * and what a test's paid purchase on the paywall opens.
 * The screen is tall so that every row of the lists is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MantrasPageTest {

    private MainActivity activity;

    @Before
    public void openMantrasTab() {
        activity = Host.startMainActivity();
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        // After this step frameCont holds the categories list, which every test below starts from.
        idle();
    }

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    private static void idle() {
        // idleFor, not idle, so tasks posted with a delay of up to one second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View screen() {
        return activity.findViewById(R.id.frameCont);
    }

    /** The screen the mantras page shows in its frameCont. */
    static Fragment shownScreen(MainActivity activity) {
        // Only the first MantrasFragment2 found is used; when none is attached the method returns
        // null, so a caller's instanceof check fails instead of throwing.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof MantrasFragment2) {
                return page.getChildFragmentManager().findFragmentById(R.id.frameCont);
            }
        }
        return null;
    }

    private ListView categories() {
        return screen().findViewById(R.id.listCat);
    }

    private void openCategory(int row) {
        categories().performItemClick(null, row, 0);
        idle();
    }

    /**
     * Collects text only from laid-out children and skips rows, such as a header or footer, that
     * lack the given TextView; a row that is not laid out would be missing from the result.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                result.add(text.getText().toString());
            }
        }
        return result;
    }

    @Test
    public void categoriesListShowsTheCatalogueAndOpensACategory() {
        List<String> expected = new ArrayList<>();
        for (int id : new int[]{R.string.mantras_cat_morning, R.string.mantras_cat_evening,
                R.string.mantras_cat_meditation, R.string.mantras_cat_prosperity, R.string.mantras_cat_protection,
                R.string.mantras_cat_health, R.string.mantras_cat_love, R.string.mantras_cat_wisdom}) {
            expected.add(activity.getString(id));
        }
        // The header row has no textNameCat, so the comparison is exactly the eight category names
        // in this order.
        assertEquals(expected, texts(categories(), R.id.textNameCat));

        // Position 1 is the first category, because position 0 is the header.
        openCategory(1);
        assertTrue(shownScreen(activity) instanceof MantrasFragment);
        assertEquals("Morning mantras", ((TextView) screen().findViewById(R.id.textDay)).getText().toString());
        RecyclerView tracks = screen().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Gayatri Mantra", "Aditya Hridaya", "Om Gam Ganapataye Namaha", "Om Chanting"),
                texts(tracks, R.id.textNamePlay));
    }

    @Test
    public void lockedCategoryStaysLockedForAnUnpaidUser() {
        // Rows from the sixth on (list position 6: the header is 0) open nothing and lie under a
        // lock, drawn in halves on the middle two of the locked rows, whose tap opens the paywall;
        // the fifth still opens.
        View sixth = categories().getChildAt(6);
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.imageLockContainerCategory).getVisibility());
        assertEquals(View.GONE, categories().getChildAt(5).findViewById(R.id.imageLockContainerCategory).getVisibility());
        // Tapping a locked row opens nothing, so the categories screen stays the shown one.
        openCategory(6);
        assertTrue(shownScreen(activity) instanceof PlaylistFragment);

        // The count is taken before the tap so the check holds whatever paywalls were shown
        // earlier; exactly one new entry, with placement id gp_mntr_plst, must be added.
        int shown = Adapty.getShownPaywalls().size();
        // The top half of the lock sits on child 7, so that is where the tap goes.
        View lockTop = categories().getChildAt(7).findViewById(R.id.imageHalfLockTopCategory);
        assertEquals(View.VISIBLE, lockTop.getVisibility());
        lockTop.performClick();
        idle();
        List<String> paywalls = Adapty.getShownPaywalls();
        assertEquals(shown + 1, paywalls.size());
        assertEquals("gp_mntr_plst", paywalls.get(shown));

        // The row just before the locked ones still opens its category's mantras.
        openCategory(5);
        assertTrue(shownScreen(activity) instanceof MantrasFragment);
    }

    @Test
    public void godsScreenListsTheChosenDeitysMantras() {
        activity.findViewById(R.id.tabGods).performClick();
        idle();
        assertTrue(shownScreen(activity) instanceof GodMantrasFragment);
        ListView tracks = screen().findViewById(R.id.listAudioTracks);
        assertEquals(Arrays.asList("Om Namo Narayanaya", "Vishnu Gayatri"), texts(tracks, R.id.textNamePlay));

        // The test keeps the same ListView reference, so it relies on the god screen filling that
        // list in place when another god is chosen.
        screen().findViewById(R.id.linGod1).performClick();
        idle();
        assertEquals(Arrays.asList("Om Namah Shivaya", "Maha Mrityunjaya", "Atmashatkam", "Shiva Tandava"),
                texts(tracks, R.id.textNamePlay));
        // Without a subscription the list lies under the lock.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.imageLockContainerGod).getVisibility());
    }

    private RecyclerView openToday() {
        activity.findViewById(R.id.tabToday).performClick();
        idle();
        return screen().findViewById(R.id.recyclerView);
    }

    @Test
    public void todaysSecondMantraPlaysAfterATestPaidPurchaseOnThePaywall() {
        RecyclerView tracks = openToday();
        String second = texts(tracks, R.id.textNamePlay).get(1);
        // Without a purchase, tapping the second mantra starts nothing, so the service has no
        // current mantra.
        tracks.getChildAt(1).performClick();
        idle();
        assertNull(Host.audioService().getCurrentMantra());

        // The year plan, bought on the paywall that the list's lock opens.
        Adapty.setTestPaid(true);
        // Scans rows from the first for whichever of the three lock icons is visible; the loop has
        // no bound, so a list without a visible lock ends in a NullPointerException once
        // getChildAt runs past the last row.
        View lock = null;
        for (int i = 0; lock == null; i++) {
            for (int id : new int[]{R.id.imageLockAudio, R.id.imageLockAudioTop, R.id.imageLockAudioBottom}) {
                View icon = tracks.getChildAt(i).findViewById(id);
                if (icon != null && icon.getVisibility() == View.VISIBLE) {
                    lock = icon;
                }
            }
        }
        lock.performClick();
        idle();
        // The paywall is the latest dialog shown, and its btAction button makes the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        idle();

        // Today is reopened and its list read again before the second tap.
        tracks = openToday();
        tracks.getChildAt(1).performClick();
        idle();
        assertEquals(second, Host.audioService().getCurrentMantra().getName());
    }

    /**
     * Opens the information of the first mantra of a category and waits for its pages to load.
     */
    private ViewPager openInfoOfFirstMantra(int categoryRow) throws InterruptedException {
        openCategory(categoryRow);
        RecyclerView tracks = screen().findViewById(R.id.recyclerView);
        tracks.getChildAt(0).findViewById(R.id.imgShowMore).performClick();
        idle();
        WebView description = screen().findViewById(R.id.webView);
        // The description loads on its own schedule, so this polls up to 100 rounds, each a 20 ms
        // real sleep plus one second of looper time, and stops as soon as the WebView has received
        // data; if nothing arrives the loop simply ends and the HTML check below fails.
        for (int i = 0; i < 100 && shadowOf(description).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return screen().findViewById(R.id.container);
    }

    private static int shownChild(ViewPager pages, int page) {
        // The displayed child of a page's ViewFlipper tells what the page shows: 0 its content, 1
        // the subscription offer, as the asserts below use it.
        return ((ViewFlipper) pages.getChildAt(page).findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    @Test
    public void mantraInformationShowsItsDescriptionAndLocksTheText() throws InterruptedException {
        ViewPager pages = openInfoOfFirstMantra(1);
        assertTrue(shownScreen(activity) instanceof MantraInfoFragment);
        assertEquals("Gayatri Mantra", activity.getSupportActionBar().getTitle().toString());
        String html = shadowOf((WebView) screen().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Gayatri Mantra is one of the mantras of this catalogue"));
        // Page 0, the description, shows its content even without a subscription.
        assertEquals(0, shownChild(pages, 0));
        // Text and translation show the subscription offer instead.
        assertEquals(1, shownChild(pages, 1));
        assertEquals(1, shownChild(pages, 2));

        // Back to the category, back to the list; a mantra the code names as free shows its text.
        activity.onBackPressed();
        idle();
        assertTrue(shownScreen(activity) instanceof MantrasFragment);
        activity.onBackPressed();
        idle();
        pages = openInfoOfFirstMantra(2);
        assertEquals("Chandra Namaskar", activity.getSupportActionBar().getTitle().toString());
        assertEquals(0, shownChild(pages, 1));
        assertEquals(0, shownChild(pages, 2));
    }
}
