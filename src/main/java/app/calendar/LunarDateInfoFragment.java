/*
 * Renders one calendar day's lunar details in a scrollable screen: a daily quote, the zodiac sign
 * and tithi in effect with an optional change time, a weekday description, special-day texts
 * loaded from plist assets, and the day's colors. newInstance stores the day as epoch millis and
 * onAttach reads them back. setupViews binds the views, and bindData sets the context, builds the
 * calendar, replays updateContent with the values cached in fields, then wires clicks, the premium
 * fab and the school banner. updateContent may arrive before the view exists, and while the
 * context field is null it only stores its inputs. Premium gating combines the passed isPremium
 * flag with AppUtils.hasPremiumAccess, and updateSubscription re-renders from the cached fields.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.base.BaseActivity;
import app.base.BaseFragment;

import analytics.AnalyticsManager;

import app.prefs.AppSettings;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.customviews.fab.FloatingActionLayout;

import app.moon.AppInfoJson;
import app.moon.AppUtils;

import app.descriptions.DescriptionPair;

/**
 * Serves as the BuySubscriptionInterface target: updateSubscription redraws the sections from the
 * cached inputs, so premium-only views appear or hide without recreating the fragment.
 */
public class LunarDateInfoFragment extends BaseFragment implements BuySubscriptionInterface {

    /**
     * Argument keys. newInstance always writes empty strings under the name and file-name keys,
     * and only KEY_DATE_MILLIS is read back, in onAttach.
     */
    final static String KEY_DATE_NAME = "KEY_DATE_NAME";
    final static String KEY_DATE_FILE_NAME = "KEY_DATE_FILE_NAME";
    final static String KEY_DATE_MILLIS = "KEY_DATE_MILLIS";

    private CardView quoteCard;
    private TextView quoteText;
    private TextView quoteAuthor;
    private View ekadashiTopMargin;
    private View ekadashiBottomMargin;
    private TextView zodiacTitle1;
    private TextView zodiacBefore;
    private TextView zodiacInfo1;
    private TextView zodiacTitle2;
    private TextView zodiacAfter;
    private TextView zodiacInfo2;
    private TextView weekdayTitle;
    private TextView weekdayInfo;
    private TextView tithiTitle1;
    private TextView tithiBefore;
    private TextView tithiNumber1;
    private TextView tithiTitle2;
    private TextView tithiAfter;
    private TextView tithiNumber2;
    private View tithiNumber3;
    private View bottomSpace;
    private View bottomSpaceSpecial;
    private TextView specialText1;
    private TextView specialText2;
    private TextView specialText3;
    private TextView specialText4;
    private TextView specialText5;
    private TextView specialText6;
    private RelativeLayout shareInstaButton;
    private RelativeLayout shareOtherButton;
    private RelativeLayout shareInstaSpecialButton;
    private RelativeLayout shareOtherSpecialButton;
    private ViewGroup calculationsBanner;
    private ViewGroup calculationsBannerSpecial;
    private TextView showEkadashiButton;
    private RelativeLayout showEkadashiCard;
    private RelativeLayout specialDayLayout;
    private RelativeLayout commonDayLayout;
    private RelativeLayout buyPremiumLayout;
    private RelativeLayout buyPremiumSpecialLayout;
    private ScrollView scrollView;
    private FloatingActionLayout premiumFab;
    private TextView dayColorsText;
    private TextView dayColorsHeader;
    private RelativeLayout dayColorsCard;
    private ViewGroup schoolBanner;
    private RelativeLayout container;
    private ImageView subscriptionImage;
    private ImageView subscriptionImageSpecial;
    private ImageView blurredImage1;
    private ImageView blurredImage2;
    /**
     * The fields from here through specialDayType cache the last updateContent inputs so that
     * bindData and updateSubscription can replay them. The start times use the "HH:mm" form parsed
     * by the zodiac and tithi renderers, and an empty string shows a single period.
     */
    private String tithiStartTime;
    private String zodiacStartTime;
    private int tithiIndex;
    private int blurIndex;
    private int zodiacSign = 0;
    private int zodiacFallbackSign = 0;
    /**
     * -1 selects the common-day layout in updateSpecialDay, so a fragment bound before any
     * updateContent shows no special-day text.
     */
    private int specialDayType = -1;

    /**
     * Set only in bindData from getContext(). While it is null, updateContent stores its inputs
     * without touching views, and several renderers return early.
     */
    private Context context;
    /**
     * Copied from the arguments in onAttach. It is 0 when newInstance got a null date, which gives
     * a calendar at the epoch in bindData.
     */
    private long dateMillis;
    /**
     * The last flag passed to updateContent. On its own it decides the quote card and the gray
     * coloring of a past period, while view gating goes through hasPremium.
     */
    private boolean isPremium;
    /**
     * Private copy of the shown day, including its time of day, which isBeforeTime compares
     * against change times. It is also used for analytics, sharing and opening the ekadashi
     * details.
     */
    private Calendar calendar;
    /**
     * True once a fab fly-in is scheduled or started. setupPremiumFab clears it and
     * updateSubscription checks it, so each setup triggers at most one fly-in.
     */
    private boolean fabAnimationPending = false;

    /**
     * True when either source grants premium, so a true isPremium flag shows premium views even
     * without AppUtils access, and the reverse also holds.
     */
    private boolean hasPremium() {
        return AppUtils.hasPremiumAccess() || isPremium;
    }

    /**
     * Posted from hideScrollHint so that it runs on a later turn of the message queue, after the
     * hint has been hidden.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * The persisted flag keeps the banner hidden on later setupSchoolBanner calls until a new
     * banner id arrives. beginDelayedTransition must come before the visibility change so the 300
     * ms AutoTransition captures the layout first and then animates the change inside container.
     */
    private void onCloseSchoolBanner(View view) {
        AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_school_close");
        AppSettings.setNavamshaSchoolBannerClosed(true);
        Transition transition = new AutoTransition();
        transition.setDuration(300L);
        TransitionManager.beginDelayedTransition(container, transition);
        schoolBanner.setVisibility(View.GONE);
    }

