/*
 * Builds bottom-sheet dialogs for MainActivity from a layout inflated for each call, and leaves
 * showing them to the caller. The type string picks one of two setups. Types in
 * sharableEkadashiTypes load asset HTML into a WebView and can capture a share card for Instagram
 * or other apps. Every other type gets a prompt with header, description, action and okay buttons
 * that run the given callbacks. The class is a singleton: createInstance must run before
 * getInstance, which otherwise returns null. Each dialog reports its show and dismiss events to
 * DialogCounter.
 */
package paladin.com.mantra.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import analytics.AnalyticsManager;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.customviews.BottomCropImageView;
import paladin.com.mantra.ui.customviews.fab.FloatingActionLayout;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import app.moon.AppUtils;
import app.moon.DialogCounter;
import app.moon.TextHelper;

public class BottomSheetDialogUtils {
    /**
     * Stays null until createInstance is called, and is never cleared.
     */
    private static BottomSheetDialogUtils object;
    /**
     * These types take the WebView and share branch of createBottomSheet. It is a raw Set, and the
     * type strings are matched with contains.
     */
    public static final Set sharableEkadashiTypes = new HashSet<>(Arrays.asList("Biorhythm", "CalculationAccuracy", "MainEkadashi", "CurrentEkadashi"));
    /**
     * The subset that gets a full-height, expanded sheet from createDialog. Also decides the flag
     * passed to loadAssetHtml for the non-current share path.
     */
    public static final Set ekadashiTypes = new HashSet<>(Arrays.asList("MainEkadashi", "CurrentEkadashi"));

    private BottomSheetDialogUtils() {
    }

    /**
     * Does not create the instance itself, so callers depend on an earlier createInstance call.
     */
    public static BottomSheetDialogUtils getInstance() {
        return object;
    }

    public static void createInstance() {
        // Later calls keep the existing instance.
        if (object == null)
            object = new BottomSheetDialogUtils();
    }

    public interface ActionClick {
        void action();
    }

    /**
     * title, description, action, okay and the two ActionClick callbacks are used only for
     * non-share types. c and descriptionHtml are used only for share types, and descriptionHtml
     * only when the type is not CurrentEkadashi. type must not be null, because the prompt branch
     * calls type.equals. The inflated layout must contain every view the chosen branch
     * dereferences.
     */
    public BottomSheetDialog createBottomSheet(MainActivity context,
                                   int id,
                                   int headerId,
                                   int title,
                                   int description,
                                   int action,
                                   int okay,
                                   ActionClick actionClick,
                                   ActionClick okayClick,
                                   String type,
                                   Calendar c,
                                   String descriptionHtml) {
        View view = context.getLayoutInflater().inflate(id, null);
        // Passing true for MainEkadashi and CurrentEkadashi gives them the full-height, expanded
        // sheet.
        BottomSheetDialog dialog = createDialog(ekadashiTypes.contains(type), context, view);

        ImageView headerView = view.findViewById(R.id.ivHeader);
        LinearLayout shareButtons = view.findViewById(R.id.shareButtons);
        FloatingActionLayout fbBsInfo = view.findViewById(R.id.fbBsInfo);
        TextView tvTodayTitle = view.findViewById(R.id.tvTodayTitle);
        TextView tvEkadashiBenefit = view.findViewById(R.id.tvEkadashiBenefit);
        RelativeLayout rlCurrentEkadashiTop = view.findViewById(R.id.rlCurrentEkadashiTop);

        CardView btEkadashiSummary = view.findViewById(R.id.btEkadashiSummary);
        CardView btEkadashiStory = view.findViewById(R.id.btEkadashiStory);
        ConstraintLayout clEkadashiShare = view.findViewById(R.id.clEkadashiShare);

        RelativeLayout btShareOther = view.findViewById(R.id.btShareOther);
        RelativeLayout btShareInsta = view.findViewById(R.id.btShareInsta);

        headerView.setImageResource(headerId);
        // Biorhythm and CalculationAccuracy also come here. They get the WebView, but none of the
        // Main or Current elements and no share buttons.
        if (sharableEkadashiTypes.contains(type)) {
            WebView webView = view.findViewById(R.id.webView);
            TextView tvMainDescriptionShare = view.findViewById(R.id.tvMainDescriptionShare);
            TextView tvMainEkadashiShare = view.findViewById(R.id.tvMainEkadashiShare);
            TextView tvCurrentDescriptionShare = view.findViewById(R.id.tvCurrentDescriptionShare);
            TextView tvCurrentDayShare = view.findViewById(R.id.tvCurrentDayShare);
            TextView tvCurrentEkadashiShare = view.findViewById(R.id.tvCurrentEkadashiShare);
            TextView tvEkadashiTitle = view.findViewById(R.id.tvEkadashiTitle);
            BottomCropImageView ivShareBgr = view.findViewById(R.id.ivShareBgr);
            View viewBottomMargin = view.findViewById(R.id.viewBottomMargin);

            // MainEkadashi shows its title, description, ekadashi title and bottom-margin views,
            // and hides them for the other share types.
            tvMainEkadashiShare.setVisibility(type.equals("MainEkadashi") ? View.VISIBLE : View.GONE);
            tvMainDescriptionShare.setVisibility(type.equals("MainEkadashi") ? View.VISIBLE : View.GONE);
            tvEkadashiTitle.setVisibility(type.equals("MainEkadashi") ? View.VISIBLE : View.GONE);
            viewBottomMargin.setVisibility(type.equals("MainEkadashi") ? View.VISIBLE : View.GONE);

            tvCurrentDescriptionShare.setVisibility(type.equals("CurrentEkadashi") ? View.VISIBLE : View.GONE);
            tvCurrentDayShare.setVisibility(type.equals("CurrentEkadashi") ? View.VISIBLE : View.GONE);
            tvCurrentEkadashiShare.setVisibility(type.equals("CurrentEkadashi") ? View.VISIBLE : View.GONE);

            // setDraggable receives true only while the WebView cannot scroll further up; below the top it
            // receives false.
            webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // With this, dragging the sheet down closes it only when the page is at its top.
                // Further down, the same gesture scrolls the page instead.
                boolean canScrollUp = webView.canScrollVertically(-1);
                if (!canScrollUp) {
                    dialog.getBehavior().setDraggable(true);
                } else {
                    dialog.getBehavior().setDraggable(false);
                }
            });

