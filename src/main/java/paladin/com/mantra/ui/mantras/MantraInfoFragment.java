/*
 * Shows one mantra on three swipeable tabs: description, text and translation. Each tab is a
 * MantraContentFragment that loads an HTML asset named from the mantra file name plus a suffix.
 * The page adapter stores each child it creates as a ViewPager tag keyed by a string resource id,
 * so updateAdapter and setPlayerVisibility can reach the text and translation pages later. The
 * selected tab index is kept in a navigation manager, which MantraInfoInjector must assign before
 * bindData runs. Each content page reads its HTML on a background task and picks a flipper page
 * from the stored subscription id and its file name.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.customviews.ViewPagerCustomDuration;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import logging.Logger;

/**
 * Holds the mantra name, the base file name used for all three asset names, and the player
 * visibility flag passed down to every content page.
 */
public class MantraInfoFragment extends BaseFragment implements IMantrasNeedToUpdateFragment {
    private String mantraName;
    private String mantraFileName;
    /**
     * A value of 0 hides the mantras image in each content page; any other value shows it.
     */
    private int playerVisibility;

    private final static String KEY_MANTRA_NAME = "KEY_MANTRA_NAME";
    private final static String KEY_MANTRA_FILE_NAME = "KEY_MANTRA_FILE_NAME";
    private final static String KEY_PLAYER_VISIBILITY = "KEY_PLAYER_VISIBILITY";

    protected ViewPagerCustomDuration viewPager;
    protected TabLayout tabLayout;
    protected MantrasNavigationManager navigationManager;