    /**
     * Opens the "url" setting for "ru" in whatever app handles ACTION_VIEW for it. The link is
     * read on each tap, not cached.
     */
    private void onSchoolBannerClick(View view) {
        AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_school_tap");
        String link = AppInfoJson.getSettingString("url", "ru");
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * A null date is stored as 0 millis, which bindData turns into the epoch. Both string
     * arguments are always empty.
     */
    public static LunarDateInfoFragment newInstance(Calendar date) {
        LunarDateInfoFragment fragment = new LunarDateInfoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DATE_NAME, "");
        args.putString(KEY_DATE_FILE_NAME, "");
        if (date != null) {
            args.putLong(KEY_DATE_MILLIS, date.getTimeInMillis());
        } else {
            args.putLong(KEY_DATE_MILLIS, 0l);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before the view is built, so that dateMillis is ready when bindData creates
        // the calendar.
        dateMillis = getArguments().getLong(KEY_DATE_MILLIS);
    }

    /**
     * Requires the host activity to be a BaseActivity, because the cast throws ClassCastException
     * otherwise.
     */
    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lunar_date_info;
    }

    @Override
    protected void setupViews(View view) {
        // Each field is looked up on every call, so a recreated view is bound again.
        if (view != null) {
            quoteCard = view.findViewById(R.id.cvQoute);
            quoteText = view.findViewById(R.id.tvQoute);
            quoteAuthor = view.findViewById(R.id.tvQouteAuthor);
            ekadashiTopMargin = view.findViewById(R.id.viewEkadashiTopMargin);
            ekadashiBottomMargin = view.findViewById(R.id.viewEkadashiBottomMargin);
            zodiacTitle1 = view.findViewById(R.id.tvZodiacTitle1);
            zodiacBefore = view.findViewById(R.id.tvZodiacBefore);
            zodiacInfo1 = view.findViewById(R.id.tvZodiacInfo1);
            zodiacTitle2 = view.findViewById(R.id.tvZodiacTitle2);
            zodiacAfter = view.findViewById(R.id.tvZodiacAfter);
            zodiacInfo2 = view.findViewById(R.id.tvZodiacInfo2);
            weekdayTitle = view.findViewById(R.id.tvWeekdayTitle);
            weekdayInfo = view.findViewById(R.id.tvWeekdayInfo);
            tithiTitle1 = view.findViewById(R.id.tvTithiNumberTitle1);
            tithiBefore = view.findViewById(R.id.tvTithiNumberBefore);
            tithiNumber1 = view.findViewById(R.id.tvTithiNumber1);
            tithiTitle2 = view.findViewById(R.id.tvTithiNumberTitle2);
            tithiAfter = view.findViewById(R.id.tvTithiNumberAfter);
            tithiNumber2 = view.findViewById(R.id.tvTithiNumber2);
            tithiNumber3 = view.findViewById(R.id.tvTithiNumber3);
            bottomSpace = view.findViewById(R.id.viewBottomSpace);
            bottomSpaceSpecial = view.findViewById(R.id.viewBottomSpaceSpecial);
            showEkadashiCard = view.findViewById(R.id.cvShowEkadashi);
            specialDayLayout = view.findViewById(R.id.rlSpecialDay);
            commonDayLayout = view.findViewById(R.id.rlCommonDay);
            specialText1 = view.findViewById(R.id.tv1);
            specialText2 = view.findViewById(R.id.tv2);
            specialText3 = view.findViewById(R.id.tv3);
            specialText4 = view.findViewById(R.id.tv4);
            specialText5 = view.findViewById(R.id.tv5);
            specialText6 = view.findViewById(R.id.tv6);
            shareInstaButton = view.findViewById(R.id.btShareInsta);
            shareOtherButton = view.findViewById(R.id.btShareOther);
            shareInstaSpecialButton = view.findViewById(R.id.btShareInstaSpecial);
            shareOtherSpecialButton = view.findViewById(R.id.btShareOtherSpecial);
            calculationsBannerSpecial = view.findViewById(R.id.calculationsBannerSpecial);
            calculationsBanner = view.findViewById(R.id.calculationsBanner);
            buyPremiumLayout = view.findViewById(R.id.rlBuyPremium);
            buyPremiumSpecialLayout = view.findViewById(R.id.rlBuyPremiumSpecial);
            blurredImage1 = view.findViewById(R.id.ivBluredText1);
            blurredImage2 = view.findViewById(R.id.ivBluredText2);
            subscriptionImage = view.findViewById(R.id.ivGetSubscription);
            subscriptionImageSpecial = view.findViewById(R.id.ivGetSubscriptionSpecial);
            scrollView = view.findViewById(R.id.scrollView);
            premiumFab = view.findViewById(R.id.fbPremium);
            showEkadashiButton = view.findViewById(R.id.tvShowEkadashi);
            dayColorsText = view.findViewById(R.id.tvDayColors);
            dayColorsHeader = view.findViewById(R.id.tvDayColorsHeader);
            dayColorsCard = view.findViewById(R.id.cvDayColors);
            schoolBanner = view.findViewById(R.id.schoolBanner);
            container = view.findViewById(R.id.container);
        }
    }

