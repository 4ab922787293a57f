/*
 * Builds and drives the account and promo-code dialogs, and turns the server's subscription JSON
 * into a subscription name plus expiry string. The static parsers pick a subscription from the
 * "subscriptions" array: the best one, the latest expiry, or the one matching the stored activated
 * promo id. The show methods inflate a full-screen dialog, fill it from AppSettings and those
 * parsers, and wire its buttons to NorridorRequests calls or to the next dialog. Each button that
 * opens another dialog cancels the current one. The four "OrError" methods build a fresh dialog
 * when given null; given an existing dialog, they only recolor its title and set it to an error
 * text.
 */
package app.moon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.AppLocale;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import app.norridor.radio.NorridorRequests;

import app.prefs.AppSettings;

import ui.RadioStatus;

import util.GroupEntry;

import analytics.AnalyticsManager;

/**
 * Declared abstract and holding only static methods, so it serves as a holder of helpers and
 * cannot be instantiated directly.
 */
public abstract class PromoDialogs {

    /**
     * Chooses one subscription from the server answer and returns it as (name, expires), with
     * "error" and "" when no gold or silver entry exists. Example: entries [silver, gold with
     * months "12"] give "gold1year2023_10" with the gold entry's expires. Entries [gold "12", gold
     * "1"] give "gold1month22.11", because each later gold entry overwrites the earlier one.
     */
    public static GroupEntry parseSubscriptions(JSONObject jsonObject) {
        // Saves the raw answer so showPromoOrError can rebuild the subscription from it later
        // without a new request; every call overwrites the previous answer.
        AppSettings.setPromoSubsServerAnswer(jsonObject.toString());
        String subscriptionName = "error";
        String subscriptionExpires = "";

        // Pickup the better subscription from the proposed list
        JSONArray jsonArray = jsonObject.optJSONArray("subscriptions");
        // A missing or non-array "subscriptions" key skips the loop and yields the "error" result.
        if (jsonArray != null) {
            for (int a=0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.optJSONObject(a);
                int id = obj.optInt("id");
                String type = obj.optString("type");
                String months = obj.optString("months");
                String generated = obj.optString("generated");
                // A panchanga entry only switches on the buy-calculation setting and never changes
                // the returned name, so it can appear alongside a gold or silver pick.
                if (type.equals("panchanga")) {  // Check Panchanga
                    AppSettings.enableBuyCalculation();
                }
                if (type.equals("gold")) {
                    // Only the exact string "12" selects the yearly name; any other months value,
                    // including an absent one (optString gives ""), selects the monthly gold name.
                    subscriptionName = months.equals("12") ? "gold1year2023_10" : "gold1month22.11";
                    subscriptionExpires = obj.optString("expires");
                }
                // Because the name leaves "error" after the first match, a second silver entry is
                // ignored, and silver can never replace gold that came before it in the array.
                if (type.equals("silver") && subscriptionName.equals("error")) {
                    subscriptionName = "silver1month22.11";// silver only if gold is not found yet
                    subscriptionExpires = obj.optString("expires");
                }
            }
        }
        // The expires string is returned raw in the server format; callers pass it through
        // formatExpiryDate or ZodiacTextHelper.parseExpiryTime before use.
        return new GroupEntry(subscriptionName, subscriptionExpires);
    }

