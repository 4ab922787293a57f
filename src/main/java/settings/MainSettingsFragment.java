/*
 * Builds the root settings screen. setupViews looks up each row and icon and attaches click
 * handlers. bindData then sets row visibility, and onResume refreshes the promo code rows and the
 * title. Each handler does one of three things: sends an analytics event and moves to a sub-screen
 * through navigator, starts an external intent, or hands purchase work to mainActivity. The same
 * six SKU strings appear in updatePromocodeVisibility, bindData and openUpgrade, so together they
 * decide which promo row, which upgrade button and which purchase a user gets.
 */
package settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.prolificinteractive.materialcalendarview.AppLanguage;
import com.prolificinteractive.materialcalendarview.AppLocale;

import app.base.BaseActivity;
import app.base.BaseFragment;

import analytics.AnalyticsManager;

import app.moon.AppUtils;
import app.moon.FeedbackHelper;
import app.moon.NavLogger;
import app.moon.PromoDialogs;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

/**
 * Root settings screen. Row visibility depends on the stored year SKU from
 * AppSettings.getGoldYearSkuId() and on whether AppLocale.get() reports language "ru". Clicks open
 * sub-screens through the injected navigator, or open external links.
 */
public class MainSettingsFragment extends BaseFragment {
    protected TextViewWithFont languageText;
    protected TextViewWithFont debugIndicatorText;
    protected TextViewWithFont notificationsButton;
    protected TextViewWithFont yearSubscriptionDescription;
    protected TextViewWithFont webShareButton;
    protected View navamshaSchoolDivider;
    protected TextViewWithFont navamshaSchoolButton;
    protected TextViewWithFont promocode1Button;
    protected TextViewWithFont promocode2Button;
    protected TextViewWithFont promocode3Button;
    protected TextViewWithFont birthDataButton;
    protected TextViewWithFont firstWeekDayButton;
    protected TextViewWithFont devScreenText;
    protected TextViewWithFont shareLogText;
    protected ImageView devScreenDivider;
    protected ImageView debugIndicatorDivider;
    protected LinearLayout settingsLayout;
    protected ImageView birthDataDivider;
    protected View evaluateLayout;
    protected ImageView goToYearSubscriptionDivider;
    protected LinearLayoutCompat restorePurchasesLayout;
    protected TextViewWithFont goToYearSubscriptionButton;
    protected ImageView vkIcon;
    protected ImageView teleIcon;
    protected RelativeLayout shareLayout;
    protected ImageView instaIcon;
    /**
     * Assigned from outside by MainSettingsFragmentInjector. onResume and every navigating open*
     * method call it, so it must be set before the first resume or click.
     */
    protected SettingsNavigator navigator;

    private void onLanguageClick(View view) {
        openLanguage();
    }

    private void onNotificationsClick(View view) {
        openNotifications();
    }

    /**
     * All three promo code buttons share one action; updatePromocodeVisibility decides which of
     * them, if any, is visible.
     */
    private void onPromocode1Click(View view) {
        openPromocode();
    }

    private void onPromocode2Click(View view) {
        openPromocode();
    }

    private void onPromocode3Click(View view) {
        openPromocode();
    }

    private void onCallbackClick(View view) {
        FeedbackHelper.sendSupportEmail(getActivity());
    }

    private void onRestoreClick(View view) {
        restorePurchases();
    }

    private void onInstaClick(View view) {
        openInstagram();
    }

    private void onVkClick(View view) {
        openVk();
    }

    private void onTeleClick(View view) {
        openTelegram();
    }

    private void onDevScreenClick(View view) {
        openDevScreen();
    }

    private void onLocationClick(View view) {
        openLocation();
    }

    private void onShareLogClick(View view) {
        shareLog();
    }

    /**
     * Date and time texts are joined with a single space into one "date" parameter, and the event
     * is sent before navigating.
     */
    private void onBirthDataClick(View view) {
        Bundle params = new Bundle();
        params.putString("date", AppUtils.getBirthDateText() + " " + AppUtils.getBirthTimeText());
        params.putString("place", AppSettings.getBirthCity());
        params.putString("timezone", AppSettings.getBirthTimeZoneName());
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_birth_data_view", params);
        openBirthDataSettings();
    }