    /**
     * Clones the calendar so that later changes by the caller do not move the shown day. Call
     * order matters: updateDailyQuote sets the quote card visibility that updateSpecialDay reads
     * for the ekadashi margins. updatePremiumVisibility runs after updateSpecialDay because it
     * trims the special text written there. The tithi renderer receives blurIndex as its fallback
     * index.
     */
    void updateContent(Context context, Calendar calendar, int zodiacFallbackSign, int specialDayType, String tithiStartTimeStr, int tithiIndex, int blurIndex, String zodiacStartTimeStr, int zodiacSign, boolean isPremium) {
        this.calendar = (Calendar) calendar.clone();
        this.isPremium = isPremium;
        // The check uses the field set in bindData, not the parameter. The passed context feeds
        // only updateDailyQuote, and the other renderers read the field.
        if (this.context != null) {
            updateDailyQuote(context, isPremium);
            updateZodiacInfo(zodiacStartTimeStr, zodiacSign, zodiacFallbackSign, isPremium);
            updateWeekday(calendar);
            updateTithiInfo(tithiStartTimeStr, tithiIndex, blurIndex, isPremium);
            updateSpecialDay(specialDayType);
            updatePremiumVisibility();
            updateBlurredImages(blurIndex);
            updateDayColors(this.context, calendar);
            // The bottom spacers depend on AppUtils.hasSubscription rather than hasPremium, so a
            // true isPremium flag alone does not hide them.
            bottomSpace.setVisibility(AppUtils.hasSubscription() ? View.GONE : View.VISIBLE);
            bottomSpaceSpecial.setVisibility(AppUtils.hasSubscription() ? View.GONE : View.VISIBLE);

            this.specialDayType = specialDayType;
            this.zodiacSign = zodiacSign;
            this.zodiacFallbackSign = zodiacFallbackSign;
            this.tithiStartTime = tithiStartTimeStr;
            this.zodiacStartTime = zodiacStartTimeStr;
            this.tithiIndex = tithiIndex;
            this.blurIndex = blurIndex;
        } else {
            this.specialDayType = specialDayType;
            this.zodiacSign = zodiacSign;
            this.zodiacFallbackSign = zodiacFallbackSign;
            this.tithiStartTime = tithiStartTimeStr;
            this.zodiacStartTime = zodiacStartTimeStr;
            this.tithiIndex = tithiIndex;
            this.blurIndex = blurIndex;
        }
    }

    /**
     * Picks one quote per day of the device clock, not of the shown day, and persists the choice
     * in AppSettings. The stored seed walks s -> (16s + 47) mod 75, which has full period 75, and
     * values not below the quote count are skipped. With at most 75 quotes, each quote therefore
     * comes up once per cycle. The shown index is (seed + adjunct) mod count, where the adjunct is
     * a random offset kept across days. The quote list must be non-empty.
     */
    private void updateDailyQuote(Context context, boolean isPremium) {
        Calendar currentDate = Calendar.getInstance();
        int quoteSeed = 0;
        int quoteAdjunct = 0;
        int initialSeed = 0;
        // Visibility follows the passed flag only, not hasPremium.
        if (isPremium) {
            quoteCard.setVisibility(View.VISIBLE);
        } else {
            quoteCard.setVisibility(View.GONE);
        }
        Random rnd = new Random();
        // This value is kept only on the first run. When a saved state exists, the stored adjunct
        // replaces it.
        quoteAdjunct = rnd.nextInt(75);
        ArrayList<DescriptionPair> quotes = AppUtils.getQuotes(context);
        boolean updateNeeded = false;
        // A stored time of 0 means there is no quote state yet. In that case seed 0, initial seed
        // 0 and the fresh adjunct are saved as they are.
        if (AppSettings.getQuoteMillis() != 0) {
            long lastUpdateDate = AppSettings.getQuoteMillis();
            quoteSeed = AppSettings.getQuoteSeed();
            quoteAdjunct = AppSettings.getQuoteAdjunct();
            initialSeed = AppSettings.getQuoteInitialSeed();
            Calendar savedDate = Calendar.getInstance();
            savedDate.setTimeInMillis(lastUpdateDate);
            // Compares the year, month and day of the saved and current times. The seed advances
            // once for each new day the screen is rendered, however many days have passed in
            // between.
            if (savedDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)
                    || savedDate.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
                    || savedDate.get(Calendar.DAY_OF_MONTH) != currentDate.get(Calendar.DAY_OF_MONTH)) {

                // step to the next quote in a fixed pseudo-random order
                do {
                    // From seed 0 the raw values run 47, 49, 6, 68. With 40 quotes, 47 and 49 are
                    // skipped and the new seed is 6, so with adjunct 30 the shown index is (6 +
                    // 30) mod 40 = 36.
                    quoteSeed = (16 * quoteSeed + 47) % 75;
                } while (quoteSeed >= quotes.size());

                // This method writes initialSeed back exactly as it read it, and its first saved
                // value is 0. Meeting it again means the cycle has wrapped, and a new adjunct
                // shifts the next cycle.
                if (quoteSeed == initialSeed) {
                    quoteAdjunct = rnd.nextInt(75);
                }

                updateNeeded = true;
            }
        } else {
            updateNeeded = true;
        }

        // Saving the current time marks today as handled, so later renders on the same day reuse
        // the seed and adjunct.
        if (updateNeeded) {
            AppSettings.setQuoteMillis(currentDate.getTimeInMillis());
            AppSettings.setQuoteSeed(quoteSeed);
            AppSettings.setQuoteAdjunct(quoteAdjunct);
            AppSettings.setQuoteInitialSeed(initialSeed);
        }

        // With seed 6, adjunct 70 and 40 quotes, the sum 76 wraps to index 36.
        quoteSeed = quoteSeed + quoteAdjunct;
        quoteSeed = quoteSeed % quotes.size();
        if (quoteText != null) {
            quoteText.setText(quotes.get(quoteSeed).getDescription());
        }

