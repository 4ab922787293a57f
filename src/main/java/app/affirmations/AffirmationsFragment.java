/*
 * Shows one affirmation text over a background image, picked at random from resource arrays, and
 * fills both the on-screen views and a second share layout that is captured as a bitmap when the
 * user shares. Each resume runs showMainView, which calls refreshAffirmation: it keeps the earlier
 * pick on the same calendar day and picks new indices on a new day or when the next button is
 * pressed. pickBackgroundIndex and pickTextIndex avoid repeats until a whole cycle of indices is
 * used, keeping the used lists both in fields and as JSON strings in AppSettings. setupViews must
 * run before showMainView, which uses the view fields it fills.
 */
package app.affirmations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import analytics.AnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.customviews.BottomCropImageView;

import app.moon.AppUtils;

import app.prefs.AppSettings;

public class AffirmationsFragment extends BaseFragment implements BuySubscriptionInterface {

    private ConstraintLayout affirmationsLayout;
    private TextView todaysLabel;
    private TextView affirmationText;
    private ConstraintLayout shareLayout;
    private TextView todaysShareLabel;
    private TextView shareAffirmationText;
    private BottomCropImageView shareBackground;
    private BottomCropImageView mainBackground;
    private ConstraintLayout instaShareButton;
    private ConstraintLayout otherShareButton;
    private ImageView nextButton;

    /**
     * Text indices used in the current cycle, in pick order, so the last element is the text on
     * screen; when empty, the loaders and the picker fill it from the JSON stored in AppSettings.
     */
    List usedTextIndices = new ArrayList();
    /**
     * Background indices used in the current cycle, kept in the same way as usedTextIndices.
     */
    List usedBackgroundIndices = new ArrayList();

    public static AffirmationsFragment newInstance() {
        return new AffirmationsFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.affirmations_fragment;
    }

    @Override
    protected void inject() {
        ((BaseActivity)getActivity()).getActivityComponent()
                .inject(this);
    }

    /**
     * Each lookup runs only while its field is still null, so a repeated call keeps the views
     * found first.
     */
    @Override
    protected void setupViews(View view) {
        if(view != null) {
            if(affirmationsLayout == null) {
                affirmationsLayout = view.findViewById(R.id.clAffirmations);
            }

            if(todaysLabel == null) {
                todaysLabel = view.findViewById(R.id.tvTodays);
            }

            if(affirmationText == null) {
                affirmationText = view.findViewById(R.id.tvAffirmations);
            }

            if(shareLayout == null) {
                shareLayout = view.findViewById(R.id.clAffirmationsShare);
            }

            if(todaysShareLabel == null) {
                todaysShareLabel = view.findViewById(R.id.tvTodaysShare);
            }

            if(shareAffirmationText == null) {
                shareAffirmationText = view.findViewById(R.id.tvAffirmationsShare);
            }

            if(shareBackground == null) {
                shareBackground = view.findViewById(R.id.ivShareBgr);
            }

            if(mainBackground == null) {
                mainBackground = view.findViewById(R.id.ivShareBgrMain);
            }

            if(instaShareButton == null) {
                instaShareButton = view.findViewById(R.id.btShareInstaAffirm);
            }

            if(otherShareButton == null) {
                otherShareButton = view.findViewById(R.id.btShareOtherAffirm);
            }

            if(nextButton == null) {
                nextButton = view.findViewById(R.id.btDevNextAffirm);
            }
        }
    }

    @Override
    protected void bindData() {

    }

    /**
     * The page shows today's affirmation whenever it comes into view, so a new day brings the next
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMainView();
    }

    /**
     * refreshAffirmation runs before setLastAffirmCheckNow because its isNewDay test compares the
     * clock with the stored stamp; stamping first would make every day look already checked and no
     * new pick would be made.
     */
    public void showMainView() {
        AnalyticsManager.getInstance().getRouter().sendEvent("affirmations_main_view");
        shareLayout.setVisibility(View.VISIBLE);
        refreshAffirmation(false);
        showAnimatedAffirmation();
        AppSettings.setLastAffirmCheckNow();

        instaShareButton.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        instaShareButton.setClipToOutline(true);

        otherShareButton.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        otherShareButton.setClipToOutline(true);

        // The listeners are set again on every resume, each replacing the earlier one.
        instaShareButton.setOnClickListener(view -> {
            onInstaShareClick(view);
        });

        otherShareButton.setOnClickListener(view -> {
            onOtherShareClick(view);
        });

        nextButton.setOnClickListener(view -> {
            onNextClick(view);
        });

        // The next button only shows when NavamsaApplication.isInitialized() is true.
        nextButton.setVisibility(NavamsaApplication.isInitialized() ? View.VISIBLE : View.GONE);
    }