    /**
     * Returns the latest "expires" string among the entries that match the given name. The gold
     * names (yearly and monthly) match gold entries and the monthly silver name silver ones; every
     * other name, including "error", returns "". Example: "2024-03-01 00:00:00" and "2025-01-15 12:00:00" give the
     * second one.
     */
    public static String findLatestExpiry(JSONObject jsonObject, String subscriptionName) {
        // The pattern must match the server's expiry format exactly; entries in any other format
        // fail to parse and are skipped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppLocale.get());
        String subscriptionExpires = "";
        long subscriptionExpiresTime = 0;
        JSONArray jsonArray = jsonObject.optJSONArray("subscriptions");
        if (jsonArray != null) {
            for (int a=0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.optJSONObject(a);
                String type = obj.optString("type");
                // Maps the chosen name back to an entry type, so both gold names accept every gold
                // entry regardless of its months value.
                if ((type.equals("gold") && (subscriptionName.equals("gold1year2023_10") || subscriptionName.equals("gold1month22.11"))) ||
                        (type.equals("silver") && subscriptionName.equals("silver1month22.11"))) {
                    try {
                        // Take the latest expiry date for calculating the sub end date
                        String expires = obj.optString("expires");
                        // A missing "expires" becomes "" through optString, which throws
                        // ParseException and is skipped like any other unparseable date.
                        long expiresTime = dateFormat.parse(expires).getTime();
                        // Starting from 0 means any parsed date after the epoch wins the first
                        // time; with a strict comparison, two equal dates keep the one that
                        // appears first.
                        if (subscriptionExpiresTime < expiresTime) {
                            subscriptionExpires = expires;
                            subscriptionExpiresTime = expiresTime;
                        }
                    } catch (ParseException exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }
        return subscriptionExpires;
    }

    /**
     * Looks up the entry whose id equals the promo id saved in AppSettings and returns its mapped
     * name with its own expires. The first matching entry decides the result, even if its type
     * maps to nothing. optInt returns 0 for a missing id, so a stored id of 0 matches the first
     * entry without an id.
     */
    public static GroupEntry findActivatedSubscription(JSONObject jsonObject) {
        int id = AppSettings.getUpdatedPromocodeId();
        String subscriptionName = "error";
        JSONArray jsonArray = jsonObject.optJSONArray("subscriptions");
        if (jsonArray != null) {
            for (int a=0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.optJSONObject(a);
                int subscriptionId = obj.optInt("id");
                String type = obj.optString("type");
                String months = obj.optString("months");
                String generated = obj.optString("generated");
                String subscriptionExpires = obj.optString("expires");

                // Only the matching entry is examined; its months value picks the gold name the
                // same way parseSubscriptions does.
                if (id == subscriptionId) {
                    if (type.equals("panchanga")) {  // Check Panchanga
                        subscriptionName = "panchanga";
                    }
                    if (type.equals("gold")) {
                        subscriptionName = months.equals("12") ? "gold1year2023_10" : "gold1month22.11";
                    }
                    if (type.equals("silver")) {
                        subscriptionName = "silver1month22.11";
                    }
                    // Returns on the first id match; an unknown type here still returns "error",
                    // but with that entry's expires rather than "".
                    return new GroupEntry(subscriptionName, subscriptionExpires);
                }
            }
        }
        // Reached when the array is missing or no entry carries the stored id; showPromoActivated
        // treats this as "nothing to show".
        return new GroupEntry("error", "");
    }

    /**
     * Reformats a server date for display in the app locale. Example: "2025-01-15 12:00:00"
     * becomes "15 January 2025" in an English locale. Text that does not parse returns "".
     */
    public static String formatExpiryDate(String inputExpiryDate) {
        SimpleDateFormat srcDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppLocale.get());
        SimpleDateFormat destDate = new SimpleDateFormat("dd MMMM yyyy", AppLocale.get());
        try {
            // The time part is dropped; only day, full month name and year are kept.
            String ret = destDate.format(srcDate.parse(inputExpiryDate));
            return ret;
        } catch (ParseException exp) {
            return "";
        }
    }

    /**
     * Maps a subscription name to its display title; the gold names, the silver names and the
     * generic subscription names all share the golden_sub title.
     */
    public static String getSubscriptionTitle (Context context, String subscription) {
        switch (subscription) {
            case "gold1month22.11":
            case "gold1month1.99":
            case "gold1year22.11":
            case "gold1year19.99":
            case "silver1month22.11":
            case "silver1month0.99":
            case "subscription_silver":
            case "subscription_gold":
            case "subscription_year_new":
            case "gold1year2023_10":
                // Silver names also land here, so silver and gold show the same title text.
                return context.getString(R.string.golden_sub);
            case "panchanga":
                return context.getString(R.string.promo_panchanga);
        }
        // Any unlisted name, including "error", gets an empty title.
        return "";
    }

    /**
     * Invites a user who is not signed in to register or sign in. Each choice opens its dialog and
     * then cancels this one, so only one promo dialog stays on screen.
     */
    public static void showAuthorizationInvite(Context context, MainActivityInterface mActivity) {
        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_almost_ready_view");
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_authorization_invite);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame; the same setup repeats in every dialog below.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Shown before the views are wired; listeners set after show() still take effect because
        // they are attached to the same inflated views.
        dialog.show();

        TextView tvCreateAccount = (TextView)dialog.findViewById(R.id.tvCreateAccount);
        ZodiacTextHelper.setButtonText(context, tvCreateAccount, context.getString(R.string.create));
        RelativeLayout rlCreateAccount = (RelativeLayout)dialog.findViewById(R.id.rlCreateAccount);
        // The next dialog is opened before this one is cancelled, so the user is never left
        // without a dialog.
        rlCreateAccount.setOnClickListener(v -> {
            showRegistration(context, mActivity);
            dialog.cancel();
        });

        TextView tvAuthorization = (TextView)dialog.findViewById(R.id.tvAuthorization);
        tvAuthorization.setOnClickListener(v -> {
            showAuthorization(context, mActivity);
            dialog.cancel();
        });

        ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(v -> dialog.cancel());

        // Copies the current window attributes and changes only width and height to MATCH_PARENT,
        // so the dialog fills the screen while keeping the other window settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows a signed-in user's email with the given subscription's title and end date. On confirm
     * or on any dismissal, it applies that subscription together with the store purchase saved in
     * AppSettings.
     */
    public static void showAuthWithSubscription(Context context, MainActivityInterface mActivity, GroupEntry subscription) {
        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_auth_with_subs_view");
        final String subscriptionName = (String)subscription.first;
        final String subscriptionExpires = (String)subscription.second;
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auth_with_sub);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tvMail = dialog.findViewById(R.id.tvTitle);
        tvMail.setText(AppSettings.getPromoEmail());
        TextView tvSubscription = (TextView)dialog.findViewById(R.id.tvSubscription);
        tvSubscription.setText(getSubscriptionTitle(context, subscriptionName));
        TextView tvDurationDate = (TextView)dialog.findViewById(R.id.tvDuration_date);
        TextView tvDurationBase = (TextView)dialog.findViewById(R.id.tvDuration_base);
        // Both date texts get a value; the layout's visibility decides which one appears. The
        // leading space separates the date from the label before it.
        String durationDateText = " " + formatExpiryDate(subscriptionExpires);
        String durationBaseText = context.getString(R.string.until) + " " + formatExpiryDate(subscriptionExpires);
        tvDurationDate.setText(durationDateText);
        tvDurationBase.setText(durationBaseText);

        dialog.show();

        RelativeLayout rlHurrah = (RelativeLayout)dialog.findViewById(R.id.rlHurrah);
        rlHurrah.setOnClickListener(v -> {
            // Pairs the store SKU and its saved expiry with the promo subscription, so
            // applySubscriptions receives both sources at once.
            RadioStatus goldStatus = new RadioStatus(AppSettings.getGoldYearSkuId(), AppSettings.getPurchaseSkuExpiry());
            RadioStatus subscriptionName2 = new RadioStatus(subscriptionName, ZodiacTextHelper.parseExpiryTime(subscriptionExpires));
            ZodiacTextHelper.applySubscriptions(goldStatus, subscriptionName2, mActivity);
            dialog.cancel();
        });

        // In case it's closed with Android Back button
        dialog.setOnDismissListener(dialog1 -> {
            // The dismiss listener runs on every way the dialog closes, including cancel() from
            // the button and the Back key, so the subscriptions are also applied when the user
            // leaves without tapping confirm.
            RadioStatus goldStatus = new RadioStatus(AppSettings.getGoldYearSkuId(), AppSettings.getPurchaseSkuExpiry());
            RadioStatus subscriptionName2 = new RadioStatus(subscriptionName, ZodiacTextHelper.parseExpiryTime(subscriptionExpires));
            ZodiacTextHelper.applySubscriptions(goldStatus, subscriptionName2, mActivity);
            dialog.cancel();
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Tells a signed-in user that the server found no promo subscription, and offers promo entry,
     * a support email or logout.
     */
    public static void showAuthWithoutSubscription(Context context, MainActivityInterface mActivity) {
        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_auth_without_subs_view");
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auth_without_sub);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tvMail = dialog.findViewById(R.id.tvTitle);
        tvMail.setText(AppSettings.getPromoEmail());
        TextView tvSubtitle = (TextView)dialog.findViewById(R.id.tvSubtitle);
        TextView tvEnterPromo = (TextView)dialog.findViewById(R.id.tvEnterPromo);

        // An empty store SKU id means no store subscription is recorded, so the text says there is
        // no active subscription; otherwise it points out the existing store subscription.
        if (AppSettings.getGoldYearSkuId().isEmpty()) {
            tvSubtitle.setText(context.getString(R.string.you_dont_have_active_sub));
            ZodiacTextHelper.setButtonText(context, tvEnterPromo, context.getString(R.string.enter_promo));
        } else {
        // Sub is not found, but Google Sub is present
            tvSubtitle.setText(context.getString(R.string.you_have_google_sub));
            ZodiacTextHelper.setButtonText(context, tvEnterPromo, context.getString(R.string.enter_promo_if_google));
        }
        TextView tvSupport = (TextView)dialog.findViewById(R.id.tvTechSupport);
        ZodiacTextHelper.setButtonText(context, tvSupport, context.getString(R.string.tech_support));

        dialog.show();

        RelativeLayout rlEnterPromo = (RelativeLayout)dialog.findViewById(R.id.rlEnterPromo);
        // Opens the promo entry dialog, whose first step is the promocode_enter_view analytics
        // event.
        rlEnterPromo.setOnClickListener(v -> {
            showPromoEnter(context, mActivity);
            dialog.cancel();
        });
        RelativeLayout rlTechSupport = (RelativeLayout)dialog.findViewById(R.id.rlTechSupport);
        rlTechSupport.setOnClickListener(v -> {
            // The support email is started before the dialog closes, using the same context.
            FeedbackHelper.sendSupportEmail(context);
            dialog.cancel();
        });
        TextView tvLogout = (TextView)dialog.findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(v -> {
            // Logout is delegated to NorridorRequests with the activity interface; this dialog
            // only closes itself.
            NorridorRequests.logout(mActivity);
            dialog.cancel();
        });
        ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(v -> dialog.cancel());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Confirms that a password mail was sent and leads straight to the sign-in dialog.
     */
    public static void showPasswordSent(Context context, MainActivityInterface mActivity) {
        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_pass_sent_view");
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_sent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();

        TextView tvAuth = (TextView)dialog.findViewById(R.id.tvAuth);
        ZodiacTextHelper.setButtonText(context, tvAuth, context.getString(R.string.authorization_button));

        // Sign-in opens first and this dialog is then cancelled, matching the order used in the
        // other dialogs.
        tvAuth.setOnClickListener(view -> {
            showAuthorization(context, mActivity);
            dialog.cancel();
        });

        ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(v -> dialog.cancel());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Entry point for the promo screen; the analytics event is sent here because showPromoOrError
     * sends none itself.
     */
    public static void showPromoEnter(Context context, MainActivityInterface mActivity) {
        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_enter_view");
        // Passing null makes showPromoOrError build a fresh dialog, and the empty error is ignored
        // on that path.
        showPromoOrError(context, mActivity, null, "");
    }

    /**
     * With a null dialog, builds the promo screen, filling the account and subscription block from
     * the saved server answer when an account id is stored. With an existing dialog, it only turns
     * the title into the error color and sets the error text. The remaining views keep their
     * state, so the typed promo code stays.
     */
    public static void showPromoOrError(Context context, MainActivityInterface mActivity, Dialog dialog, String error) {
        if (dialog == null) {
            // PromoDialogTheme is used by the four dialogs that have an error path and by no other
            // dialog in this class.
            dialog = new Dialog(context, R.style.PromoDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_promo);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

            TextViewWithFont tvDurationDate = (TextViewWithFont) dialog.findViewById(R.id.tvDuration_date);
            TextViewWithFont tvDurationUntil = (TextViewWithFont) dialog.findViewById(R.id.tvDuration_until);
            TextViewWithFont tvDurationBase = (TextViewWithFont) dialog.findViewById(R.id.tvDuration_base);
            TextViewWithFont tvSubscription = (TextViewWithFont) dialog.findViewById(R.id.tvSubscription);
            String subscriptionName = "error";
            // An account id above 0 is treated as signed in; otherwise the subscription views stay
            // empty and are hidden further down.
            if (AppSettings.getAccountId() > 0) {
                try {
                    // Parses the answer saved earlier by parseSubscriptions. Empty or malformed
                    // saved text makes the JSONObject constructor throw, which lands in the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(AppSettings.getPromoSubsServerAnswer());
                    GroupEntry subscription = parseSubscriptions(jsonObject);
                    subscriptionName = (String) subscription.first;
                    // Uses the latest expiry among matching entries rather than the single entry
                    // parseSubscriptions picked, so several gold entries show their furthest end
                    // date.
                    String subscriptionExpires = findLatestExpiry(jsonObject, subscriptionName);

                    String durationDateText = "";
                    String durationBaseText = "";
                    // Panchanga has no end date, so it shows the "indefinitely" text in the base
                    // view with the medium font; other subscriptions show the formatted date with
                    // the demi font.
                    if (subscriptionName.equals("panchanga")) { // Check Panchanga
                        tvDurationDate.setFontType(((NavamsaApplication) context.getApplicationContext()).getFontMedium());
                        durationBaseText = context.getString(R.string.indefinitely);
                    } else {
                        tvDurationDate.setFontType(((NavamsaApplication) context.getApplicationContext()).getFontDemi());
                        // If no entry matched in findLatestExpiry, the expiry is "" and
                        // formatExpiryDate yields "", leaving only the leading space.
                        durationDateText = " " + formatExpiryDate(subscriptionExpires);
                        durationBaseText = context.getString(R.string.until) + " " + formatExpiryDate(subscriptionExpires);
                    }
                    tvDurationDate.setText(durationDateText);
                    tvSubscription.setText(getSubscriptionTitle(context, subscriptionName));
                    tvDurationBase.setText(durationBaseText);

                } catch (Exception exp) {
                    exp.printStackTrace();
                    // On a parse failure the stored subscription status is reset to "error" with
                    // expiry 0, and subscriptionName stays "error", so the subscription views are
                    // hidden below.
                    RadioStatus goldStatus = new RadioStatus("error", 0L);
                    ZodiacTextHelper.applySubscriptionStatus(goldStatus, mActivity);
                }
            }

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            // Resets the title to the normal color; the error branch and the registration checks
            // switch it to the error color.
            tvTitle.setTextColor(Color.parseColor("#35465B"));

            TextView tvHaveAnAccount = (TextView) dialog.findViewById(R.id.tvHaveAnAccount);
            TextView tvYourAccount = (TextView) dialog.findViewById(R.id.tvYourAccount);
            TextView tvAuthorization = (TextView) dialog.findViewById(R.id.tvAuthorization);
            TextView tvAccountName = (TextView) dialog.findViewById(R.id.tvAccountName);
            TextView tvLogout = (TextView) dialog.findViewById(R.id.tvLogout);

            // The same account-id test as above decides which account views show, so the
            // visibility matches the texts filled in earlier.
            if (AppSettings.getAccountId() > 0) {
                tvHaveAnAccount.setVisibility(View.INVISIBLE);
                tvYourAccount.setVisibility(View.VISIBLE);
                tvAuthorization.setVisibility(View.INVISIBLE);
                tvAccountName.setVisibility(View.VISIBLE);
                tvLogout.setVisibility(View.VISIBLE);
                // "error" means no gold or silver subscription was found, in which case all four
                // subscription views are removed from layout with GONE.
                if (!subscriptionName.equals("error")) { // Check if there is a subscription
                    tvSubscription.setVisibility(View.VISIBLE);
                    if (subscriptionName.equals("panchanga")) { // Check Panchanga
                        tvDurationDate.setVisibility(View.INVISIBLE);
                        tvDurationUntil.setVisibility(View.INVISIBLE);
                        tvDurationBase.setVisibility(View.VISIBLE);
                    } else {
                        tvDurationDate.setVisibility(View.VISIBLE);
                        tvDurationUntil.setVisibility(View.VISIBLE);
                        tvDurationBase.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tvDurationDate.setVisibility(View.GONE);
                    tvDurationUntil.setVisibility(View.GONE);
                    tvDurationBase.setVisibility(View.GONE);
                    tvSubscription.setVisibility(View.GONE);
                }
                tvAccountName.setText(AppSettings.getPromoEmail());
            } else { // User is not authenticated
                // Signed-out state: the sign-in link shows and every account and subscription view
                // is hidden; logout and the subscription views use GONE so they take no space.
                tvHaveAnAccount.setVisibility(View.VISIBLE);
                tvYourAccount.setVisibility(View.INVISIBLE);
                tvAuthorization.setVisibility(View.VISIBLE);
                tvAccountName.setVisibility(View.INVISIBLE);
                tvLogout.setVisibility(View.GONE);
                tvDurationDate.setVisibility(View.GONE);
                tvDurationUntil.setVisibility(View.GONE);
                tvDurationBase.setVisibility(View.GONE);
                tvSubscription.setVisibility(View.GONE);
            }

            // The dialog parameter is reassigned above, so it is not effectively final; this copy
            // is what the lambdas capture.
            final Dialog thisDialog = dialog;
            tvLogout.setOnClickListener(v -> {
                NorridorRequests.logout(mActivity);
                thisDialog.cancel();
            });

            EditText edPromocode = (EditText) dialog.findViewById(R.id.etPromoRedeem);
            edPromocode.setTypeface(NavamsaApplication.getDemiFont());
            TextView tvRedeem = (TextView) dialog.findViewById(R.id.tvRedeem);
            ZodiacTextHelper.setButtonText(context, tvRedeem, context.getString(R.string.redeem));

            RelativeLayout rlPromoRedeem = (RelativeLayout) dialog.findViewById(R.id.dialog_button_redeem);
            // Sends the typed code as-is, with no local check, and hands over this dialog so the
            // same instance can be passed back here later as the dialog argument.
            rlPromoRedeem.setOnClickListener(v -> NorridorRequests.sendPromocode(edPromocode.getText().toString(), mActivity, thisDialog));

            tvAuthorization.setOnClickListener(view -> {
                showAuthorization(context, mActivity);
                thisDialog.cancel();
            });

            ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(v -> thisDialog.cancel());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

        } else { // There is an error, so set error text
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            // Error path: only the title's color and text change, and the dialog must already
            // contain a tvTitle view.
            tvTitle.setTextColor(Color.parseColor("#DD4949"));
            tvTitle.setText(error);
        }
    }

    /**
     * Shows the promo that the server just activated, found by the promo id stored in AppSettings,
     * with its title and end date. Closing it applies the best subscription from the same answer.
     * Nothing is shown when no entry matches.
     */
    public static void showPromoActivated(Context context, MainActivityInterface mActivity, JSONObject jsonObject) {
        // Find the activated promocode in subscriptions array
        GroupEntry subscription = findActivatedSubscription(jsonObject);
        final String subscriptionName = (String)subscription.first;
        final String subscriptionExpires = (String)subscription.second;

        // No dialog and no analytics event appear when the stored id matched nothing or matched an
        // unknown type.
        if (subscriptionName.equals("error")) {
            return;
        }

        AnalyticsManager.getInstance().getRouter().sendEvent("promocode_activated_view");
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promo_activated);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Set the subscription name
        TextView tvSubscription = (TextView)dialog.findViewById(R.id.tvSubscription);
        tvSubscription.setText(getSubscriptionTitle(context, subscriptionName));

        // Set the date
        TextViewWithFont tvDurationDate = (TextViewWithFont)dialog.findViewById(R.id.tvDuration_date);
        TextViewWithFont tvDurationUntil = (TextViewWithFont)dialog.findViewById(R.id.tvDuration_until);
        TextViewWithFont tvDurationBase = (TextViewWithFont)dialog.findViewById(R.id.tvDuration_base);

        String durationDateText = "";
        String durationBaseText = "";
        // Same panchanga-versus-dated split as the promo screen: panchanga gets the "indefinitely"
        // text and medium font, the others the formatted date and demi font.
        if (subscriptionName.equals("panchanga")) { // Check Panchanga
            tvDurationDate.setFontType(((NavamsaApplication)context.getApplicationContext()).getFontMedium());
            durationBaseText = context.getString(R.string.indefinitely);
        } else {
            tvDurationDate.setFontType(((NavamsaApplication)context.getApplicationContext()).getFontDemi());
            durationDateText = " " + formatExpiryDate(subscriptionExpires);
            durationBaseText = context.getString(R.string.until) + " " + formatExpiryDate(subscriptionExpires);
        }

        tvDurationDate.setText(durationDateText);
        tvDurationBase.setText(durationBaseText);

        // Only one duration view shows at a time: base text for panchanga, date plus "until" label
        // otherwise.
        if (subscriptionName.equals("panchanga")) { // Check Panchanga
            tvDurationDate.setVisibility(View.INVISIBLE);
            tvDurationUntil.setVisibility(View.INVISIBLE);
            tvDurationBase.setVisibility(View.VISIBLE);
        } else {
            tvDurationDate.setVisibility(View.VISIBLE);
            tvDurationUntil.setVisibility(View.VISIBLE);
            tvDurationBase.setVisibility(View.INVISIBLE);
        }

        // Clearing the promo id after show() means a later findActivatedSubscription looks for id
        // 0 instead of this promo.
        dialog.show();

        // Reset the activated promocode id after display
        AppSettings.setUpdatedPromocodeId(0);

        RelativeLayout rlHurrah = (RelativeLayout)dialog.findViewById(R.id.rlHurrah);
        // Applies the best subscription from the whole answer, not just the activated entry, so an
        // activated silver does not hide a gold entry that already exists.
        rlHurrah.setOnClickListener(v -> {
            // For panchanga, the button skips applying subscriptions and only closes the dialog.
            if (!subscriptionName.equals("panchanga")) { // Don't change the subscription status for panchanga
                GroupEntry subscription2 = parseSubscriptions(jsonObject);
                RadioStatus goldStatus = new RadioStatus(AppSettings.getGoldYearSkuId(), AppSettings.getPurchaseSkuExpiry());
                RadioStatus subscriptionName2 = new RadioStatus((String)subscription2.first, ZodiacTextHelper.parseExpiryTime((String)subscription2.second));
                ZodiacTextHelper.applySubscriptions(goldStatus, subscriptionName2, mActivity);
            }
            dialog.cancel();
        });

        // In case it's closed with Android Back button
        dialog.setOnDismissListener(dialog1 -> {
            // Runs on every dismissal, including cancel() from the button, and calls
            // parseSubscriptions again, which also re-saves the answer and can re-enable the buy
            // calculation.
            GroupEntry subscription2 = parseSubscriptions(jsonObject);
            RadioStatus goldStatus = new RadioStatus(AppSettings.getGoldYearSkuId(), AppSettings.getPurchaseSkuExpiry());
            RadioStatus subscriptionName2 = new RadioStatus((String)subscription2.first, ZodiacTextHelper.parseExpiryTime((String)subscription2.second));
            ZodiacTextHelper.applySubscriptions(goldStatus, subscriptionName2, mActivity);
            dialog.cancel();
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Null dialog and empty error make the next method build a fresh recovery dialog.
     */
    public static void showPasswordRestore(Context context, MainActivityInterface mActivity) {
        showPasswordRestoreOrError(context, mActivity, null, "");
    }

    /**
     * Builds the password recovery dialog when given null; otherwise only shows the error text in
     * the given dialog's title, in the error color.
     */
    public static void showPasswordRestoreOrError(Context context, MainActivityInterface mActivity, Dialog dialog, String error) {
        if (dialog == null) {
            // The analytics event is sent only when a new dialog is built, not when an error is
            // shown on an existing one.
            AnalyticsManager.getInstance().getRouter().sendEvent("promocode_pass_restore_view");
            dialog = new Dialog(context, R.style.PromoDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pass_recovery);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#35465B"));

            EditText edMail = (EditText)dialog.findViewById(R.id.etEmail);
            edMail.setTypeface(NavamsaApplication.getDemiFont());

            TextView tvRecover = (TextView)dialog.findViewById(R.id.tvRecover);
            ZodiacTextHelper.setButtonText(context, tvRecover, context.getString(R.string.send_password));

            final Dialog thisDialog = dialog;
            // The email goes to NorridorRequests unchecked, with this dialog, so a failure can
            // come back here as an error on the same instance.
            tvRecover.setOnClickListener(v -> NorridorRequests.restorePassword(edMail.getText().toString(), mActivity, thisDialog));

            TextView tvCreateAccount = (TextView)dialog.findViewById(R.id.tvCreateAccount);
            // The create-account link appears only when the server settings require account
            // activation (a non-zero value), and the same rule applies in the sign-in dialog.
            if (AppSettings.getAccountActivationRequired() == 0) {
                tvCreateAccount.setVisibility(View.GONE);
            } else {
                tvCreateAccount.setVisibility(View.VISIBLE);
            }
            tvCreateAccount.setOnClickListener(view -> {
                showRegistration(context, mActivity);
                thisDialog.cancel();
            });

            TextView tvAuthorization = (TextView)dialog.findViewById(R.id.tvAuthorization);
            tvAuthorization.setOnClickListener(view -> {
                showAuthorization(context, mActivity);
                thisDialog.cancel();
            });

            ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(v -> thisDialog.cancel());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

        } else { // There is an error, so set error text
            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#DD4949"));
            tvTitle.setText(error);
        }
    }

    public static void showAuthorization(Context context, MainActivityInterface mActivity) {
        showAuthorizationOrError(context, mActivity, null, "");
    }

    /**
     * Builds the sign-in dialog with email and password fields, a create-account link and a
     * forgotten-password link when given null; otherwise only writes the error into the given
     * dialog's title.
     */
    public static void showAuthorizationOrError(Context context, MainActivityInterface mActivity, Dialog dialog, String error) {
        if (dialog == null) {
            AnalyticsManager.getInstance().getRouter().sendEvent("promocode_authorization_view");
            dialog = new Dialog(context, R.style.PromoDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_signin);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#35465B"));

            EditText edMail = (EditText)dialog.findViewById(R.id.etEmail);
            EditText edPass = (EditText)dialog.findViewById(R.id.etPassword);
            edMail.setTypeface(NavamsaApplication.getDemiFont());
            edPass.setTypeface(NavamsaApplication.getDemiFont());

            TextView tvEnter = (TextView)dialog.findViewById(R.id.tvEnter);
            ZodiacTextHelper.setButtonText(context, tvEnter, context.getString(R.string.enter));

            final Dialog thisDialog = dialog;
            // Both fields are sent exactly as typed, with no local checks, unlike registration.
            tvEnter.setOnClickListener(v -> NorridorRequests.signin(edMail.getText().toString(), edPass.getText().toString(), mActivity, thisDialog));

            TextView tvCreateAccount = (TextView)dialog.findViewById(R.id.tvCreateAccount);
            // Hides account creation when activation is not required, matching the recovery
            // dialog.
            if (AppSettings.getAccountActivationRequired() == 0) {
                tvCreateAccount.setVisibility(View.GONE);
            } else {
                tvCreateAccount.setVisibility(View.VISIBLE);
            }
            tvCreateAccount.setOnClickListener(view -> {
                showRegistration(context, mActivity);
                thisDialog.cancel();
            });

            TextView tvForgetPass = (TextView)dialog.findViewById(R.id.tvForgetPassword);
            tvForgetPass.setOnClickListener(view -> {
                showPasswordRestore(context, mActivity);
                thisDialog.cancel();
            });

            ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(v -> thisDialog.cancel());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

        } else { // There is an error, so set error text
            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#DD4949"));
            tvTitle.setText(error);
        }
    }

    /**
     * Opens a fresh registration dialog by passing null to the error-aware builder.
     */
    public static void showRegistration(Context context, MainActivityInterface mActivity) {
        showRegistrationOrError(context, mActivity, null, "");
    }

    /**
     * Builds the sign-up dialog, checking the input locally before any request; given an existing
     * dialog, it only shows the error text in its title.
     */
    public static void showRegistrationOrError(Context context, MainActivityInterface mActivity, Dialog dialog, String error) {
        if (dialog == null) {
            AnalyticsManager.getInstance().getRouter().sendEvent("promocode_registration_view");
            dialog = new Dialog(context, R.style.PromoDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_signup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

            final TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#35465B"));

            final EditText edMail = (EditText)dialog.findViewById(R.id.etEmail);
            final EditText edPass = (EditText)dialog.findViewById(R.id.etPassword);
            edMail.setTypeface(NavamsaApplication.getDemiFont());
            edPass.setTypeface(NavamsaApplication.getDemiFont());

            final TextView tvCreate = (TextView)dialog.findViewById(R.id.tvCreate);
            ZodiacTextHelper.setButtonText(context, tvCreate, context.getString(R.string.create));

            final Dialog thisDialog = dialog;
            tvCreate.setOnClickListener(v -> {
                // The email check only looks for an "@", so "a@" passes and "abc" fails with the
                // bad-email message.
                if (!edMail.getText().toString().contains("@")) {
                    tvTitle.setTextColor(Color.parseColor("#DD4949"));
                    tvTitle.setText(context.getString(R.string.error_bad_email));
                } else if (edPass.getText().toString().length() < 6) {
                    tvTitle.setTextColor(Color.parseColor("#DD4949"));
                    tvTitle.setText(context.getString(R.string.error_pass_too_short));
                } else {
                    // Only input that passed both checks reaches the server, and this dialog is
                    // handed over so a server error can be shown in it.
                    NorridorRequests.signup(edMail.getText().toString(), edPass.getText().toString(), mActivity, thisDialog);
                }
            });

            TextView tvAuthorization = (TextView)dialog.findViewById(R.id.tvAuthorization);
            tvAuthorization.setOnClickListener(view -> {
                showAuthorization(context, mActivity);
                thisDialog.cancel();
            });

            ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(v -> thisDialog.cancel());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

        } else { // There is an error, so set error text
            // Same error display as the other builders: title recolored and replaced, and the
            // typed email and password left as they were.
            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor("#DD4949"));
            tvTitle.setText(error);
        }
    }
}