        if (quoteAuthor != null) {
            quoteAuthor.setText(quotes.get(quoteSeed).getTitle());
        }
    }

    /**
     * Shows the sign in effect and, when the change time falls inside the day window, the next
     * sign from that time. The start time must have the form "H:mm" or "HH:mm". A string without
     * ':' or with non-numeric parts makes the substring or parseInt calls throw. Index 12 wraps to
     * 1 for the next sign.
     */
    private void updateZodiacInfo(String zodiacStartTimeStr, int zodiacIndex, int fallbackZodiac, boolean isPremium) {

        // Returns before any styling when the fragment is unbound or no start time was cached,
        // leaving the previous text in place.
        if (zodiacTitle1 == null || context == null || zodiacStartTimeStr == null) {
            return;
        }

        // Resets all four colors first, because an earlier render may have grayed the first
        // period.
        zodiacTitle1.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        zodiacInfo1.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        zodiacTitle2.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        zodiacInfo2.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));

        DescriptionPair pair = AppUtils.getZodiacDescription(context, zodiacIndex, false);

        if (!zodiacStartTimeStr.isEmpty()) {
            int hours = Integer.parseInt(zodiacStartTimeStr.substring(0, zodiacStartTimeStr.indexOf(":")));
            int minutes = Integer.parseInt(zodiacStartTimeStr.substring(zodiacStartTimeStr.indexOf(":") + 1));
            // a change outside 10:00-21:00 is not shown; the fallback sign is used instead
            if (hours < 10 || hours > 21 || (hours == 21 && minutes > 0)) {
                pair = AppUtils.getZodiacDescription(context, fallbackZodiac, false);
                zodiacStartTimeStr = "";
            }
        }

        String zodiacName = pair != null ? pair.getTitle() : "";

        if (pair != null) {

            zodiacTitle1.setVisibility(View.VISIBLE);
            zodiacBefore.setVisibility(View.VISIBLE);
            zodiacInfo1.setVisibility(View.VISIBLE);
            String beforeText = "";

            if (!zodiacStartTimeStr.isEmpty()) {

                // Grays the first period when the shown time is at or after the change, meaning
                // that period has ended. With the calendar at 15:00 and a change at "13:20",
                // isBeforeTime returns false and the text turns gray. Only a true isPremium flag
                // triggers this.
                if (isPremium && !isBeforeTime(zodiacStartTimeStr)) {
                    zodiacTitle1.setTextColor(context.getResources().getColor(R.color.gray_zodiac_info));
                    zodiacInfo1.setTextColor(context.getResources().getColor(R.color.gray_zodiac_info));
                }

                // The next period is a premium view, while the current sign stays visible for
                // everyone.
                zodiacTitle2.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                zodiacAfter.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                zodiacInfo2.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                String afterText = "";
                int nextDate = 1;
                if (zodiacIndex != 12) {
                    nextDate = zodiacIndex + 1;
                }
                DescriptionPair pair2 = AppUtils.getZodiacDescription(context, nextDate, false);
                String zodiacName2 = pair2.getTitle();
                afterText = getString(R.string.from) + " " + zodiacStartTimeStr;
                beforeText = getString(R.string.till) + " " + zodiacStartTimeStr;

                zodiacTitle2.setText(zodiacName2);
                zodiacAfter.setText(afterText);
                zodiacInfo2.setText(pair2.getDescription());
            } else {
                // Without a change time only the single sign is shown, with no "till" label.
                zodiacTitle2.setVisibility(View.GONE);
                zodiacAfter.setVisibility(View.GONE);
                zodiacInfo2.setVisibility(View.GONE);
                zodiacBefore.setVisibility(View.GONE);
            }

            zodiacTitle1.setText(zodiacName);
            zodiacBefore.setText(beforeText);
            zodiacInfo1.setText(pair.getDescription());
        }
    }

    /**
     * Builds the change moment on a clone of the calendar field, so updateContent must have set
     * that field first. Seconds and milliseconds are copied from the calendar unchanged. A
     * calendar at 13:20:30 checked against "13:20" therefore compares equal and returns false.
     */
    private boolean isBeforeTime(String zodiacStartTimeStr) {
        String hoursStr = zodiacStartTimeStr.substring(0, zodiacStartTimeStr.indexOf(":"));
        String minutesStr = zodiacStartTimeStr.substring(zodiacStartTimeStr.indexOf(":") + 1);

        int hours = Integer.parseInt(hoursStr);
        int minutes = Integer.parseInt(minutesStr);

        Calendar zodiacStartCalendar = (Calendar) calendar.clone();
        zodiacStartCalendar.set(Calendar.HOUR_OF_DAY, hours);
        zodiacStartCalendar.set(Calendar.MINUTE, minutes);
        return calendar.before(zodiacStartCalendar);
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 and is passed on unchanged. A null
     * description leaves the texts as they were.
     */
    private void updateWeekday(Calendar calendar) {
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        if (weekdayTitle == null || context == null) {
            return;
        }

        DescriptionPair pair = AppUtils.getWeekdayDescription(context, weekday, false);

        if (pair != null) {
            String weekdayNameStr = pair.getTitle();
            weekdayTitle.setText(weekdayNameStr);
            weekdayInfo.setText(pair.getDescription());
        }
    }

    /**
     * Mirrors updateZodiacInfo with tithi indices: index 30 wraps to 1 for the next tithi, and the
     * change time uses the same 10:00 to 21:00 window. The differences are that the current period
     * is also hidden without premium, and that both calculation banners are shown or hidden here,
     * but only when a description was found.
     */
    private void updateTithiInfo(String tithiStartTimeStr, int tithiIndex, int fallbackTithiIndex, boolean isPremium) {

        if (tithiTitle1 == null || context == null || tithiStartTimeStr == null) {
            return;
        }

        tithiTitle1.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        tithiNumber1.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        tithiTitle2.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));
        tithiNumber2.setTextColor(context.getResources().getColor(R.color.black_zodiac_info));

        DescriptionPair pair = AppUtils.getTithiDescription(context, tithiIndex, false);

        if (!tithiStartTimeStr.isEmpty()) {
            int hours = Integer.parseInt(tithiStartTimeStr.substring(0, tithiStartTimeStr.indexOf(":")));
            int minutes = Integer.parseInt(tithiStartTimeStr.substring(tithiStartTimeStr.indexOf(":") + 1));
            // Outside 10:00 to 21:00 the fallback description replaces the first one and the
            // change time is dropped.
            if (hours < 10 || hours > 21 || (hours == 21 && minutes > 0)) {
                pair = AppUtils.getTithiDescription(context, fallbackTithiIndex, false);
                tithiStartTimeStr = "";
            }
        }

        String tithiName = pair != null ? pair.getTitle() : "";

        if (pair != null) {

            // Unlike the zodiac section, even the current tithi is hidden without premium.
            tithiTitle1.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
            tithiBefore.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
            tithiNumber1.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
            String beforeText = "";

            if (!tithiStartTimeStr.isEmpty()) {

                if (isPremium && !isBeforeTime(tithiStartTimeStr)) {
                    tithiTitle1.setTextColor(context.getResources().getColor(R.color.gray_zodiac_info));
                    tithiNumber1.setTextColor(context.getResources().getColor(R.color.gray_zodiac_info));
                }

                tithiTitle2.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                tithiAfter.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                tithiNumber2.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
                int nextDate = 1;
                if (tithiIndex != 30) {
                    nextDate = tithiIndex + 1;
                }
                DescriptionPair pair2 = AppUtils.getTithiDescription(context, nextDate, false);
                String tithiName2 = pair2.getTitle();
                String afterText = getString(R.string.from) + " " + tithiStartTimeStr;
                beforeText = getString(R.string.till) + " " + tithiStartTimeStr;

                tithiTitle2.setText(tithiName2);
                tithiAfter.setText(afterText);
                tithiNumber2.setText(pair2.getDescription());
            } else {
                tithiTitle2.setVisibility(View.GONE);
                tithiAfter.setVisibility(View.GONE);
                tithiNumber2.setVisibility(View.GONE);
                tithiBefore.setVisibility(View.GONE);
            }

            tithiTitle1.setText(tithiName);
            tithiBefore.setText(beforeText);
            tithiNumber1.setText(pair.getDescription());

            // Banner visibility is decided only when a tithi description exists. Otherwise the
            // banners keep their previous state.
            calculationsBannerSpecial.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
            calculationsBanner.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the day's colors as one line, with each name painted in its own color and the names
     * joined by ", ". Each color key must match a string resource, because getIdentifier returns 0
     * for an unknown name and getString(0) throws. The header says today only when the shown date
     * has the device's current year, month and day. The card itself needs premium.
     */
    void updateDayColors(Context context, Calendar calendar) {
        dayColorsCard.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);

        ArrayList<ColorEntry> colorList = getDayColors(context, calendar);

        CharSequence keyText = new SpannableString("");

        for (int colorIndex = 0; colorIndex < colorList.size(); colorIndex++) {
            ColorEntry colorPair = colorList.get(colorIndex);
            // For keys A and B the text becomes "<name of A>, " in A's color followed by "<name of
            // B>" in B's color. The separator takes the preceding color because it sits inside the
            // same span.
            String colorName = context.getString(context.getResources().getIdentifier(colorPair.colorName, "string", context.getPackageName()));
            if (colorIndex != colorList.size() - 1) {
                colorName += ", ";
            }
            SpannableString keyTextValue = new SpannableString(colorName);
            keyTextValue.setSpan(new ForegroundColorSpan(colorPair.color), 0, keyTextValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            keyText = TextUtils.concat(keyText, keyTextValue);
        }
        dayColorsText.setText(keyText);

        Calendar date = Calendar.getInstance();
        boolean isToday = calendar.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
        dayColorsHeader.setText(isToday ? context.getString(R.string.today_colors) : context.getString(R.string.someday_colors));
    }

    /**
     * Reads both plist assets on every call. WeekdayColors.plist is an array holding one array of
     * color keys per weekday, indexed from Monday. Colors.plist maps each key to a hex value
     * without the '#'. Any failure, whether a missing asset, a bad cast or an unparsable color, is
     * printed, and the entries built so far are returned, so the list may be empty or partial.
     */
    public static ArrayList<ColorEntry> getDayColors(Context context, Calendar calendar) {
        int wd = calendar.get(Calendar.DAY_OF_WEEK);

        // Monday-based index: Monday = 0 ... Sunday = 6
        int dayIndex = 0;
        if (wd == Calendar.SUNDAY) {
            dayIndex = 6;
        } else {
            // WEDNESDAY = 4 gives index 2, and MONDAY = 2 gives index 0.
            dayIndex = wd - 2;
        }

        ArrayList<ColorEntry> colorList = new ArrayList<ColorEntry>();

        try {
            NSArray weekdayArray = (NSArray) PropertyListParser.parse(context.getAssets().open(NavamsaApplication.getInfoPath() + "LunarCalendar/DayColors/WeekdayColors.plist"));
            NSDictionary colorDict = (NSDictionary) PropertyListParser.parse(context.getAssets().open(NavamsaApplication.getInfoPath() + "LunarCalendar/DayColors/Colors.plist"));
            NSArray pairedArray = (NSArray) weekdayArray.objectAtIndex(dayIndex);
            for (int colorIndex = 0; colorIndex < pairedArray.count(); colorIndex++) {
                ColorEntry pair  = new ColorEntry();
                // Adds the '#' that Color.parseColor needs, so the stored value must be 6 or 8 hex
                // digits.
                pair.color = Color.parseColor("#" + colorDict.get(pairedArray.objectAtIndex(colorIndex).toString()));
                pair.colorName = pairedArray.objectAtIndex(colorIndex).toString();
                colorList.add(pair);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return colorList;
    }

    /**
     * One color of the day: the plist key, which also serves as the string resource name, and the
     * parsed ARGB color.
     */
    public static class ColorEntry {
        public String colorName;
        public Integer color;
    }

    /**
     * Restores the default visibilities first, because the views are reused across re-renders and
     * some cases hide them. Types -1 and 6 to 9 show the common layout. Types 0 and 2 show the
     * eclipse texts, 3 shows the common layout with the ekadashi card, 4 the full-moon texts and 5
     * the new-moon texts. Any other value, such as 1, changes neither layout, so whichever was
     * visible before stays visible.
     */
    private void updateSpecialDay(int specialDay) {

        showEkadashiCard.setVisibility(View.GONE);
        ekadashiTopMargin.setVisibility(View.GONE);
        ekadashiBottomMargin.setVisibility(View.GONE);
        specialText1.setVisibility(View.VISIBLE);
        specialText2.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
        specialText3.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
        specialText4.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);
        specialText5.setVisibility(hasPremium() ? View.VISIBLE : View.GONE);

        switch (specialDay) {
            case -1:
            case 6:
            case 7:
            case 8:
            case 9:
                commonDayLayout.setVisibility(View.VISIBLE);
                specialDayLayout.setVisibility(View.GONE);
                break;
            case 2:
            case 0:
                commonDayLayout.setVisibility(View.GONE);
                specialDayLayout.setVisibility(View.VISIBLE);
                // The eclipse list must hold at least five strings, or get throws.
                ArrayList<String> strings1 = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "LunarCalendar/Descriptions/c_eclipse.plist");
                specialText1.setText(AppUtils.formatText(strings1.get(0)));
                specialText2.setText(AppUtils.formatText(strings1.get(1)));
                specialText3.setText(AppUtils.formatText(strings1.get(2)));
                specialText4.setText(AppUtils.formatText(strings1.get(3)));
                specialText5.setText(AppUtils.formatText(strings1.get(4)));
                break;
            case 3:
                commonDayLayout.setVisibility(View.VISIBLE);
                specialDayLayout.setVisibility(View.GONE);
                showEkadashiCard.setVisibility(View.VISIBLE);
                // The top margin is shown when the quote card is visible and the bottom margin
                // otherwise, so exactly one of the two is visible.
                ekadashiBottomMargin.setVisibility(quoteCard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ekadashiTopMargin.setVisibility(quoteCard.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            case 4:
                commonDayLayout.setVisibility(View.GONE);
                specialDayLayout.setVisibility(View.VISIBLE);
                ArrayList<String> strings3 = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "LunarCalendar/Descriptions/c_fullMoon.plist");
                specialText1.setText(AppUtils.formatText(strings3.get(0)));
                specialText2.setText(AppUtils.formatText(strings3.get(1)));
                specialText3.setText(AppUtils.formatText(strings3.get(2)));
                // The full-moon file may hold three or four strings, and the fourth view is hidden
                // when the fourth string is absent.
                if (strings3.size() > 3) {
                    specialText4.setText(AppUtils.formatText(strings3.get(3)));
                } else {
                    specialText4.setVisibility(View.GONE);
                }
                specialText5.setVisibility(View.GONE);
                break;
            case 5:
                commonDayLayout.setVisibility(View.GONE);
                specialDayLayout.setVisibility(View.VISIBLE);
                ArrayList<String> strings4 = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "LunarCalendar/Descriptions/c_newMoon.plist");
                specialText1.setText(AppUtils.formatText(strings4.get(0)));
                specialText2.setText(AppUtils.formatText(strings4.get(1)));
                specialText3.setText(AppUtils.formatText(strings4.get(2)));
                specialText4.setVisibility(View.GONE);
                specialText5.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Switches between the full content and the buy-premium blocks, and returns early before the
     * views are bound. Without premium, the first special text is cut to its first 200 characters
     * and set back as a plain String, so any spans on it are not kept. The sixth special text is
     * hidden in both branches.
     */
    private void updatePremiumVisibility() {

        if (buyPremiumLayout == null) {
            return;
        }

        if (hasPremium()) {
            weekdayTitle.setVisibility(View.VISIBLE);
            weekdayInfo.setVisibility(View.VISIBLE);
            buyPremiumLayout.setVisibility(View.GONE);
            specialText6.setVisibility(View.GONE);
            buyPremiumSpecialLayout.setVisibility(View.GONE);
        } else {
            weekdayTitle.setVisibility(View.GONE);
            weekdayInfo.setVisibility(View.GONE);
            buyPremiumLayout.setVisibility(View.VISIBLE);
            if (specialText1.getText().toString().length() > 200) {
                specialText1.setText(specialText1.getText().toString().substring(0, 200));
            }
            specialText6.setVisibility(View.GONE);
            buyPremiumSpecialLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of five drawables from blurIndex mod 5 and uses the same one for both views; for
     * example, 7 selects short_2. Java's remainder keeps the sign, so a negative index matches no
     * case and leaves the images unchanged.
     */
    private void updateBlurredImages(int blurIndex) {

        if (blurredImage1 == null || blurredImage2 == null) {
            return;
        }

        switch (blurIndex % 5) {
            case 0:
                blurredImage1.setImageResource(R.drawable.lunar_blured_info_short_0);
                blurredImage2.setImageResource(R.drawable.lunar_blured_info_short_0);
                break;
            case 1:
                blurredImage1.setImageResource(R.drawable.lunar_blured_info_short_1);
                blurredImage2.setImageResource(R.drawable.lunar_blured_info_short_1);
                break;
            case 2:
                blurredImage1.setImageResource(R.drawable.lunar_blured_info_short_2);
                blurredImage2.setImageResource(R.drawable.lunar_blured_info_short_2);
                break;
            case 3:
                blurredImage1.setImageResource(R.drawable.lunar_blured_info_short_3);
                blurredImage2.setImageResource(R.drawable.lunar_blured_info_short_3);
                break;
            case 4:
                blurredImage1.setImageResource(R.drawable.lunar_blured_info_short_4);
                blurredImage2.setImageResource(R.drawable.lunar_blured_info_short_4);
                break;
        }
    }

    /**
     * When a calendar exists, adds the shown date to the analytics event, formatted as a two-digit
     * day, two-digit month and four-digit year separated by dots.
     */
    private void onGetPremiumClick(View v) {
        Bundle bundle = new Bundle();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        if (calendar != null) {
            bundle.putString("date", sdf.format(calendar.getTime()));
        }
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_description_goto_premium", bundle);
        mainActivity.scrollToPremium("gp_cal_desc");
    }

    /**
     * Refreshes the share screen first and reads its image file only 500 ms later, on the thread
     * that created the Handler.
     */
    private void onShareInstaClick(View v) {
        updateShareScreen();
        new Handler().postDelayed(this::shareInstagram, 500);
    }

    private void shareInstagram() {
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_description_sharing_instagram");
        AppUtils.shareToInstagram(context, mainActivity.getShareImageFileUri(context));
    }

    /**
     * The special-layout buttons follow the same sequence and send the same analytics event as the
     * common ones.
     */
    private void onShareInstaSpecialClick(View v) {
        updateShareScreen();
        new Handler().postDelayed(this::shareInstagramNow, 500);
    }

    private void shareInstagramNow() {
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_description_sharing_instagram");
        AppUtils.shareToInstagram(context, mainActivity.getShareImageFileUri(context));
    }

    private void onShareOtherClick(View v) {
        updateShareScreen();
        new Handler().postDelayed(this::shareGeneral, 500);
    }

    private void shareGeneral() {
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_description_sharing_general");
        AppUtils.shareImage(context, mainActivity.getShareImageFileUri(context));
    }

    private void onShareOtherSpecialClick(View v) {
        updateShareScreen();
        new Handler().postDelayed(this::shareGeneralNow, 500);
    }

    private void shareGeneralNow() {
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_description_sharing_general");
        AppUtils.shareImage(context, mainActivity.getShareImageFileUri(context));
    }

    /**
     * Shows tithiNumber3, the view that showScrollHint and hideScrollHint toggle, before opening
     * the calculations info.
     */
    private void onAccuracyBannerClick(View v) {
        AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_accuracy_tap");
        tithiNumber3.setVisibility(View.VISIBLE);
        mainActivity.showCalculationsInfo();
    }

    private void onAccuracyBannerSpecialClick(View v) {
        AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_accuracy_tap");
        tithiNumber3.setVisibility(View.VISIBLE);
        mainActivity.showCalculationsInfo();
    }

    /**
     * Restyles the button on every touch event and opens the ekadashi details for the shown day on
     * ACTION_UP. Returning false leaves the event unconsumed, so the view's own handling still
     * runs.
     */
    private boolean onShowEkadashiTouch(View v, MotionEvent event) {
        styleEkadashiButton(showEkadashiButton, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mainActivity.showEkadashiMainInfo(calendar);
        }
        return false;
    }

    /**
     * Only ACTION_DOWN gives the pressed look. A null event (the first call, from bindData) and
     * any other action give the unpressed look. The label is rebuilt each time with the icon for
     * the current state appended after three spaces.
     */
    private void styleEkadashiButton(TextView textView, MotionEvent event) {
        String colorString = "#52E093";
        int icRes = R.drawable.ekadashi_arrow_unpressed;
        int bgRes = R.drawable.bg_ekadashi_button_unpressed;
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                colorString = "#2F764F";
                icRes = R.drawable.ekadashi_arrow_pressed;
                bgRes = R.drawable.bg_ekadashi_button_pressed;
            } else {
                colorString = "#52E093";
                icRes = R.drawable.ekadashi_arrow_unpressed;
                bgRes = R.drawable.bg_ekadashi_button_unpressed;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                colorString = "#52E093";
                icRes = R.drawable.ekadashi_arrow_unpressed;
                bgRes = R.drawable.bg_ekadashi_button_unpressed;
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                colorString = "#52E093";
                icRes = R.drawable.ekadashi_arrow_unpressed;
                bgRes = R.drawable.bg_ekadashi_button_unpressed;
            }
        }
        textView.setTextColor(Color.parseColor(colorString));
        showEkadashiCard.setBackground(getResources().getDrawable(bgRes));

        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.read_ekadashi_description));
        ssb.append("   ");

        // placeholder character replaced by the arrow icon
        int index = ssb.length();
        ssb.append('i');

        Drawable d = getResources().getDrawable(icRes);
        int iconSize = (int) getResources().getDimension(R.dimen.dimen_12_5);
        // Scales the icon to the dimen width and keeps its aspect ratio. An icon of 20 by 30 with
        // a 12 px size gets bounds of 12 by 18.
        d.setBounds(0, 0, iconSize, (int) (iconSize / (double) d.getIntrinsicWidth() * d.getIntrinsicHeight()));
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

        ssb.setSpan(imageSpan, index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ssb);
    }

    private void animatePremiumFab() {
        // fly animation
        if (getActivity() == null) {
            // Also guards the delayed call from setupPremiumFab, which may run after the fragment
            // has left its activity.
            return;
        }
        DisplayMetrics m = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);

        float velocity = m.widthPixels - premiumFab.getX();
        // The third argument is the spring's final TRANSLATION_X. After setupPremiumFab has moved
        // the fab to x = widthPixels, getX() equals widthPixels and the target is 0, so the fab
        // springs from the right edge back to its laid-out place. Stiffness 200 and damping 0.5
        // equal SpringForce.STIFFNESS_LOW and DAMPING_RATIO_MEDIUM_BOUNCY, so it overshoots a
        // little before settling.
        SpringAnimation anim = new SpringAnimation(premiumFab, DynamicAnimation.TRANSLATION_X, velocity);
        anim.getSpring().setStiffness(200.0F);
        anim.getSpring().setDampingRatio(0.5F);
        anim.start();
        premiumFab.setVisibility(View.VISIBLE);

        // loaded and configured but never attached to a view
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_move1);
        animation.setDuration(10);
        animation.setStartOffset(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Null until setupViews has run.
     */
    public FloatingActionLayout getPremiumFab() {
        return premiumFab;
    }

    /**
     * Must run after setupViews, because it reads the schoolBanner view. The banner is shown only
     * when it is not closed and the app language is "ru". Its texts, link and image come from the
     * "ru" settings, with a fixed drawable used when the named image does not exist.
     */
    void setupSchoolBanner() {
        View banner = schoolBanner.findViewById(R.id.clBanner);

        ImageView bannerImage = schoolBanner.findViewById(R.id.bannerImage);

        // a closed banner is shown again once a new banner id arrives
        if (AppSettings.isNavamshaSchoolBannerClosed() && AppSettings.getCurrentSchoolBannerId() != AppInfoJson.getSettingId()) {
            AppSettings.setNavamshaSchoolBannerClosed(false);
            AppSettings.setCurrentSchoolBannerId(AppInfoJson.getSettingId());
        }

        String lang = new Locale("ru").getLanguage();
        boolean isRussian = com.prolificinteractive.materialcalendarview.AppLanguage.getLanguage().equals(lang);

        schoolBanner.setVisibility(AppSettings.isNavamshaSchoolBannerClosed() || !isRussian ? View.GONE : View.VISIBLE);
        ((TextView)schoolBanner.findViewById(R.id.bannerTitle)).setText(AppInfoJson.getSettingString("title", "ru"));
        ((TextView)schoolBanner.findViewById(R.id.bannerSubtitle)).setText(AppInfoJson.getSettingString("description", "ru"));
        schoolBanner.findViewById(R.id.closeBanner).setOnClickListener(this::onCloseSchoolBanner);
        if (getActivity() != null) {
            int drawableResourceId = getResources().getIdentifier(AppInfoJson.getSettingString("image", "ru"), "drawable", getActivity().getPackageName());
            // getIdentifier returns 0 for an unknown name, so any result above 0 names a real
            // drawable; otherwise the bundled default is used.
            bannerImage.setImageResource(drawableResourceId > 0 ? drawableResourceId : getResources().getIdentifier("navamsha_school_banner_1", "drawable", getActivity().getPackageName()));
        }
        banner.setOnClickListener(this::onSchoolBannerClick);
        View hoverView = schoolBanner.findViewById(R.id.hoverOverlayView);
        // Shows the overlay while the banner is pressed and hides it on release or cancel.
        // Returning false lets the click listener still fire.
        banner.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hoverView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hoverView.setVisibility(View.INVISIBLE);
                    break;
            }
            return false;
        });
    }

    /**
     * Points the fab's click at the paywall, parks the fab at the right screen edge at once, and
     * schedules the fly-in after 800 ms for users without a subscription. Clearing
     * fabAnimationPending and setting it again when scheduling means updateSubscription starts a
     * fly-in only when none was scheduled. getActivity() must be non-null here for the metrics.
     */
    public void setupPremiumFab() {
        premiumFab.setOnClickListener(v -> {
            AnalyticsManager.getInstance().getRouter().sendEvent("premium_fab_tap");
            mainActivity.showPaywallSheet("gp_fab_premium");
        });

        // move the fab off screen to the right before it flies in
        DisplayMetrics m = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
        fabAnimationPending = false;
        // x is the left edge plus translationX, so this sets translationX to widthPixels minus the
        // laid-out left edge.
        premiumFab.animate()
                .x(m.widthPixels)
                .setDuration(0)
                .start();

        if (!AppUtils.hasSubscription()) {
            fabAnimationPending = true;
            new Handler().postDelayed(this::animatePremiumFab, 800);
        }
    }

    @Override
    protected void bindData() {
        // The context field must be set before updateContent, which renders only when it is
        // non-null. The calendar comes from the argument millis unless updateContent has set one.
        context = getContext();
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMillis);
        }
        // Applies the unpressed look and label before any touch.
        styleEkadashiButton(showEkadashiButton, null);
        showEkadashiCard.setOnTouchListener(this::onShowEkadashiTouch);
        updateContent(context, calendar, zodiacFallbackSign, specialDayType, tithiStartTime, tithiIndex, blurIndex, zodiacStartTime, zodiacSign, isPremium);
        subscriptionImage.setOnClickListener(this::onGetPremiumClick);
        subscriptionImageSpecial.setOnClickListener(view -> mainActivity.scrollToPremium("gp_cal_desc"));
        shareInstaButton.setOnClickListener(this::onShareInstaClick);
        shareInstaSpecialButton.setOnClickListener(this::onShareInstaSpecialClick);
        shareOtherButton.setOnClickListener(this::onShareOtherClick);
        shareOtherSpecialButton.setOnClickListener(this::onShareOtherSpecialClick);
        // Each calculations banner holds its own clBanner child and hoverOverlayView. The touch
        // listeners below show that overlay while pressed and return false so the click listeners
        // still fire.
        View accuracyBanner = calculationsBannerSpecial.findViewById(R.id.clBanner);
        accuracyBanner.setOnClickListener(this::onAccuracyBannerClick);
        View accuracyBanner2 = calculationsBanner.findViewById(R.id.clBanner);
        accuracyBanner2.setOnClickListener(this::onAccuracyBannerSpecialClick);

        View hoverView = accuracyBanner2.findViewById(R.id.hoverOverlayView);
        accuracyBanner2.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hoverView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hoverView.setVisibility(View.INVISIBLE);
                    break;
            }
            return false;
        });
        View hoverView2 = accuracyBanner.findViewById(R.id.hoverOverlayView);
        accuracyBanner.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hoverView2.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hoverView2.setVisibility(View.INVISIBLE);
                    break;
            }
            return false;
        });
        // The fab and school banner are set up last, after the content and listeners are in place.
        setupPremiumFab();
        setupSchoolBanner();
    }

    /**
     * canScrollVertically(1) is false when the content is scrolled to the bottom or fits the
     * screen, and only then is the hint shown.
     */
    public void showScrollHint() {
        if (!scrollView.canScrollVertically(1)) {
            if (tithiNumber3 != null) {
                tithiNumber3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing unless the hint is visible. If it is, it hides the hint and scrolls to the
     * bottom 10 ms later.
     */
    public void hideScrollHint() {
        if (tithiNumber3 != null && tithiNumber3.getVisibility() == View.VISIBLE) {
            tithiNumber3.setVisibility(View.GONE);
            scrollView.postDelayed(this::scrollToBottom, 10);
        }
    }

    /**
     * Passes the cached context, calendar, zodiacFallbackSign and blurIndex. The share clicks call
     * this before reading the image.
     */
    public void updateShareScreen() {
        mainActivity.updateShareScreen(context, calendar, zodiacFallbackSign, blurIndex);
    }

    public void updateShareScreenView(View view) {
        mainActivity.updateShareScreen(view, context, calendar, zodiacFallbackSign, blurIndex);
    }

    @Override
    public void updateSubscription() {
        // Replays the cached inputs, including the cached isPremium flag, so a change shows up
        // through AppUtils.hasPremiumAccess and AppUtils.hasSubscription. Before bindData the
        // context field is null and the call only re-caches the inputs.
        updateContent(context, calendar, zodiacFallbackSign, specialDayType, tithiStartTime, tithiIndex, blurIndex, zodiacStartTime, zodiacSign, isPremium);
        // Starts the fly-in at once when there is no subscription, the fab is bound, and no fly-in
        // was scheduled since the last setupPremiumFab.
        if (!AppUtils.hasSubscription() && premiumFab != null && !fabAnimationPending) {
            fabAnimationPending = true;
            animatePremiumFab();
        }
    }
}
