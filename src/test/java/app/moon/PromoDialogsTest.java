/*
 * Runs the account and promo-code dialogs against TestServer over real network threads. setUp
 * starts the server, opens the settings tab and waits until the server's login answer is stored,
 * since that answer decides which dialog the promo button opens. Each step clicks a dialog button
 * and then does one of two things. For checks the dialog makes itself, it reads the title at once.
 * For server checks, it polls with waitFor until the title changes or a new dialog replaces the
 * old one. AppSettings holds the account id and the server answers the tests read.
 */
package app.moon;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and promo-code dialogs, opened from the settings page's promo button, against the
 * server replacement: its accounts live in memory, it refuses wrong passwords and every promo code.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoDialogsTest {

    private static final int SETTINGS_TAB = 4;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Host.startMainActivity();
        ViewGroup tabs = activity.findViewById(R.id.bottomTabs);
        tabs.getChildAt(SETTINGS_TAB).performClick();
        // The server's login answer, which says whether accounts are in use, has arrived.
        waitFor(() -> !AppSettings.getRadioLoginAnswer().isEmpty());
    }

    @Test
    public void signUpThenSignInWithTheSamePassword() {
        // The server asks for an account: the settings button opens the sign-in dialog, which
        // offers the sign-up.
        String email = "user" + System.nanoTime() + "@example.com";
        Dialog signedUp = signUp(email);
        assertEquals(email, title(signedUp));
        // A positive id marks a signed-in account, and logging out sets it back to 0.
        assertTrue(AppSettings.getAccountId() > 0);

        signedUp.findViewById(R.id.tvLogout).performClick();
        waitFor(() -> AppSettings.getAccountId() == 0);

        Dialog again = openFromSettings();
        type(again, email, "secret1");
        again.findViewById(R.id.tvEnter).performClick();
        // The signed-in dialog replaces the sign-in one, which waitForNewDialog also checks has
        // closed.
        Dialog signedIn = waitForNewDialog(again);
        assertEquals(email, title(signedIn));
        // No promo subscription: the signed-in dialog offers to enter a code.
        assertEquals(activity.getString(R.string.you_dont_have_active_sub),
                ((TextView) signedIn.findViewById(R.id.tvSubtitle)).getText().toString());
    }

    @Test
    public void wrongPasswordAndShortPasswordAreRefused() {
        String email = "user" + System.nanoTime() + "@example.com";
        Dialog signIn = openFromSettings();
        signIn.findViewById(R.id.tvCreateAccount).performClick();
        Dialog signUp = latestDialog();
        type(signUp, "no-at-sign", "secret1");
        signUp.findViewById(R.id.tvCreate).performClick();
        // Read without waiting: the dialog checks the e-mail itself, with no server call.
        assertEquals(activity.getString(R.string.error_bad_email), title(signUp));
        // Five characters are refused, where the seven of "secret1" are accepted.
        type(signUp, email, "12345");
        signUp.findViewById(R.id.tvCreate).performClick();
        assertEquals(activity.getString(R.string.error_pass_too_short), title(signUp));

        // Nothing was sent: the e-mail has no account, so signing in with it is refused, and the
        // sign-in dialog stays open with the error in its title.
        signUp.findViewById(R.id.tvAuthorization).performClick();
        Dialog refused = latestDialog();
        type(refused, email, "12345");
        // Keeping the title from before the click lets waitFor see the server's answer arrive as a
        // change.
        String before = title(refused);
        refused.findViewById(R.id.tvEnter).performClick();
        waitFor(() -> !title(refused).equals(before));
        assertEquals("Wrong e-mail or password", title(refused));
        assertTrue(refused.isShowing());
        // The refused sign-in leaves the account id at 0.
        assertEquals(0, AppSettings.getAccountId());
    }

    @Test
    public void passwordIsSentOnlyToAnAccount() {
        String email = "user" + System.nanoTime() + "@example.com";
        signUp(email);
        openFromSettings().findViewById(R.id.tvForgetPassword).performClick();
        Dialog recovery = latestDialog();
        ((EditText) recovery.findViewById(R.id.etEmail)).setText("other-" + email);
        String before = title(recovery);
        recovery.findViewById(R.id.tvRecover).performClick();
        waitFor(() -> !title(recovery).equals(before));
        assertEquals("No account with this e-mail", title(recovery));

        ((EditText) recovery.findViewById(R.id.etEmail)).setText(email);
        recovery.findViewById(R.id.tvRecover).performClick();
        // With the signed-up e-mail, the recovery dialog is replaced by one whose tvAuth view is
        // shown.
        assertTrue(waitForNewDialog(recovery).findViewById(R.id.tvAuth).isShown());
    }

    @Test
    public void promoCodeIsRefused() {
        // A server without an activation requirement: the settings button opens the promo dialog.
        AppSettings.setAccountActivationRequired(0);
        Dialog promo = openFromSettings();
        ((EditText) promo.findViewById(R.id.etPromoRedeem)).setText("GOLD2024");
        String before = title(promo);
        promo.findViewById(R.id.dialog_button_redeem).performClick();
        waitFor(() -> !title(promo).equals(before));
        assertEquals("This promo code is not valid", title(promo));
        assertTrue(promo.isShowing());
        // The stored promo subscription answer gains no gold subscription.
        assertFalse(AppSettings.getPromoSubsServerAnswer().contains("gold"));
    }

    // Settings -> promo (the sign-in dialog) -> sign-up: the new account's signed-in dialog.
    private Dialog signUp(String email) {
        openFromSettings().findViewById(R.id.tvCreateAccount).performClick();
        Dialog signUp = latestDialog();
        type(signUp, email, "secret1");
        signUp.findViewById(R.id.tvCreate).performClick();
        return waitForNewDialog(signUp);
    }

    private Dialog openFromSettings() {
        activity.findViewById(R.id.btPromocode3).performClick();
        // Idling lets the click show its dialog before latestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return latestDialog();
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static Dialog waitForNewDialog(Dialog old) {
        // Compares identity: a dialog counts as new once ShadowDialog's latest is another object.
        waitFor(() -> ShadowDialog.getLatestDialog() != old);
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(old, next);
        // The old dialog must have closed, not merely been covered.
        assertFalse(old.isShowing());
        return next;
    }

    // The server's answer comes back on another thread and is handed to the main looper.
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, since the answer comes from another thread that idling alone
        // can't hurry.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so an answer already posted to the main looper is handled before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the server replacement");
            }
            try {
                // Short real sleeps give the network thread time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