    /**
     * Values travel in the argument Bundle rather than directly in fields, so they are read back
     * in onAttach and survive the system recreating the fragment.
     */
    public static MantraInfoFragment newInstance(String mantraName, String mantraFileName, int playerVisibility) {
        MantraInfoFragment fragment = new MantraInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MANTRA_NAME, mantraName);
        bundle.putString(KEY_MANTRA_FILE_NAME, mantraFileName);
        bundle.putInt(KEY_PLAYER_VISIBILITY, playerVisibility);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Views are looked up on every call, so a recreated view is bound again.
     */
    @Override
    protected void setupViews(View rootView) {
        if (rootView != null) {
            viewPager = rootView.findViewById(R.id.container);

            tabLayout = rootView.findViewById(R.id.tabMantraInfo);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mantra_info;
    }

    @Override
    protected void bindData() {
        // On each page change the index is saved in navigationManager and an analytics event
        // naming the page is sent with the mantra name; a position outside 0 to 2 keeps the
        // description event name.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                navigationManager.setSelectedIndex(position);
                final Bundle bundle = new Bundle();
                String analyticsEvent = "mantra_description_view";
                switch (position) {
                    case 0:
                        analyticsEvent = "mantra_description_view";
                        break;
                    case 1:
                        analyticsEvent = "mantra_text_view";
                        break;
                    case 2:
                        analyticsEvent = "mantra_translation_view";
                        break;
                }
                bundle.putString("mantra_name", getMantraName(MantraInfoFragment.this));
                AnalyticsManager.getInstance().getRouter().sendEvent(analyticsEvent, bundle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setScrollDurationFactor(2);

        final MantraInfoPagerAdapter sectionsPagerAdapter = new MantraInfoPagerAdapter(getChildFragmentManager());
        // With three pages, a limit of 2 keeps every page alive from any position, so getItem runs
        // for all three and the text and translation tags get set even while the description page
        // is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Creates one tab per adapter page, titled from getPageTitle, so the loop below finds
        // exactly three tabs.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets an inflated custom view with a left, center or right background selector
        // by position, and the title is copied from the tab text.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout tabLinearLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mantra_info_tab_layout, tabLayout, false);
            switch (i) {
                case 0:
                    tabLinearLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.mantra_info_left_tab_item_selector));
                    break;
                case 1:
                    tabLinearLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.mantra_info_center_tab_item_selector));
                    break;
                case 2:
                    tabLinearLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.mantra_info_right_tab_item_selector));
                    break;
            }
            final TextView title = tabLinearLayout.findViewById(R.id.tab_title);
            title.setText(tab.getText());
            tab.setCustomView(tabLinearLayout);
            if (i == 0) {
                tab.select();
            }
        }

        // Runs after the loop, so the index saved in navigationManager replaces the tab 0
        // selection made there; a null navigationManager fails here.
        viewPager.setCurrentItem(navigationManager.getSelectedIndex());
        mainActivity.showMantrasInfo(mantraName);
    }

    /**
     * Static accessors let the page listener and the pager adapter read this fragment's fields.
     */
    static String getMantraName(MantraInfoFragment fragment) {
        return fragment.mantraName;
    }

    static String getMantraFileName(MantraInfoFragment fragment) {
        return fragment.mantraFileName;
    }

    static int getPlayerVisibility(MantraInfoFragment fragment) {
        return fragment.playerVisibility;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be built by newInstance; getArguments returns null otherwise, and
        // these reads throw.
        mantraName = getArguments().getString(KEY_MANTRA_NAME);
        mantraFileName = getArguments().getString(KEY_MANTRA_FILE_NAME);
        playerVisibility = getArguments().getInt(KEY_PLAYER_VISIBILITY);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity())
                .getActivityComponent()
                .inject(this);
    }

    /**
     * Refreshes only the text and translation pages, found through ViewPager tags, and skips any
     * page not yet created. The description page needs no refresh because its file name ends in
     * "_info", which always selects the first flipper page.
     */
    @Override
    public void updateAdapter() {
        if (viewPager != null) {
            BuySubscriptionInterface mantraContentFragmentText = (BuySubscriptionInterface) viewPager.getTag(R.string.mantra_text);
            if (mantraContentFragmentText != null) {
                mantraContentFragmentText.updateSubscription();
            }
            BuySubscriptionInterface mantraContentFragmentTranslate = (BuySubscriptionInterface) viewPager.getTag(R.string.mantra_translate);
            if (mantraContentFragmentTranslate != null) {
                mantraContentFragmentTranslate.updateSubscription();
            }
        }
    }

    /**
     * Stores the value so pages created later receive it, and pushes it to the text and
     * translation pages that already exist; the description page keeps the value it was created
     * with.
     */
    public void setPlayerVisibility(int value) {
        playerVisibility = value;
        if (viewPager != null) {
            MantraContentFragment mantraContentFragmentText = (MantraContentFragment) viewPager.getTag(R.string.mantra_text);
            if (mantraContentFragmentText != null) {
                mantraContentFragmentText.setPlayerVisibility(value);
            }

            MantraContentFragment mantraContentFragmentTranslate = (MantraContentFragment) viewPager.getTag(R.string.mantra_translate);
            if (mantraContentFragmentTranslate != null) {
                mantraContentFragmentTranslate.setPlayerVisibility(value);
            }
        }
    }

    /**
     * A single tab page. Its ViewFlipper shows child 0 for readable content and child 1 for locked
     * text or translation, while a WebView shows the loaded HTML.
     */
    public static class MantraContentFragment extends BaseFragment implements BuySubscriptionInterface {
        private static final String ARG_FILE_NAME = "paladin.com.mantra.arg.key.file.name";
        private static final String KEY_PLAYER_VISIBILITY = "KEY_PLAYER_VISIBILITY";
        protected ViewFlipper viewFlipper;
        protected WebView webView;
        protected ImageView sanskritImage;
        protected TextViewWithFont omNamahShivayaText;
        protected ImageView mantrasImage;
        protected TextViewWithFont descriptionText;
        private String fileName;
        private int playerVisibility;

        /**
         * Kept so that onDestroy can cancel a load that is still running.
         */
        private LoadMantraTask loadTask = null;

        public static MantraContentFragment newInstance(String file_name, int playerVisibility) {
            MantraContentFragment fragment = new MantraContentFragment();
            Bundle args = new Bundle();
            args.putString(ARG_FILE_NAME, file_name);
            args.putInt(KEY_PLAYER_VISIBILITY, playerVisibility);
            fragment.setArguments(args);
            return fragment;
        }

        private void updatePlayerVisibility() {
            if (playerVisibility == 0) {
                mantrasImage.setVisibility(View.GONE);
            } else {
                mantrasImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void setupViews(View rootView) {
            if (rootView != null) {
                viewFlipper = rootView.findViewById(R.id.viewFlipper);

                webView = rootView.findViewById(R.id.webView);

                sanskritImage = rootView.findViewById(R.id.imageSanskrit);

                omNamahShivayaText = rootView.findViewById(R.id.textOmNamahShivaya);

                mantrasImage = rootView.findViewById(R.id.imageMantras);

                descriptionText = rootView.findViewById(R.id.textDescription);

            }
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.fragment_mantra_info;
        }

        @Override
        protected void bindData() {
            updateSubscription();
            // Applies the visibility read in onAttach to the freshly bound image.
            updatePlayerVisibility();
            // The layout's description text must contain the gold phrase. Everything from its
            // first occurrence to the end of the text is colored yellow, and a missing phrase
            // would give indexOf -1, which setSpan rejects.
            final String descriptionTextString = descriptionText.getText().toString();
            SpannableString spannableString = new SpannableString(descriptionTextString);
            int startIndexOfBoldSubstring = descriptionTextString.indexOf(getString(R.string.mantras_info_buy_description_gold));
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FFCD00")),
                    startIndexOfBoldSubstring,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionText.setText(spannableString);

            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Consuming the long click and disabling it keeps the WebView from starting text
            // selection.
            webView.setOnLongClickListener(v -> true);
            webView.setLongClickable(false);
            loadTask = new LoadMantraTask();
            // For a file name such as "om_text", the path is getInfoPath() +
            // "mantras/om_text.html". The thread pool executor lets the three pages load in
            // parallel instead of queuing on AsyncTask's default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NavamsaApplication.getInfoPath() + "mantras/" + fileName + ".html");
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            fileName = getArguments().getString(ARG_FILE_NAME);
            playerVisibility = getArguments().getInt(KEY_PLAYER_VISIBILITY);
        }

        @Override
        public void onDestroy() {
            // Only a running task is cancelled; cancel(true) interrupts it and stops onPostExecute
            // from running, so the result is never shown on a destroyed page.
            if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
            super.onDestroy();
        }

        @Override
        protected void inject() {
            ((BaseActivity) getActivity())
                    .getActivityComponent()
                    .inject(this);
        }

        /**
         * Called by the parent fragment to update the image on a page that is already shown.
         */
        public void setPlayerVisibility(int value) {
            playerVisibility = value;
            updatePlayerVisibility();
        }

        // Subscribers and free content show the first flipper page; locked text and translation show the second.
        @Override
        public void updateSubscription() {
            if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month22.11") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_gold") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1month1.99") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1year2023_10") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_year_new") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1year19.99") ||
                    TextUtils.equals(AppSettings.getGoldYearSkuId(), "gold1year22.11") ||
                    fileName.contains("ganesha_sharanam_") ||
                    fileName.contains("aditya_hridaya_") ||
                    fileName.contains("atmashatkam_") ||
                    fileName.contains("shri_ma_") ||
                    fileName.contains("chandra_namaskar_") ||
                    fileName.contains("_info")
            ) {
                viewFlipper.setDisplayedChild(0);
            } else {
                if (fileName.contains("_text")) {
                    viewFlipper.setDisplayedChild(1);
                } else if (fileName.contains("_translate")) {
                    viewFlipper.setDisplayedChild(1);
                }
            }
        }

        private class LoadMantraTask extends AsyncTask<String, Void, String> {
            /**
             * Called from onPostExecute on the main thread. It wraps the text through AppUtils
             * before loading it into the WebView, and does nothing if the WebView is gone.
             */
            protected void showMantraHtml(String result) {
                super.onPostExecute(result);
                if (webView != null) {
                    String data = AppUtils.wrapInHtml(getActivity(), result);
                    webView.loadDataWithBaseURL(getString(R.string.empty), data, "text/html", "utf-8", getString(R.string.empty));
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Reads the whole asset line by line. readLine drops line terminators, so lines
                // are joined without newlines, and on an IOException the error is logged while
                // whatever was read, possibly empty, is still returned.
                StringBuilder html = new StringBuilder();
                BufferedReader bR = null;
                try {
                    final String filePath = params[0];
                    bR = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(filePath), "UTF-8"));

                    String line;
                    while ((line = bR.readLine()) != null) {
                        html.append(line);
                    }

                } catch (IOException e) {
                    Logger.log(getClass().getSimpleName(), e.getMessage());
                } finally {
                    // The reader is closed in finally, so the asset stream is released whether or
                    // not reading failed.
                    if (bR != null) {
                        try {
                            bR.close();
                        } catch (IOException e) {
                            Logger.log(getClass().getSimpleName(), e.getMessage());
                        }
                    }
                }

                String text = html.toString();
                text = AppUtils.normalizeText(text);
                return text;
            }

            @Override
            protected void onPostExecute(String result) {
                showMantraHtml(result);
            }
        }
    }

    /**
     * Creates the three content pages. Each gets the mantra file name plus "_info", "_text" or
     * "_translate" and is stored as a ViewPager tag under the string id that also titles its tab;
     * any other position falls back to the description page.
     */
    private class MantraInfoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        MantraInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MantraContentFragment mantraContentFragment;
            switch (position) {
                case 0:
                    // For the file name "om", this page loads "om_info".
                    mantraContentFragment = MantraContentFragment.newInstance(getMantraFileName(MantraInfoFragment.this) + "_info", getPlayerVisibility(MantraInfoFragment.this));
                    viewPager.setTag(R.string.mantra_description, mantraContentFragment);
                    return mantraContentFragment;
                case 1:
                    mantraContentFragment = MantraContentFragment.newInstance(getMantraFileName(MantraInfoFragment.this) + "_text", getPlayerVisibility(MantraInfoFragment.this));
                    viewPager.setTag(R.string.mantra_text, mantraContentFragment);
                    return mantraContentFragment;
                case 2:
                    mantraContentFragment = MantraContentFragment.newInstance(getMantraFileName(MantraInfoFragment.this) + "_translate", getPlayerVisibility(MantraInfoFragment.this));
                    viewPager.setTag(R.string.mantra_translate, mantraContentFragment);
                    return mantraContentFragment;
                default:
                    mantraContentFragment = MantraContentFragment.newInstance(getMantraFileName(MantraInfoFragment.this) + "_info", getPlayerVisibility(MantraInfoFragment.this));
                    viewPager.setTag(R.string.mantra_description, mantraContentFragment);
                    return mantraContentFragment;
            }
        }

        @Override
        public int getCount() {
            // Three pages match the three cases in getItem, getPageTitle and the tab backgrounds
            // in bindData.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.mantra_description);
                case 1:
                    return getString(R.string.mantra_text);
                case 2:
                    return getString(R.string.mantra_translate);
            }
            return getString(R.string.mantra_description);
        }
    }
}
