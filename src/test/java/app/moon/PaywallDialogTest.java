/*
 * Drives the paywall through the main activity with Adapty's test state. start opens the
 * calendar's next day, whose texts are locked, and openPaywallFromPremiumButton returns the dialog
 * the premium button shows. buy then presses that dialog's action button. Gate state is read in
 * two places: the calendar day's pair of views in assertDayLocked and the lock icons of the mantra
 * list in mantraRowLocks. Adapty's test state is static, so it is reset both before and after each
 * test to keep paid flags and shown-paywall records from passing between tests.
 */
package app.moon;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases from the main screen through the billing stand-in: the paywall opens from the lunar
 * day's premium button with its placement; buying unpaid or restoring with nothing bought leaves
 * every gate closed; a purchase the stand-in accepts (set by the test) opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallDialogTest {

    /**
     * Positions of the bottom bar's tab children, which are also the numbers in the "f" fragment
     * tags that page looks up.
     */
    private static final int CALENDAR_TAB = 0;
    private static final int MANTRAS_TAB = 2;
    private static final int SETTINGS_TAB = 4;

    private MainActivity activity;
    private ViewGroup tabs;

    @Before
    public void setUp() {
        Adapty.resetTestState();
    }

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    // On a 360x640 dp screen, as the start command draws it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void unpaidBuyingAndRestoringLeaveTheGatesClosed() {
        start();
        Dialog paywall = openPaywallFromPremiumButton();
        // The premium button shows the paywall with its own placement, recorded once per shown
        // paywall.
        assertEquals(Collections.singletonList("gp_fab_premium"), Adapty.getShownPaywalls());
        // The year plan is the one selected.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.ivButtonBorderYear).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.ivButtonBorderMonth).getVisibility());
        // The plans leave room for Subscribe and restore on the screen.
        assertOnScreen(paywall, R.id.btAction);
        assertOnScreen(paywall, R.id.tvRestore);

        buy(paywall);
        assertDayLocked(true);
        // Unpaid, the first five categories are open and the last two stay locked.
        assertEquals(Arrays.asList(false, false, false, false, false, true, true), mantraRowLocks());

        select(SETTINGS_TAB);
        activity.findViewById(R.id.btnRestorePurchases).performClick();
        idle();
        // Restoring with nothing bought only shows a toast, and the year SKU id stays empty.
        assertEquals(activity.getString(R.string.no_purchases_to_restore), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getGoldYearSkuId());
    }

    @Test
    public void aPurchaseTheStoreAcceptsOpensTheGates() {
        // Set before start, so every purchase call the app makes sees a paid store.
        Adapty.setTestPaid(true);
        start();
        Dialog paywall = openPaywallFromPremiumButton();

        buy(paywall);
        // An accepted purchase stores the year plan's SKU id, and with it the day and every mantra
        // category unlock.
        assertEquals("gold1year2023_10", AppSettings.getGoldYearSkuId());
        assertDayLocked(false);
        assertEquals(Arrays.asList(false, false, false, false, false, false, false), mantraRowLocks());
    }

    // Starts the app and shows the next day on the calendar page: its texts are premium ones
    // (today's are free).
    private void start() {
        activity = Host.startMainActivity();
        tabs = activity.findViewById(R.id.bottomTabs);
        page(CALENDAR_TAB).findViewById(R.id.rlNextDay).performClick();
        idle();
        assertDayLocked(true);
    }

    private Dialog openPaywallFromPremiumButton() {
        page(CALENDAR_TAB).findViewById(R.id.fbPremium).performClick();
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        return paywall;
    }

    // The action button buys the selected plan once the sheet has hidden.
    private void buy(Dialog paywall) {
        paywall.findViewById(R.id.btAction).performClick();
        // idleFor moves the looper clock on by a second, so callbacks delayed until the sheet
        // hides also run; a plain idle runs only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The view lies whole within the dialog's window.
    private static void assertOnScreen(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int windowHeight = dialog.getWindow().getDecorView().getHeight();
        // The top must be at 0 or below and the bottom at most the decor view's height, so a
        // button pushed off by tall plan views fails.
        assertTrue(view.getHeight() > 0 && location[1] >= 0 && location[1] + view.getHeight() <= windowHeight);
    }

    private void assertDayLocked(boolean locked) {
        View day = page(CALENDAR_TAB);
        // Locked, the weekday title hides and the buy-premium banner shows; unlocked, the reverse.
        assertEquals(locked ? View.GONE : View.VISIBLE, day.findViewById(R.id.tvWeekdayTitle).getVisibility());
        assertEquals(locked ? View.VISIBLE : View.GONE, day.findViewById(R.id.rlBuyPremium).getVisibility());
    }

    // Whether each of the first seven mantra categories' rows shows its lock.
    private List<Boolean> mantraRowLocks() {
        select(MANTRAS_TAB);
        ListView list = page(MANTRAS_TAB).findViewById(R.id.listCat);
        List<Boolean> locks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Rows are built straight from the adapter, past the header views, so the check
            // doesn't depend on which rows the list has laid out.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            locks.add(row.findViewById(R.id.imageLockContainerCategory).getVisibility() == View.VISIBLE);
        }
        // Returns to the calendar tab so callers go on from the page they were on.
        select(CALENDAR_TAB);
        return locks;
    }

    private View page(int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
    }

    private void select(int tab) {
        // Clicking the tab's child view switches pages, and idling lets the switch and the page's
        // loading run.
        tabs.getChildAt(tab).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