            webView.setVisibility(View.VISIBLE);
            fbBsInfo.setVisibility(type.equals("MainEkadashi") ? View.VISIBLE : View.GONE);
            shareButtons.setVisibility(type.equals("MainEkadashi") || type.equals("CurrentEkadashi") ? View.VISIBLE : View.GONE);
            rlCurrentEkadashiTop.setVisibility(type.equals("CurrentEkadashi") ? View.VISIBLE : View.GONE);
            if (type.equals("MainEkadashi")) {
                tvTodayTitle.setText(context.getResources().getString(R.string.today_ekadashi) + " " + AppUtils.getEkadashiName(context, c));
            }

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Returning true consumes long presses, so no selection or context action starts on
            // the page.
            webView.setOnLongClickListener(v -> true);
            webView.setLongClickable(false);
            // Fixing zoom at 100 keeps the page text at its own size whatever the system font
            // scale is.
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setJavaScriptEnabled(true);

            // Converts the 2 dp tab elevation to pixels, so a density of 3 gives 6 px.
            float dp = context.getResources().getDisplayMetrics().density;

            if (type.equals("CurrentEkadashi")) {
                String ekadashiDescription = AppUtils.getEkadashiName(context, c);
                tvEkadashiBenefit.setText(context.getResources().getString(R.string.benefit_of_observing) + " " + ekadashiDescription);
                tvCurrentEkadashiShare.setText(ekadashiDescription);
                tvCurrentDayShare.setText(TextHelper.INSTANCE.formatDayMonth(c));

                // The Summary tab makes the summary card white and raised and the story card flat
                // and transparent. The story card's elevation doubles as the selected-tab state
                // that the share handlers read later.
                View.OnClickListener onClickListener = v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ekadashi_name", AppUtils.getEkadashiName(context, c));
                    AnalyticsManager.getInstance().getRouter().sendEvent("calendar_ekadashi_description_view", bundle);
                    float backgroundElevation = 2;
                    btEkadashiSummary.setCardBackgroundColor(Color.WHITE);
                    btEkadashiSummary.setCardElevation(backgroundElevation * dp);
                    btEkadashiStory.setCardBackgroundColor(Color.TRANSPARENT);
                    btEkadashiStory.setCardElevation(0);
                    // For example, the info path plus "ekadashi/", the day's file name and
                    // "_short.html".
                    String path = NavamsaApplication.getInfoPath() + "ekadashi/" +
                            AppUtils.getEkadashiFileName(context, c) + "_short.html";
                    TextHelper.INSTANCE.loadAssetHtml(context, webView, path, true);
                    // The share card's description is refilled from the same file, so a captured
                    // image matches the selected tab.
                    TextHelper.INSTANCE.setEllipsizedText(tvCurrentDescriptionShare, TextHelper.INSTANCE.assetHtmlToText(context, path), 11);
                };