    private void onFirstWeekDayClick(View view) {
        openFirstWeekDay();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onEvaluateClick(View view) {
        FeedbackHelper.showRatingDialog(getActivity());
    }

    private void onGoToYearClick(View view) {
        openUpgrade();
    }

    private void onSchoolClick(View view) {
        openSchoolLink();
    }

    private void onWebShareClick(View view) {
        openWebsiteOrShare();
    }

    public static MainSettingsFragment newInstance() {
        return new MainSettingsFragment();
    }

    /**
     * Appends a space and one placeholder character to the localized text, then covers that single
     * character with an ImageSpan so the heart drawable sits on the text baseline.
     */
    private void showMadeWithLove(TextView madeWithLoveText) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.made_with_love));
        spannable.append(" ");
        int iStartIndex = spannable.length();
        // placeholder character that the heart image replaces
        spannable.append('i');
        Drawable img = getResources().getDrawable(R.drawable.heart_settings);
        int width = (int) getResources().getDimension(R.dimen.dimen_9);
        // Height keeps the drawable's aspect ratio at the given width: at a width of 12 px, an
        // intrinsic 20×18 drawable gets 12/20×18 = 10.8, truncated to 10.
        int height = (int) (((double) width / img.getIntrinsicWidth()) * img.getIntrinsicHeight());
        img.setBounds(0, 0, width, height);
        // The start index was taken before the placeholder was appended, so the span covers
        // exactly that one character; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out
        // of the span.
        spannable.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE), iStartIndex, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        madeWithLoveText.setText(spannable);
    }

    private void openInstagram() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_instagram");
        Uri link = Uri.parse(getString(R.string.insta_url));
        startActivity(new Intent(Intent.ACTION_VIEW, link));
    }

    /**
     * Does nothing, not even the analytics event, unless the locale language is "ru"; bindData
     * also hides the button for other languages.
     */
    private void openSchoolLink() {
        if (AppLocale.get().getLanguage().equals("ru")) {
            AnalyticsManager.getInstance().getRouter().sendEvent("settings_school");
            Uri link = Uri.parse(getString(R.string.navamsha_school_link));
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        }
    }

    /**
     * The event is sent even when the fragment has no activity. Otherwise
     * getAccountActivationRequired() chooses the dialog: 0 opens promo entry, and any other value,
     * e.g. 1, opens authorization.
     */
    private void openPromocode() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_promocode");
        if (getActivity() != null) {
            if (AppSettings.getAccountActivationRequired() == 0) {
                PromoDialogs.showPromoEnter(getActivity(), mainActivity);
            } else {
                PromoDialogs.showAuthorization(getActivity(), mainActivity);
            }
        }
    }

    private void openTelegram() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_tele");
        String url = getString(R.string.tele_url);
        // A blank or missing URL string stops after the analytics event. An
        // ActivityNotFoundException, thrown when nothing on the device handles the link, is caught
        // and ignored, so the click then has no visible effect.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Uri link = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, link);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void openUpgrade() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_upgrade");
        // With Telegram payments, the premium bot link is opened and no in-app purchase starts.
        if (AppUtils.useTelegramPayments(getActivity())) {
            Uri telegramPremiumBot = Uri.parse(getString(R.string.telegram_premium_bot_url));
            startActivity(new Intent(Intent.ACTION_VIEW, telegramPremiumBot));
        } else {
            // In debug builds no purchase is started: the init-purchase flag is cleared and
            // mainActivity.setPurchaseDetected is called directly with "gold1year2023_10" and 0L.
            if (NavamsaApplication.isDebug()) {
                AppSettings.setInitPurchaseDetected(false);
                mainActivity.setPurchaseDetected("gold1year2023_10", 0L);
                return;
            }
            // The stored SKU picks the product. The four SKUs here request "gold1year2023_10", and
            // "subscription_gold" or "subscription_silver" request "subscription_year_new". The
            // two lists do not overlap, so at most one purchase starts, and any other SKU,
            // including empty, starts none.
            if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month22.11")
                    || TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month1.99")
                    || TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month22.11")
                    || TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month0.99")) {
                mainActivity.makeAdaptyPurchase("gp_fab_premium", "gold1year2023_10");
            }
            if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_gold")
                    || TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")) {
                mainActivity.makeAdaptyPurchase("gp_fab_premium", "subscription_year_new");
            }
        }
    }

    private void openVk() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_vk");
        Uri link = Uri.parse(getString(R.string.vk_url));
        startActivity(new Intent(Intent.ACTION_VIEW, link));
    }

    private void openWebsiteOrShare() {
        // The Russian locale opens the website link. Every other language opens a system chooser
        // that shares share_message as text/plain. Each branch sends its own event, so analytics
        // record which one ran.
        if (AppLocale.get().getLanguage().equals("ru")) {
            AnalyticsManager.getInstance().getRouter().sendEvent("settings_website");
            Uri link = Uri.parse(getString(R.string.norridor_url));
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        } else {
            AnalyticsManager.getInstance().getRouter().sendEvent("settings_share");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, null));
        }
    }

    /**
     * Logs to NavLogger under tag "adapty" and to the app log, then asks mainActivity to restore
     * with true; bindData shows the restore row only when no SKU is stored.
     */
    private void restorePurchases() {
        NavLogger.INSTANCE.appendLog(getActivity(), ">>>>>>>>> Adapty: restorePurchases", "adapty");
        AppUtils.log("restorePurchases click");
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_restore");
        mainActivity.restoreSubscriptions(true);
    }

    /**
     * Skipped while the fragment has no activity, leaving the rows as they were. Otherwise all
     * three rows are reset to GONE and at most one is given promocodeVisibility, which is VISIBLE
     * only when useTelegramPayments returns true.
     */
    public void updatePromocodeVisibility() {
        if (getActivity() != null) {
            promocode1Button.setVisibility(View.GONE);
            promocode2Button.setVisibility(View.GONE);
            promocode3Button.setVisibility(View.GONE);
            int promocodeVisibility = AppUtils.useTelegramPayments(getActivity()) ? View.VISIBLE : View.GONE;
            String subscriptionSku = AppSettings.getGoldYearSkuId();
            // Choice by stored SKU: empty gives row 3, the four SKUs below give row 2, the six
            // after them give row 1, and any other value leaves all hidden. For example,
            // "subscription_year_new" gives row 2 and "subscription_gold" gives row 1.
            if (TextUtils.isEmpty(subscriptionSku)) {
                promocode3Button.setVisibility(promocodeVisibility);
            } else {
                if (TextUtils.equals(subscriptionSku, "gold1year2023_10")
                        || TextUtils.equals(subscriptionSku, "subscription_year_new")
                        || TextUtils.equals(subscriptionSku, "gold1year19.99")
                        || TextUtils.equals(subscriptionSku, "gold1year22.11")) {
                    promocode2Button.setVisibility(promocodeVisibility);
                } else {
                    if (TextUtils.equals(subscriptionSku, "gold1month22.11")
                            || TextUtils.equals(subscriptionSku, "subscription_gold")
                            || TextUtils.equals(subscriptionSku, "gold1month1.99")
                            || TextUtils.equals(subscriptionSku, "silver1month22.11")
                            || TextUtils.equals(subscriptionSku, "subscription_silver")
                            || TextUtils.equals(subscriptionSku, "silver1month0.99")) {
                        promocode1Button.setVisibility(promocodeVisibility);
                    }
                }
            }
        }
    }

    /**
     * setupViews binds only fields that are still null, so nulling them here makes its next call
     * look every view up again rather than reuse references from an earlier layout; navigator is
     * left untouched.
     */
    protected void clearViews() {
        birthDataButton = null;
        firstWeekDayButton = null;
        navamshaSchoolButton = null;
        webShareButton = null;
        navamshaSchoolDivider = null;
        promocode1Button = null;
        promocode2Button = null;
        promocode3Button = null;
        languageText = null;
        debugIndicatorText = null;
        notificationsButton = null;
        yearSubscriptionDescription = null;
        devScreenText = null;
        shareLogText = null;
        devScreenDivider = null;
        debugIndicatorDivider = null;
        settingsLayout = null;
        birthDataDivider = null;
        shareLayout = null;
        evaluateLayout = null;
        goToYearSubscriptionButton = null;
        goToYearSubscriptionDivider = null;
        restorePurchasesLayout = null;
        instaIcon = null;
        vkIcon = null;
        teleIcon = null;
    }

    /**
     * Marks in AppSettings that birth data was opened, then navigates. Callers that use this
     * public method directly skip the analytics event sent by onBirthDataClick.
     */
    public void openBirthDataSettings() {
        AppSettings.markBirthDataCalled();
        navigator.showRozdenie();
    }

    protected void openDevScreen() {
        navigator.showDevScreen();
    }

    protected void openFirstWeekDay() {
        Bundle bundle = new Bundle();
        // Sends "monday" when AppLanguage.isMondayFirst() is true, otherwise "sunday".
        bundle.putString("weekday", AppLanguage.isMondayFirst() ? "monday" : "sunday");
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_first_day_view", bundle);
        navigator.showFirstWeekdayScreen();
    }

    protected void openHelp() {
        navigator.showHelpMain();
    }

    protected void openLanguage() {
        navigator.showLanguage();
    }

    protected void openLocation() {
        // Sends the current city and time zone names before opening the location screen.
        Bundle bundle = new Bundle();
        bundle.putString("city", AppSettings.getCurrentCity());
        bundle.putString("timezone", AppSettings.getCurrentTimeZoneName());
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_location_view", bundle);
        navigator.showMestopolozenie();
    }

    protected void openNotifications() {
        Bundle bundle = new Bundle();
        // Each boolean setting is sent as "1" or "0" and each time setting as its stored string,
        // giving a snapshot of the notification state as the screen opens.
        bundle.putString("ekadashi", AppSettings.isNotifyEkadashi() ? "1" : "0");
        bundle.putString("fullmoon", AppSettings.isNotifyPolnolunie() ? "1" : "0");
        bundle.putString("newmoon", AppSettings.isNotifyNovolunie() ? "1" : "0");
        bundle.putString("eclipse", AppSettings.isNotifyZatmenie() ? "1" : "0");
        bundle.putString("daybefore", AppSettings.isNotifyBeforeOneDay() ? "1" : "0");
        bundle.putString("DayBeforeTime", AppSettings.getNotifyBeforeOneDayTime());
        bundle.putString("eventdate", AppSettings.isNotifySameDay() ? "1" : "0");
        bundle.putString("thisDayTime", AppSettings.getNotifySameDayTime());
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_notifications_view", bundle);
        navigator.showNotification();
    }

    protected void shareLog() {
        NavLogger.INSTANCE.shareLog(getActivity(), "navamsha.log");
    }

    @Override
    protected void setupViews(View mainLayout) {
        // Each field is looked up only while null, so a reference kept from an earlier call is
        // reused, while listeners and the heart span are applied on every call. A null layout
        // skips everything.
        if (mainLayout != null) {
            if (shareLayout == null) {
                shareLayout = mainLayout.findViewById(R.id.toShare);
            }
            if (settingsLayout == null) {
                settingsLayout = mainLayout.findViewById(R.id.llSettings);
            }
            if (languageText == null) {
                languageText = mainLayout.findViewById(R.id.tvLanguage);
            }
            if (debugIndicatorText == null) {
                debugIndicatorText = mainLayout.findViewById(R.id.tvDebugIndicator);
            }
            if (notificationsButton == null) {
                notificationsButton = mainLayout.findViewById(R.id.uvedomleniya);
            }
            if (birthDataButton == null) {
                birthDataButton = mainLayout.findViewById(R.id.vasi_dannie_rozdenia);
            }
            if (firstWeekDayButton == null) {
                firstWeekDayButton = mainLayout.findViewById(R.id.btnFirstWeekDay);
            }
            if (webShareButton == null) {
                webShareButton = mainLayout.findViewById(R.id.btWebShare);
            }
            if (navamshaSchoolButton == null) {
                navamshaSchoolButton = mainLayout.findViewById(R.id.btNavamshaSchool);
            }
            if (navamshaSchoolDivider == null) {
                navamshaSchoolDivider = mainLayout.findViewById(R.id.divNavamshaSchool);
            }
            if (promocode1Button == null) {
                promocode1Button = mainLayout.findViewById(R.id.btPromocode1);
            }
            if (promocode2Button == null) {
                promocode2Button = mainLayout.findViewById(R.id.btPromocode2);
            }
            if (promocode3Button == null) {
                promocode3Button = mainLayout.findViewById(R.id.btPromocode3);
            }
            if (birthDataDivider == null) {
                birthDataDivider = mainLayout.findViewById(R.id.vasi_dannie_rozdenia_divider);
            }
            if (evaluateLayout == null) {
                evaluateLayout = mainLayout.findViewById(R.id.layoutEvaluate);
            }
            if (goToYearSubscriptionButton == null) {
                goToYearSubscriptionButton = mainLayout.findViewById(R.id.buttonGoToYearSubscription);
            }
            if (goToYearSubscriptionDivider == null) {
                goToYearSubscriptionDivider = mainLayout.findViewById(R.id.buttonGoToYearDivider);
            }
            if (yearSubscriptionDescription == null) {
                yearSubscriptionDescription = mainLayout.findViewById(R.id.textYearSubscriptionDescription);
            }
            if (restorePurchasesLayout == null) {
                restorePurchasesLayout = mainLayout.findViewById(R.id.layoutRestorePurchases);
            }
            if (instaIcon == null) {
                instaIcon = mainLayout.findViewById(R.id.ivInsta);
            }
            if (vkIcon == null) {
                vkIcon = mainLayout.findViewById(R.id.ivVK);
            }
            if (teleIcon == null) {
                teleIcon = mainLayout.findViewById(R.id.ivTele);
            }
            if (devScreenText == null) {
                devScreenText = mainLayout.findViewById(R.id.tvDevScreen);
            }
            if (shareLogText == null) {
                shareLogText = mainLayout.findViewById(R.id.tvShareLog);
            }
            if (devScreenDivider == null) {
                devScreenDivider = mainLayout.findViewById(R.id.divDevScreen);
            }
            if (debugIndicatorDivider == null) {
                debugIndicatorDivider = mainLayout.findViewById(R.id.divDebugIndicator);
            }
            languageText.setOnClickListener(this::onLanguageClick);
            notificationsButton.setOnClickListener(this::onNotificationsClick);
            // The location, help, evaluate, callback and restore buttons are not kept in fields;
            // only their listeners are set.
            mainLayout.findViewById(R.id.vashe_mestopolozenie).setOnClickListener(this::onLocationClick);
            birthDataButton.setOnClickListener(this::onBirthDataClick);
            firstWeekDayButton.setOnClickListener(this::onFirstWeekDayClick);
            mainLayout.findViewById(R.id.btnHelp).setOnClickListener(this::onHelpClick);
            mainLayout.findViewById(R.id.buttonEvaluate).setOnClickListener(this::onEvaluateClick);
            goToYearSubscriptionButton.setOnClickListener(this::onGoToYearClick);
            navamshaSchoolButton.setOnClickListener(this::onSchoolClick);
            webShareButton.setOnClickListener(this::onWebShareClick);
            promocode1Button.setOnClickListener(this::onPromocode1Click);
            promocode2Button.setOnClickListener(this::onPromocode2Click);
            promocode3Button.setOnClickListener(this::onPromocode3Click);
            mainLayout.findViewById(R.id.callback).setOnClickListener(this::onCallbackClick);
            mainLayout.findViewById(R.id.btnRestorePurchases).setOnClickListener(this::onRestoreClick);
            instaIcon.setOnClickListener(this::onInstaClick);
            vkIcon.setOnClickListener(this::onVkClick);
            teleIcon.setOnClickListener(this::onTeleClick);
            showMadeWithLove((TextView) mainLayout.findViewById(R.id.tvMadeWithLove));
            // The touch listener only logs the event and returns false, so the touch is not
            // consumed and the click listener set next still fires.
            devScreenText.setOnTouchListener((v, event) -> {
                Log.e("click_issue", "setOnKeyListener: " + "event = " + event.toString());
                return false;
            });
            devScreenText.setOnClickListener(this::onDevScreenClick);
            shareLogText.setOnClickListener(this::onShareLogClick);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_main_fragment;
    }

    @Override
    protected void bindData() {
        // Expects setupViews to have bound every view used here; goToYearSubscriptionDivider is
        // the one allowed to be missing. An empty SKU hides the birth data and evaluate rows, and
        // any stored SKU shows them.
        updatePromocodeVisibility();
        if (TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            birthDataButton.setVisibility(View.GONE);
            birthDataDivider.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
        } else {
            birthDataButton.setVisibility(View.VISIBLE);
            birthDataDivider.setVisibility(View.VISIBLE);
            evaluateLayout.setVisibility(View.VISIBLE);
        }
        // Restore is the inverse of the rows above: visible only while no SKU is stored.
        restorePurchasesLayout.setVisibility(TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) ? View.VISIBLE : View.GONE);
        // The year upgrade button and its description show only for these six SKUs. They are the
        // same six that select promo row 1 and that openUpgrade turns into a purchase.
        if (!TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month22.11")
                && !TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_gold")
                && !TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month1.99")
                && !TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month22.11")
                && !TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")
                && !TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month0.99")) {
            goToYearSubscriptionButton.setVisibility(View.GONE);
            yearSubscriptionDescription.setVisibility(View.GONE);
            if (goToYearSubscriptionDivider != null) {
                goToYearSubscriptionDivider.setVisibility(View.GONE);
            }
        } else {
            goToYearSubscriptionButton.setVisibility(View.VISIBLE);
            yearSubscriptionDescription.setVisibility(View.VISIBLE);
            if (goToYearSubscriptionDivider != null) {
                goToYearSubscriptionDivider.setVisibility(View.VISIBLE);
            }
        }
        // Telegram and VK icons and the school row show only when AppLocale.get() reports "ru". This
        // matches the checks in openSchoolLink and openWebsiteOrShare.
        if (AppLocale.get().getLanguage().equals("ru")) {
            teleIcon.setVisibility(View.VISIBLE);
            vkIcon.setVisibility(View.VISIBLE);
            navamshaSchoolButton.setVisibility(View.VISIBLE);
            navamshaSchoolDivider.setVisibility(View.VISIBLE);
        } else {
            teleIcon.setVisibility(View.GONE);
            vkIcon.setVisibility(View.GONE);
            navamshaSchoolButton.setVisibility(View.GONE);
            navamshaSchoolDivider.setVisibility(View.GONE);
        }
        updateDebugIndicatorVisibility();
        updateDevScreenVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Promo rows are recomputed on each resume, so a SKU or payment mode changed while away is
        // reflected; other rows keep the state bindData gave them.
        updatePromocodeVisibility();
        navigator.setTitle(R.string.settings);
        hideKeyboard();
    }

    @Override
    protected void inject() {
        // Runs clearViews before injection so that the next setupViews binds every view fresh.
        clearViews();
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * The indicator and its divider show only when the session value contains the Adapty account
     * id; without an account id they stay hidden. Nothing is done while the indicator view is not
     * bound.
     */
    public void updateDebugIndicatorVisibility() {
        if (debugIndicatorText != null) {
            boolean debugSession = !TextUtils.isEmpty(AppSettings.getAdaptyAccountId())
                    && AppSettings.getSessionValue().contains(AppSettings.getAdaptyAccountId());
            debugIndicatorText.setVisibility(debugSession ? View.VISIBLE : View.GONE);
            debugIndicatorDivider.setVisibility(debugSession ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both views show only while NavamsaApplication.isInitialized() returns true. Neither is
     * null-checked, so this must be called after setupViews.
     */
    public void updateDevScreenVisibility() {
        devScreenText.setVisibility(NavamsaApplication.isInitialized() ? View.VISIBLE : View.GONE);
        devScreenDivider.setVisibility(NavamsaApplication.isInitialized() ? View.VISIBLE : View.GONE);
    }

}
