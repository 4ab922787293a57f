/*
 * Builds the bottom-sheet paywall that offers a monthly and a yearly subscription, held as one
 * lazily created shared instance. showPaywall inflates the sheet and fills prices and feature rows
 * according to region, locale, trial availability and whether payments go through the bot. It then
 * attaches click listeners. Tapping a plan card restyles both cards and rebinds the action button.
 * Tapping the action button hides the sheet and, half a second later, runs the purchase for that
 * plan: it opens the bot, fakes a purchase in debug builds, or calls makeAdaptyPurchase. The terms
 * and privacy links load into a web view embedded in the sheet.
 */
package app.moon;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prolificinteractive.materialcalendarview.AppLocale;

import app.dialogs.LoadingDialog;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import app.prefs.AppSettings;

public class PaywallDialog {

    /**
     * Set only by ensureInstance, so getInstance returns null until ensureInstance has run.
     */
    private static PaywallDialog instance;
    /**
     * Overwritten by every showPaywall call and passed to makeAdaptyPurchase; because the instance
     * is shared, a purchase reports the source of the most recent showPaywall call.
     */
    String source = "";

    private PaywallDialog() {

    }

    /**
     * Callers must run ensureInstance first, otherwise this returns null.
     */
    public static PaywallDialog getInstance() {
        return instance;
    }