                btEkadashiSummary.setOnClickListener(onClickListener);

                // The Story tab is the mirror of the summary listener: the story card is raised,
                // and the full ".html" file is loaded instead of "_short.html".
                View.OnClickListener onClickListener2 = v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ekadashi_name", AppUtils.getEkadashiName(context, c));
                    AnalyticsManager.getInstance().getRouter().sendEvent("calendar_ekadashi_history_view", bundle);
                    float backgroundElevation = 2;
                    btEkadashiSummary.setCardBackgroundColor(Color.TRANSPARENT);
                    btEkadashiSummary.setCardElevation(0);
                    btEkadashiStory.setCardBackgroundColor(Color.WHITE);
                    btEkadashiStory.setCardElevation(backgroundElevation * dp);
                    String path = NavamsaApplication.getInfoPath() + "ekadashi/" + AppUtils.getEkadashiFileName(context, c) + ".html";
                    TextHelper.INSTANCE.loadAssetHtml(context, webView, path, true);
                    TextHelper.INSTANCE.setEllipsizedText(tvCurrentDescriptionShare, TextHelper.INSTANCE.assetHtmlToText(context, path), 11);
                };

                btEkadashiStory.setOnClickListener(onClickListener2);
            }

            // The button is visible only for MainEkadashi, and it opens the current ekadashi info
            // for day c.
            fbBsInfo.setOnClickListener(v -> {
                context.showEkadashiCurrentInfo(c);
            });

            // Opening CurrentEkadashi repeats the summary tab's styling and loading, but without
            // an analytics event, so the summary tab starts selected.
            if (type.equals("CurrentEkadashi")) {
                ivShareBgr.setBackgroundResource(AppUtils.getEkadashiShareBackground(context, c));
                String path;
                float backgroundElevation = 2;
                btEkadashiSummary.setCardBackgroundColor(Color.WHITE);
                btEkadashiSummary.setCardElevation(backgroundElevation * dp);
                btEkadashiStory.setCardBackgroundColor(Color.TRANSPARENT);
                btEkadashiStory.setCardElevation(0);
                path = NavamsaApplication.getInfoPath() + "ekadashi/" + AppUtils.getEkadashiFileName(context, c) + "_short.html";
                TextHelper.INSTANCE.loadAssetHtml(context, webView, path, true);
                TextHelper.INSTANCE.setEllipsizedText(tvCurrentDescriptionShare, TextHelper.INSTANCE.assetHtmlToText(context, path), 11);
            } else {
                ivShareBgr.setBackgroundResource(R.drawable.bs_main_ekadashi_share_bg);
                // Other share types load descriptionHtml under the info path. The flag passed to
                // loadAssetHtml is true only for MainEkadashi here.
                String path = NavamsaApplication.getInfoPath() + descriptionHtml;
                TextHelper.INSTANCE.loadAssetHtml(context, webView, path, ekadashiTypes.contains(type));
                TextHelper.INSTANCE.setEllipsizedText(tvMainDescriptionShare, TextHelper.INSTANCE.assetHtmlToText(context, path), 8);
            }

            // For CurrentEkadashi, a non-zero story elevation means the Story tab is selected and
            // sends the history event; otherwise the description event is sent. Other types send
            // no event.
            btShareInsta.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("ekadashi_name", AppUtils.getEkadashiName(context, c));

                if (type.equals("MainEkadashi")) {
                    AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_whatis_sharing_instagram", bundle);
                }

                if (type.equals("CurrentEkadashi")) {
                    if (btEkadashiStory.getCardElevation() != 0) {
                        AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_history_sharing_instagram", bundle);
                    } else {
                        AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_description_sharing_instagram", bundle);
                    }
                }

                // The share card is captured and shared 500 ms after the click rather than during
                // it.
                new Handler().postDelayed(() -> AppUtils.shareToInstagram(context, AppUtils.captureView(context, clEkadashiShare, true)), 500);
            });

            btShareOther.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("ekadashi_name", AppUtils.getEkadashiName(context, c));

                if (type.equals("MainEkadashi")) {
                    AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_whatis_sharing_general", bundle);
                }

                if (type.equals("CurrentEkadashi")) {
                    if (btEkadashiStory.getCardElevation() != 0) {
                        AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_history_sharing_general", bundle);
                    } else {
                        AnalyticsManager.getInstance().getRouter().sendEvent("ekadashi_description_sharing_general", bundle);
                    }
                }

                // Same as the Instagram handler, except the general-sharing events are sent and
                // the image goes to shareToOtherApps.
                new Handler().postDelayed(() -> AppUtils.shareToOtherApps(context, AppUtils.captureView(context, clEkadashiShare, true)), 500);
            });
        } else {
            // The prompt branch. Both buttons hide the sheet through its behavior before running
            // their callback, so okayClick and actionClick must be non-null here.
            TextView textOkay = view.findViewById(R.id.tvOkay);
            textOkay.setOnClickListener(v -> {
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
                okayClick.action();
            });

            LottieAnimationView animationHead = view.findViewById(R.id.animationHeader);

            TextView textHeader = view.findViewById(R.id.tvHeader);
            textHeader.setText(title);

            TextView headerDescriptionView = view.findViewById(R.id.tvDescription);
            headerDescriptionView.setVisibility(View.VISIBLE);
            textHeader.setVisibility(View.VISIBLE);
            headerDescriptionView.setText(description);

            TextView headerActionView = view.findViewById(R.id.tvAction);
            headerActionView.setText(action);

            TextView okayView = view.findViewById(R.id.tvOkay);
            okayView.setText(okay);

            ConstraintLayout actionView = view.findViewById(R.id.btAction);
            actionView.setOnClickListener(v -> {
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
                actionClick.action();
            });

            // SilverToGold shows the rating image and replaces the header text with the gold
            // message, with "Gold" highlighted.
            if (type.equals("SilverToGold")) {
                ((ImageView) view.findViewById(R.id.ivRating)).setVisibility(View.VISIBLE);

                AppUtils.setTextWithHighlight(context.getString(R.string.now_you_have_gold),
                        "Gold",
                        textHeader);
            }

            // Affirmations hides the okay button and swaps the static header image for the Lottie
            // animation. INVISIBLE keeps the header's space in the layout.
            okayView.setVisibility(type.equals("Affirmations") || sharableEkadashiTypes.contains(type) ? View.GONE : View.VISIBLE);
            headerView.setVisibility(type.equals("Affirmations") ? View.INVISIBLE : View.VISIBLE);
            animationHead.setVisibility(type.equals("Affirmations") ? View.VISIBLE : View.INVISIBLE);
            actionView.setVisibility(sharableEkadashiTypes.contains(type) ? View.GONE : View.VISIBLE);
        }

        // Every dialog built here, whatever its type, is counted by DialogCounter when shown and
        // when dismissed.
        dialog.setOnDismissListener(dialog1 -> DialogCounter.INSTANCE.dialogDismissed());
        dialog.setOnShowListener(dialog1 -> DialogCounter.INSTANCE.dialogShown());

        return dialog;
    }

    /**
     * The mainActivity flag is true for ekadashiTypes. In that branch the content is set first,
     * because the design_bottom_sheet container is looked up only afterwards. The sheet then opens
     * expanded, skips the collapsed state when dragged down and is stretched to full height. If
     * the container is not found, only the dismiss animation is set.
     */
    public BottomSheetDialog createDialog(boolean mainActivity, MainActivity context, View view) {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetMainStyle);
        if (mainActivity) {
            dialog.setContentView(view);
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                sheetBehavior.setSkipCollapsed(true);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomSheet.requestLayout();
            }
            dialog.setDismissWithAnimation(true);
        } else {
            // This branch sets the expanded state and calls setDismissWithAnimation(true) before setting the content.
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.setDismissWithAnimation(true);
            dialog.setContentView(view);
        }
        return dialog;
    }
}