    private void onNextClick(View view) {
        refreshAffirmation(true);
        showAnimatedAffirmation();
    }

    /**
     * With shufle false on the same day, a fragment whose usedTextIndices already has entries
     * keeps what it shows; a fresh fragment has empty lists, skips the return, and the loaders
     * restore the last stored indices, so it shows the same text and background as earlier that
     * day.
     */
    private void refreshAffirmation(boolean shufle) {
        if(!usedTextIndices.isEmpty() && !isNewDay() && !shufle) {
            return;
        }

        int backgroundIndex = 0;
        int textIndex = 0;


        // Both isNewDay calls see the same stored stamp, since showMainView only updates it after
        // this method returns.
        if(isNewDay() || shufle) {
            backgroundIndex = pickBackgroundIndex();
            textIndex = pickTextIndex();
        } else {
            backgroundIndex = loadLastBackgroundIndex();
            textIndex = loadLastTextIndex();
        }

        // Arrays are looked up by name; the highlight array is read with the same textIndex, so it
        // must stay aligned with the text array, while the colour array is read with
        // backgroundIndex.
        String affirmations[] = getResources().getStringArray(getResources().getIdentifier("affirmation_strings", "array", getActivity().getPackageName()));
        String affirmText = affirmations[textIndex];
        // The drawable is named from the index, so index 7 loads affirm_bgr_7.
        int resId = this.getResources().getIdentifier("affirm_bgr_" + backgroundIndex, "drawable", getActivity().getPackageName());
        mainBackground.setImageResource(resId);
        Bitmap bitmapSource = BitmapFactory.decodeResource(getResources(), resId);
        // The share copy is scaled to 1080 pixels wide keeping the aspect ratio: a 2160x3840
        // bitmap gives ratio 2.0 and a 1080x1920 result, while the main view shows the resource
        // unscaled.
        float ratio = bitmapSource.getWidth() / 1080f;
        int width = 1080;
        int height = (int) (bitmapSource.getHeight() / ratio);
        Bitmap scaledBitmapSource = Bitmap.createScaledBitmap(bitmapSource, width, height, false);
        shareBackground.setImageBitmap(scaledBitmapSource);

        String textColors[] = getResources().getStringArray(getResources().getIdentifier("affirmation_text_colors", "array", getActivity().getPackageName()));
        String color = textColors[backgroundIndex];
        // The on-screen text keeps one fixed colour; only the share text and the highlighted
        // phrase take the colour listed for the background.
        affirmationText.setTextColor(0xff35465b);
        shareAffirmationText.setTextColor(Color.parseColor(color));

        String highlights[] = getResources().getStringArray(getResources().getIdentifier("affirmation_highlighted_strings", "array", getActivity().getPackageName()));
        String highlightedText = highlights[textIndex];

        Spannable spannableAffirmation = new SpannableString(affirmText);
        int start = affirmText.indexOf(highlightedText);
        int end = start + highlightedText.length();

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
        spannableAffirmation.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        affirmationText.setText(spannableAffirmation, TextView.BufferType.SPANNABLE);
        // The same Spannable goes to both views, so they show the same span.
        shareAffirmationText.setText(spannableAffirmation, TextView.BufferType.SPANNABLE);
    }

    /**
     * Reads the stored JSON array, copies it into usedBackgroundIndices only when that list is
     * empty so entries are not duplicated, and returns the stored last element, or 0 when the
     * array is empty or does not parse.
     */
    private int loadLastBackgroundIndex() {
        int lastBgr = 0;

        try {
            JSONArray usedBgrIndexes = new JSONArray(AppSettings.getUsedAffirmBgrIndexes());
            if (usedBackgroundIndices.isEmpty()) {
                for (int i = 0; i < usedBgrIndexes.length(); i++) {
                    usedBackgroundIndices.add((Integer) usedBgrIndexes.get(i));
                }
            }

            if(usedBgrIndexes.length() > 0) {
                lastBgr = (int) usedBgrIndexes.get(usedBgrIndexes.length() - 1);
            }
        } catch (JSONException e) {

        }

        return lastBgr;
    }

