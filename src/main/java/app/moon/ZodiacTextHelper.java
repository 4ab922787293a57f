package app.moon;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import app.prefs.AppSettings;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import ui.RadioStatus;

/**
 * Helpers of the account dialogs: the subscription the radio server reports (for example from a
 * promo code) next to the store's, and the dialogs' link-like buttons. The lunar day's
 * description texts are AppUtils' (getZodiacDescription and the others).
 */
public final class ZodiacTextHelper {

    private ZodiacTextHelper() {
    }

    // A server expiry date ("yyyy-MM-dd HH:mm:ss") in milliseconds; 0 when there is none
    public static long parseExpiryTime(String expires) {
        return expires == null ? 0 : AppUtils.parseDate(expires);
    }

    // Whether the status names a subscription that has not expired
    private static boolean isActive(RadioStatus status) {
        return status != null && status.getStatus() != null && !status.getStatus().isEmpty()
                && !"error".equals(status.getStatus()) && status.getExpiry() > System.currentTimeMillis();
    }

    /**
     * Stores an active subscription as the app's purchase; with an expired one, an empty one or an
     * "error" a stored one is dropped with its purchase token, and the gates close.
     */
    public static void applySubscriptionStatus(RadioStatus status, MainActivityInterface activity) {
        if (isActive(status)) {
            activity.setPurchaseDetected(status.getStatus(), status.getExpiry());
        } else if (AppUtils.hasSubscription()) {
            AppSettings.setPurchaseToken("");
            activity.setPurchaseDetected("", 0);
        }
    }

    /**
     * Of the store's and the server's subscription, applies the active one that lasts longer.
     */
    public static void applySubscriptions(RadioStatus storeStatus, RadioStatus serverStatus, MainActivityInterface activity) {
        RadioStatus best = null;
        if (isActive(storeStatus)) {
            best = storeStatus;
        }
        if (isActive(serverStatus) && (best == null || serverStatus.getExpiry() > best.getExpiry())) {
            best = serverStatus;
        }
        applySubscriptionStatus(best, activity);
    }

    // A dialog's text button: its text underlined like a link
    public static void setButtonText(Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