    /**
     * Opens the bot URL from the string resources with ACTION_VIEW; it replaces store billing
     * whenever useTelegramPayments is true.
     */
    private void openTelegramBot(MainActivity activity) {
        Uri telegramPremiumBotUri = Uri.parse(activity.getString(R.string.telegram_premium_bot_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, telegramPremiumBotUri);
        activity.startActivity(intent);
    }

    /**
     * The three paths are checked in order. Bot payments short-circuit everything else. Debug
     * builds skip the store: they clear the init-purchase flag, then mark the monthly product as
     * bought with a zero value. Release builds start the store purchase for the monthly product
     * id, tagged with source.
     */
    private void purchaseMonth(MainActivity activity) {

        if (AppUtils.useTelegramPayments(activity)) {
            openTelegramBot(activity);
            return;
        }

        if (NavamsaApplication.isDebug()) {
            AppSettings.setInitPurchaseDetected(false);
            activity.setPurchaseDetected("gold1month22.11", 0L);
        } else {
            activity.makeAdaptyPurchase(source, "gold1month22.11");
        }
    }

    /**
     * Same three-way choice as purchaseMonth, using the yearly product id.
     */
    private void purchaseYear(MainActivity activity) {

        if (AppUtils.useTelegramPayments(activity)) {
            openTelegramBot(activity);
            return;
        }

        if (NavamsaApplication.isDebug()) {
            AppSettings.setInitPurchaseDetected(false);
            activity.setPurchaseDetected("gold1year2023_10", 0L);
        } else {
            activity.makeAdaptyPurchase(source, "gold1year2023_10");
        }
    }

    /**
     * Creates the shared instance on the first call; later calls keep it, so its source field
     * carries over between paywalls.
     */
    public static void ensureInstance() {
        if (instance == null) {
            instance = new PaywallDialog();
        }
    }

    /**
     * Hiding the sheet makes BottomSheetDialog dismiss itself. The yearly purchase then starts 500
     * ms later through a Handler on the calling thread's looper, so it begins only after the sheet
     * has been asked to hide.
     */
    private void collapseThenPurchaseYear(BottomSheetDialog bottomSheetDialog, MainActivity activity, View x) {
        // 5 = hidden state
        bottomSheetDialog.getBehavior().setState(5);

        new Handler().postDelayed(() -> startYearPurchase(activity), 500);
    }

    /**
     * Highlights the yearly card, dims the monthly one and rebinds the shared action button so
     * that a tap buys the yearly plan. showPaywall triggers this once through performClick, which
     * makes yearly the default selection.
     */
    private void selectYearPlan(View paywallSheetView, MainActivity activity, BottomSheetDialog bottomSheetDialog, View x) {
        paywallSheetView.findViewById(R.id.ivButtonBorderMonth).setVisibility(View.GONE);
        paywallSheetView.findViewById(R.id.ivButtonBorderYear).setVisibility(View.VISIBLE);

        paywallSheetView.findViewById(R.id.ivButtonBgrMonth).setBackgroundResource(R.drawable.bg_paywall_button_dark);
        paywallSheetView.findViewById(R.id.ivButtonBgrYear).setBackgroundResource(R.drawable.bg_paywall_button_light);

        ((TextView)paywallSheetView.findViewById(R.id.tvButtonTitleMonth)).setTextColor(activity.getColor(R.color.button_title_inactive));
        ((TextView)paywallSheetView.findViewById(R.id.tvButtonSubtitleMonth)).setTextColor(activity.getColor(R.color.button_subtitle_inactive));

        ((TextView)paywallSheetView.findViewById(R.id.tvButtonTitleYear)).setTextColor(activity.getColor(R.color.button_title_active));
        ((TextView)paywallSheetView.findViewById(R.id.tvButtonSubtitleYear)).setTextColor(activity.getColor(R.color.button_title_active));

        // The action label follows trial availability: start trial while the yearly trial is open,
        // subscribe otherwise.
        if (AppSettings.isGoldYearTrialAvailable()) {
            ((TextView) paywallSheetView.findViewById(R.id.tvAction)).setText(R.string.paywall_start_trial);
        } else {
            ((TextView) paywallSheetView.findViewById(R.id.tvAction)).setText(R.string.paywall_subscribe);
        }

        // The listener is replaced rather than added, so a tap on the action button runs only the
        // purchase of the plan selected last.
        paywallSheetView.findViewById(R.id.btAction).setOnClickListener(null);

        paywallSheetView.findViewById(R.id.btAction).setOnClickListener(
            view -> {
                PaywallDialog.this.collapseThenPurchaseYear(bottomSheetDialog, activity, view);
            }
        );
    }

    /**
     * Shows a cancelable loading dialog, reveals the embedded web view and its close icon, and
     * loads the terms URL. TermsWebViewClient dismisses the loading dialog after the page
     * finishes. The web view stays inside the sheet until the close icon or the back key hides it.
     */
    private void showTerms(
        MainActivity activity,
        WebView webViewAnchor,
        View paywallSheetView,
        View x
    ) {
        LoadingDialog loadingDialog = LoadingDialog.show(
            activity,
            activity.getString(R.string.loading),
            true,
            true,
            null
        );

        webViewAnchor.setVisibility(View.VISIBLE);
        paywallSheetView.findViewById(R.id.ivCloseWebview).setVisibility(View.VISIBLE);

        webViewAnchor.loadUrl(activity.getString(R.string.navamsha_com_terms));
        webViewAnchor.setWebViewClient(new TermsWebViewClient(PaywallDialog.this, loadingDialog));
    }

    /**
     * Same flow as showTerms, using the privacy URL and PrivacyWebViewClient.
     */
    private void showPrivacy(
        MainActivity activity,
        WebView webViewAnchor,
        View paywallSheetView,
        View x
    ) {
        LoadingDialog loadingDialog = LoadingDialog.show(
            activity,
            activity.getString(R.string.loading),
            true,
            true,
            null
        );

        webViewAnchor.setVisibility(View.VISIBLE);
        paywallSheetView.findViewById(R.id.ivCloseWebview).setVisibility(View.VISIBLE);

        webViewAnchor.loadUrl(activity.getString(R.string.navamsha_com_privacy));
        webViewAnchor.setWebViewClient(new PrivacyWebViewClient(PaywallDialog.this, loadingDialog));
    }

    private void startMonthPurchase(MainActivity activity) {
        purchaseMonth(activity);
    }

    /**
     * Monthly counterpart of collapseThenPurchaseYear: the sheet is hidden first and the purchase
     * starts 500 ms later.
     */
    private void collapseThenPurchaseMonth(BottomSheetDialog bottomSheetDialog, MainActivity activity, View x) {
        // 5 = hidden state
        bottomSheetDialog.getBehavior().setState(5);

        new Handler().postDelayed(() -> startMonthPurchase(activity), 500);
    }

    /**
     * Mirror of selectYearPlan with the monthly card highlighted; the action label is always
     * subscribe here, since no monthly trial text is shown.
     */
    private void selectMonthPlan(View paywallSheetView, MainActivity activity, BottomSheetDialog bottomSheetDialog, View x) {
        paywallSheetView.findViewById(R.id.ivButtonBorderMonth).setVisibility(View.VISIBLE);
        paywallSheetView.findViewById(R.id.ivButtonBorderYear).setVisibility(View.GONE);

        paywallSheetView.findViewById(R.id.ivButtonBgrMonth).setBackgroundResource(R.drawable.bg_paywall_button_light);
        paywallSheetView.findViewById(R.id.ivButtonBgrYear).setBackgroundResource(R.drawable.bg_paywall_button_dark);

        ((TextView)paywallSheetView.findViewById(R.id.tvButtonTitleMonth)).setTextColor(activity.getColor(R.color.button_title_active));
        ((TextView)paywallSheetView.findViewById(R.id.tvButtonSubtitleMonth)).setTextColor(activity.getColor(R.color.button_title_active));

        ((TextView)paywallSheetView.findViewById(R.id.tvButtonTitleYear)).setTextColor(activity.getColor(R.color.button_title_inactive));
        ((TextView)paywallSheetView.findViewById(R.id.tvButtonSubtitleYear)).setTextColor(activity.getColor(R.color.button_subtitle_inactive));

        ((TextView)paywallSheetView.findViewById(R.id.tvAction)).setText(R.string.paywall_subscribe);

        paywallSheetView.findViewById(R.id.btAction).setOnClickListener(null);

        paywallSheetView.findViewById(R.id.btAction).setOnClickListener(
                view -> PaywallDialog.this.collapseThenPurchaseMonth(bottomSheetDialog, activity, view)
        );
    }

    private void startYearPurchase(MainActivity activity) {
        purchaseYear(activity);
    }

    /**
     * Builds a fresh sheet on every call and returns it without showing it, so the caller must
     * call show(). The source argument overwrites the shared field that any later purchase uses.
     */
    public BottomSheetDialog showPaywall(MainActivity activity, String source) {

        this.source = source;

        View paywallSheetView = activity.getLayoutInflater().inflate(R.layout.paywall_sheet, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetMainStyle);
        // 3 = expanded state
        bottomSheetDialog.getBehavior().setState(3);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setContentView(paywallSheetView);

        // The web view starts hidden; the terms and privacy links reveal it over the paywall
        // content.
        WebView webViewAnchor = paywallSheetView.findViewById(R.id.webView);
        webViewAnchor.setVisibility(View.GONE);
        paywallSheetView.findViewById(R.id.ivCloseWebview).setVisibility(View.GONE);

        // If the web view was visible, the back key hides it and its close icon and is consumed.
        // If it was already hidden, the event is not consumed, so the dialog handles back as
        // usual.
        bottomSheetDialog.setOnKeyListener((dialog, keyCode, event) -> {
            boolean webViewMode = webViewAnchor.getVisibility() == View.VISIBLE;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                webViewAnchor.setVisibility(View.GONE);
                paywallSheetView.findViewById(R.id.ivCloseWebview).setVisibility(View.GONE);
                return webViewMode;
            }
            return false;
        });

        // In the RU region the mantras row and both radio feature rows are hidden.
        boolean ruRegion = AppUtils.isRuRegion(activity);

        paywallSheetView.findViewById(R.id.itemMantras).setVisibility(ruRegion ? View.GONE : View.VISIBLE);
        paywallSheetView.findViewById(R.id.itemNavamshaRadio).setVisibility(ruRegion ? View.GONE : View.VISIBLE);
        paywallSheetView.findViewById(R.id.itemBansuriRadio).setVisibility(ruRegion ? View.GONE : View.VISIBLE);
        
        ((TextView)paywallSheetView.findViewById(R.id.tvButtonTitleMonth)).setText(
                AppSettings.getGoldPrice(activity)
        );

        // On the bot-payment path the yearly card shows the plain yearly price, with no trial
        // wording. The store action label is swapped for the bot label, and the no-commitment note
        // is replaced by the bot-payment note.
        if (AppUtils.useTelegramPayments(activity)) {
            ((TextView)paywallSheetView.findViewById(R.id.tvNoCommitment)).setText(R.string.paywall_telegram_in_russia);

            ((TextView)paywallSheetView.findViewById(R.id.tvAction)).setVisibility(View.GONE);
            ((TextView)paywallSheetView.findViewById(R.id.tvActionTelegram)).setVisibility(View.VISIBLE);

            ((TextView) paywallSheetView.findViewById(R.id.tvButtonTitleYear)).setText(
                AppSettings.getGoldYearPrice(activity)
            );
            ((TextView) paywallSheetView.findViewById(R.id.tvButtonSubtitleYear)).setText(R.string.paywall_per_year);
        } else {

            ((TextView)paywallSheetView.findViewById(R.id.tvNoCommitment)).setText(R.string.paywall_no_commitment);

            ((TextView) paywallSheetView.findViewById(R.id.tvAction)).setVisibility(View.VISIBLE);
            ((TextView) paywallSheetView.findViewById(R.id.tvActionTelegram)).setVisibility(View.GONE);

            // With a trial available, the yearly title shows the free-days string. The subtitle
            // joins paywall_then, the yearly price and paywall_per_year with single spaces: then +
            // " " + price + " " + per year.
            if (AppSettings.isGoldYearTrialAvailable()) {
                ((TextView) paywallSheetView.findViewById(R.id.tvButtonTitleYear)).setText(R.string.paywall_3_days_free);

                String thenTheTrialPeriodExpiresWith =
                        activity.getString(R.string.paywall_then) + " " +
                                AppSettings.getGoldYearPrice(activity) + " " +
                                activity.getString(R.string.paywall_per_year)
                        ;

                ((TextView) paywallSheetView.findViewById(R.id.tvButtonSubtitleYear)).setText(thenTheTrialPeriodExpiresWith);

            } else {

                ((TextView) paywallSheetView.findViewById(R.id.tvButtonTitleYear)).setText(
                        AppSettings.getGoldYearPrice(activity)
                );
                ((TextView) paywallSheetView.findViewById(R.id.tvButtonSubtitleYear)).setText(R.string.paywall_per_year);

            }
        }

        // Feature rows 5 and 6 swap content by language. For Russian each row shows its own title,
        // subtitle and icon. For any other language, row 5 shows item 6's content and row 6 shows
        // item 5's.
        if (AppLocale.get().getLanguage().equals("ru")) {

            ((TextView)paywallSheetView.findViewById(R.id.tvItemTitle5)).setText(R.string.paywall_item_title5);
            ((TextView)paywallSheetView.findViewById(R.id.tvItemSubtitle5)).setText(R.string.paywall_item_subtitle5);

            ((ImageView) paywallSheetView.findViewById(R.id.ivItemIcon5)).setImageResource(R.drawable.paywall_icon5);

            ((TextView) paywallSheetView.findViewById(R.id.tvItemTitle6)).setText(R.string.paywall_item_title6);
            ((TextView)paywallSheetView.findViewById(R.id.tvItemSubtitle6)).setText(R.string.paywall_item_subtitle6);

            ((ImageView) paywallSheetView.findViewById(R.id.ivItemIcon6)).setImageResource(R.drawable.paywall_icon6);

        } else {

            ((TextView) paywallSheetView.findViewById(R.id.tvItemTitle5)).setText(R.string.paywall_item_title6);
            ((TextView)paywallSheetView.findViewById(R.id.tvItemSubtitle5)).setText(R.string.paywall_item_subtitle6);

            ((ImageView) paywallSheetView.findViewById(R.id.ivItemIcon5)).setImageResource(R.drawable.paywall_icon6);

            ((TextView) paywallSheetView.findViewById(R.id.tvItemTitle6)).setText(R.string.paywall_item_title5);
            ((TextView)paywallSheetView.findViewById(R.id.tvItemSubtitle6)).setText(R.string.paywall_item_subtitle5);

            ((ImageView) paywallSheetView.findViewById(R.id.ivItemIcon6)).setImageResource(R.drawable.paywall_icon5);
        }

        // Hiding the sheet dismisses the dialog, as on the purchase paths.
        paywallSheetView.findViewById(R.id.ivCloseIcon).setOnClickListener(view -> {
            bottomSheetDialog.getBehavior().setState(5);
        });

        paywallSheetView.findViewById(R.id.tvTerms).setOnClickListener(
            view -> {
                PaywallDialog.this.showTerms(
                    activity,
                    webViewAnchor,
                    paywallSheetView,
                    view
                );
            }
        );

        paywallSheetView.findViewById(R.id.tvPolicy).setOnClickListener(
            view -> {
                PaywallDialog.this.showPrivacy(
                    activity,
                    webViewAnchor,
                    paywallSheetView,
                    view
                );
            }
        );

        // Closes only the web view, leaving the paywall open.
        paywallSheetView.findViewById(R.id.ivCloseWebview).setOnClickListener(
            view1 -> {
                webViewAnchor.setVisibility(View.GONE);
                paywallSheetView.findViewById(R.id.ivCloseWebview).setVisibility(View.GONE);
            }
        );

        // On the bot-payment path this opens a restore-instructions PDF in an external viewer,
        // showing a toast if no app can open PDFs. Otherwise it hides the sheet and asks the
        // activity to query purchases again.
        paywallSheetView.findViewById(R.id.tvRestore).setOnClickListener(
                view -> {

                    if (AppUtils.useTelegramPayments(activity)) {
                        Uri pdfUri = Uri.parse("https://app.example/android_ru_restore.pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdfUri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, activity.getString(R.string.no_pdf_apps), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    bottomSheetDialog.getBehavior().setState(5);
                    activity.queryPurchases(true);
                }
        );

        paywallSheetView.findViewById(R.id.clButtonMonth).setOnClickListener(
                view -> PaywallDialog.this.selectMonthPlan(
                        paywallSheetView,
                        activity,
                        bottomSheetDialog,
                        view
                )
        );

        paywallSheetView.findViewById(R.id.clButtonYear).setOnClickListener(
                view -> PaywallDialog.this.selectYearPlan(
                        paywallSheetView,
                        activity,
                        bottomSheetDialog,
                        view
                )
        );

        // Selects the yearly plan by default; without this call the action button has no listener
        // until a card is tapped.
        paywallSheetView.findViewById(R.id.clButtonYear).performClick();

        return bottomSheetDialog;
    }
}