    /**
     * Same steps as loadLastBackgroundIndex for the text list and its stored array.
     */
    private int loadLastTextIndex() {
        int lastText = 0;

        try {
            JSONArray usedTextIndexes = new JSONArray(AppSettings.getUsedAffirmTextIndexes());
            if (usedTextIndices.isEmpty()) {
                for (int i = 0; i < usedTextIndexes.length(); i++) {
                    usedTextIndices.add((Integer) usedTextIndexes.get(i));
                }
            }

            if(usedTextIndexes.length() > 0) {
                lastText = (int) usedTextIndexes.get(usedTextIndexes.length() - 1);
            }
        } catch (JSONException e) {

        }

        return lastText;
    }

    /**
     * Compares year, month and day of month in the device's default time zone, so a last check at
     * 23:50 and a call at 00:05 the next day count as a new day.
     */
    private boolean isNewDay() {
        Calendar affirmChecked = Calendar.getInstance();
        long affirmTime = AppSettings.getLastAffirmCheck();
        affirmChecked.setTimeInMillis(affirmTime);

        Calendar needCheck = Calendar.getInstance();

        return !(
                needCheck.get(Calendar.YEAR) == affirmChecked.get(Calendar.YEAR) &&
                needCheck.get(Calendar.MONTH) == affirmChecked.get(Calendar.MONTH) &&
                needCheck.get(Calendar.DAY_OF_MONTH) == affirmChecked.get(Calendar.DAY_OF_MONTH)
        );
    }

    // Picks a random background not used yet in the current cycle and not equal to the last one
    private int pickBackgroundIndex() {
        // nextInt(range) yields 0 to 34, so indices stay below max and a cycle ends once max
        // distinct backgrounds are used.
        int min = 0;
        int max = 35;
        int range = max - min;
        int randomIndex = (new Random().nextInt(range)) + min;

        int lastBgr = -1;

        try {
            if (usedBackgroundIndices.isEmpty()) {
                JSONArray usedBgrIndexes = new JSONArray(AppSettings.getUsedAffirmBgrIndexes());
                for (int i = 0; i < usedBgrIndexes.length(); i++) {
                    usedBackgroundIndices.add((Integer) usedBgrIndexes.get(i));
                }
            }

            // The last index is read before any reset below, so the first pick of a new cycle
            // still differs from the one just shown.
            if(!usedBackgroundIndices.isEmpty()) {
                lastBgr = (int)usedBackgroundIndices.get(usedBackgroundIndices.size() - 1);
            }

            // When all 35 are used, the list and its stored copy are emptied and the cycle starts
            // over; for example with 34 used, only the one unused index can pass the loop.
            if (usedBackgroundIndices.size() == max) {
                usedBackgroundIndices.clear();
                AppSettings.setUsedAffirmBgrIndexes(new JSONArray(usedBackgroundIndices).toString());
            }

            // Redraws until the index is unused in this cycle and differs from the last one; after
            // a reset only the last one is excluded.
            while (
                    AppUtils.containsIndex(randomIndex, usedBackgroundIndices) ||
                    lastBgr == randomIndex
            ) {
                randomIndex = (new Random().nextInt(range)) + min;
            }
        } catch (JSONException e) {
            // A parse failure returns 0 without recording it in the used list.
            return 0;
        }

        // The whole list is written back after each pick, so the stored JSON always matches the
        // field.
        usedBackgroundIndices.add(randomIndex);
        AppSettings.setUsedAffirmBgrIndexes(new JSONArray(usedBackgroundIndices).toString());

        return randomIndex;
    }

    // Picks a random text not used yet in the current cycle and not equal to the last one
    private int pickTextIndex() {
        // Same scheme as the background picker over 40 text indices, 0 to 39.
        int min = 0;
        int max = 40;
        int range = max - min;
        int randomIndex = (new Random().nextInt(range)) + min;

        int lastText = -1;

        try {
            if (usedTextIndices.isEmpty()) {
                JSONArray usedTextIndexes = new JSONArray(AppSettings.getUsedAffirmTextIndexes());
                for (int i = 0; i < usedTextIndexes.length(); i++) {
                    usedTextIndices.add((Integer) usedTextIndexes.get(i));
                }
            }

            if(!usedTextIndices.isEmpty()) {
                lastText = (int)usedTextIndices.get(usedTextIndices.size() - 1);
            }

            // As with backgrounds, lastText is read before the reset so a new cycle does not open
            // with the text just shown.
            if (usedTextIndices.size() == max) {
                usedTextIndices.clear();
                AppSettings.setUsedAffirmTextIndexes(new JSONArray(usedTextIndices).toString());
            }

            while (
                    AppUtils.containsIndex(randomIndex, usedTextIndices) ||
                    lastText == randomIndex
            ) {
                randomIndex = (new Random().nextInt(range)) + min;
            }
        } catch (JSONException e) {
            return 0;
        }

        usedTextIndices.add(randomIndex);
        AppSettings.setUsedAffirmTextIndexes(new JSONArray(usedTextIndices).toString());

        return randomIndex;
    }

    /**
     * Both labels are set to today's text first, so the screen and the share image show it even
     * when the animation is skipped.
     */
    private void showAnimatedAffirmation() {
        todaysLabel.setText(R.string.todays_affirmation);
        todaysShareLabel.setText(R.string.todays_affirmation);

        // The fade sequence only runs while AppSettings reports it has not run, and the flag is
        // set right after it starts rather than when it ends.
        if(!AppSettings.isAffirmationTodayAnimated()) {
            Animation aniFadeInText = new AlphaAnimation(0.0f, 1.0f);
            aniFadeInText.setDuration(1000);
            aniFadeInText.setStartOffset(200);

            Animation aniFadeInNext = new AlphaAnimation(0.0f, 1.0f);
            aniFadeInNext.setDuration(1000);
            aniFadeInNext.setStartOffset(200);

            Animation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
            aniFadeOut.setDuration(600);
            aniFadeOut.setStartOffset(2000);

            Animation aniFadeInNextAffirm = new AlphaAnimation(0.0f, 1.0f);
            aniFadeInNextAffirm.setDuration(600);
            aniFadeInNextAffirm.setStartOffset(200);

            Animation aniFadeOutNextAffirm = new AlphaAnimation(1.0f, 0.0f);
            aniFadeOutNextAffirm.setDuration(600);
            aniFadeOutNextAffirm.setStartOffset(5000);

            Animation aniFadeInActual = new AlphaAnimation(0.0f, 1.0f);
            aniFadeInActual.setDuration(600);
            aniFadeInActual.setStartOffset(200);

            // Each listener starts the next step when its animation ends: the label fades in by
            // about 1.2 s, fades out by about 3.8 s, switches to the tomorrow message and fades in
            // by about 4.6 s, fades out by about 10.2 s, then switches back and fades in by about
            // 11 s.
            aniFadeInText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    todaysLabel.startAnimation(aniFadeOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    todaysLabel.setText(R.string.next_affirmation_tomorrow);
                    todaysLabel.startAnimation(aniFadeInNextAffirm);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            aniFadeInNextAffirm.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    todaysLabel.startAnimation(aniFadeOutNextAffirm);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            aniFadeOutNextAffirm.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    todaysLabel.setText(R.string.todays_affirmation);
                    todaysLabel.startAnimation(aniFadeInActual);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            todaysLabel.startAnimation(aniFadeInText);
            // The affirmation text fades in once, alongside the label's first step.
            affirmationText.startAnimation(aniFadeInNext);

            AppSettings.setAffirmationTodayAnimated(true);
        }
    }

    private void onInstaShareClick(View view) {
        AnalyticsManager.getInstance().getRouter().sendEvent("affirmations_sharing_instagram");
        // new Handler() posts to the looper of the calling thread, here the main thread of the
        // click, half a second later.
        new Handler().postDelayed(this::shareToInstagram, 500);
    }

    private void shareToInstagram() {
        // The fragment may be detached during the delay, so the capture only runs while an
        // activity is attached.
        if(getActivity() != null) {
            // The capture takes shareLayout, which showMainView made visible and
            // refreshAffirmation filled with the scaled background and the coloured text.
            Bitmap bitmap = AppUtils.captureViewBitmap(getActivity(), shareLayout, true);
            AppUtils.shareImageToInstagram(getActivity(), bitmap);
        }
    }

    private void onOtherShareClick(View view) {
        AnalyticsManager.getInstance().getRouter().sendEvent("affirmations_sharing_general");
        // Same delay and capture as the Instagram path, but hands the bitmap to the general share.
        new Handler().postDelayed(this::shareGeneralImage, 500);
    }

    private void shareGeneralImage() {
        if(getActivity() != null) {
            Bitmap bitmap = AppUtils.captureViewBitmap(getActivity(), shareLayout, true);
            AppUtils.shareImage(getActivity(), bitmap);
        }
    }

    @Override
    public void updateSubscription() {

    }
}
