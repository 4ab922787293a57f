/*
 * Shows the ekadashi that falls on a given date as two swipeable tabs, a short page and a full
 * page, each rendered from an HTML asset in a WebView. newInstance looks up the ekadashi for the
 * date and stores its display name and asset key as arguments, which onAttach copies into fields.
 * bindData builds a ViewPager whose adapter creates one DateTextFragment per tab from that key,
 * and it reports page views to analytics. With an empty name, bindData only sets the toolbar. Each
 * DateTextFragment loads its own asset with an AsyncTask, reading on a pool thread and filling its
 * WebView on the main thread.
 */
package app.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.data.SeriesTables;
import app.moon.AppUtils;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.customviews.ViewPagerCustomDuration;

import logging.Logger;

public class DateInfoFragment extends BaseFragment {


    protected TabLayout tabLayout;
    protected ViewPagerCustomDuration pager;

    /**
     * Static, so every DateInfoFragment shares one instance, and each newInstance call replaces
     * it.
     */
    static SeriesTables seriesTables;

    String dateName;
    String fileName;

    long dateMillis;

    /**
     * Index of the last selected page; its initial value ViewPager.SCROLL_STATE_IDLE equals 0, so
     * the first page opens by default.
     */
    private int selectedTab = ViewPager.SCROLL_STATE_IDLE;

    /**
     * With a null calDate no lookup is done: the name and key stay empty and the timestamp is 0,
     * which makes bindData skip the tabs. Otherwise the index from AppUtils.getEkadashiIndex picks
     * both the name from vc.ekadashiNames and the key from vc.ekadashiKeys, so those two must stay
     * aligned by position.
     */
    public static DateInfoFragment newInstance(Context context, Calendar calDate) {
        int ekN = 0;
        String ekadashiName = "";
        String ekadashiFileName = "";

        // Assigned before the null check, so even a call without a date replaces the shared
        // instance.
        seriesTables = new SeriesTables(context);

        if (calDate != null) {

            VedicCalendar vc = new VedicCalendar(context);
            vc.init();

            ekN = AppUtils.getEkadashiIndex(context, vc, calDate, seriesTables);

            ekadashiName = (String) vc.ekadashiNames.get(ekN);
            ekadashiFileName = vc.ekadashiKeys[ekN];
        }


        DateInfoFragment f = new DateInfoFragment();
        Bundle args = new Bundle();

            args.putString("KEY_DATE_NAME", ekadashiName);
            args.putString("KEY_DATE_FILE_NAME", ekadashiFileName);

            if (calDate != null)
                args.putLong("KEY_DATE_MILLIS", calDate.getTimeInMillis());
            else
                args.putLong("KEY_DATE_MILLIS", 0);


        f.setArguments(args);

        return f;

    }

    @Override
    protected void setupViews(View v) {

        if (v != null) {
            pager = v.findViewById(R.id.container);

            tabLayout = v.findViewById(R.id.tabDateInfo);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_date_info;
    }

    @Override
    protected void bindData() {

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(dateMillis);

        // An empty dateName, which newInstance stores for a null date, skips the analytics event,
        // the pager and the tabs, and the toolbar gets false as its last argument.
        if(!dateName.equals("")) {
            Bundle b = new Bundle();

            b.putString("ekadashi_name", dateName);

            AnalyticsManager.getInstance().getRouter().sendEvent("calendar_ekadashi_description_view", b);

            // Each page change records the new index and sends an analytics event with the
            // ekadashi name: page 1 sends the history event, and any other index sends the
            // description event.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                    setCurrentTab(i);

                    Bundle b = new Bundle();

                    b.putString("ekadashi_name", dateName);
                    String screen = i == 1 ? "calendar_ekadashi_history_view" : "calendar_ekadashi_description_view";

                    AnalyticsManager.getInstance().getRouter().sendEvent(screen, b);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }
            });

            pager.setScrollDurationFactor(2d);

            DateInfoPagerAdapter adapterViewPager = new DateInfoPagerAdapter(getChildFragmentManager());

            // A limit of 2 covers both pages, so neither page is detached, and neither reloads its
            // asset when the user swipes between them.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(adapterViewPager);

            // setupWithViewPager creates the tabs from the adapter's page titles. The loop then
            // replaces each tab's view with the custom layout, copies the title into it, and gives
            // tab 0 the left background selector and tab 1 the right one.
            tabLayout.setupWithViewPager(pager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);


                RelativeLayout tabItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mantra_info_tab_layout, tabLayout, false);

                switch (i) {

                    case 0:

                        tabItem.setBackground(getActivity().getResources().getDrawable(R.drawable.mantra_info_left_tab_item_selector));

                        break;

                    case 1:

                        tabItem.setBackground(getActivity().getResources().getDrawable(R.drawable.mantra_info_right_tab_item_selector));

                        break;
                }

                TextView tabTextView = tabItem.findViewById(R.id.tab_title);
                tabTextView.setText(tab.getText());
                tab.setCustomView(tabItem);

                // Tab 0 is selected first. setCurrentItem below then moves to selectedTab, which
                // differs only if a page change was recorded earlier on this instance.
                if (i == 0)
                    tab.select();
            }

            pager.setCurrentItem(selectedTab);

            mainActivity.setDateInfoToolbar(calendar, dateName, true);
        }
        else
            mainActivity.setDateInfoToolbar(calendar, dateName, false);

    }

    private void setCurrentTab(int n) {

        selectedTab = n;

    }

    /**
     * One tab page: it resolves the key from newInstance to an asset under the "ekadashi/" folder
     * of the info path and shows that asset in its WebView.
     */
    public static class DateTextFragment extends BaseFragment  {

        private String fileName;
        protected WebView webView;
        protected ViewFlipper flipper;

        private LoadTextTask loadTask = null;

        public static DateTextFragment newInstance(String fileName) {
            DateTextFragment f = new DateTextFragment();
            Bundle args = new Bundle();
            args.putString("paladin.com.mantra.arg.key.date.file.name", fileName);

            f.setArguments(args);

            return f;

        }

        @Override
        protected void setupViews(View v) {

            if (v != null) {
                flipper = v.findViewById(R.id.viewFlipper);

                webView = v.findViewById(R.id.webView);
            }
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.fragment_date_info;
        }

        @Override
        protected void bindData() {

            // An empty key starts no task and leaves the WebView without content.
            if(!fileName.equals("")) {

                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                webView.setLongClickable(false);

                loadTask = new LoadTextTask();
                // Example: the key "k_short" loads the info path followed by
                // "ekadashi/k_short.html".
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NavamsaApplication.getInfoPath() + "ekadashi/" + fileName + ".html");
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            fileName = getArguments().getString("paladin.com.mantra.arg.key.date.file.name");
        }

        @Override
        public void onDestroy() {
            // Only a RUNNING task is cancelled; a cancelled AsyncTask skips onPostExecute, so no
            // result reaches this fragment's WebView after destruction.
            if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                loadTask.cancel(true);
            }
            super.onDestroy();
        }

        @Override
        protected void inject() {
            ((BaseActivity)getActivity()).getActivityComponent().inject(this);
        }

        private class LoadTextTask extends AsyncTask<String, Integer, String> {

            /**
             * Follows the same rules as DateAboutFragment's loader: only the first path is used,
             * lines are joined without separators, and after an IOException the partial or empty
             * text is still processed and returned.
             */
            protected String loadHtml(String... fileName)
            {
                StringBuilder total = new StringBuilder();

                String line;
                InputStream is = null;
                BufferedReader reader = null;

                try {

                    is = getActivity().getAssets().open(fileName[0]);

                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        total.append(line);
                    }
                } catch (IOException e) {
                    Logger.error(getClass().getSimpleName(), e.getMessage());
                } finally {
                    // Close the BufferedReader
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Logger.error(getClass().getSimpleName(), e.getMessage());
                        }
                    }
                }

                line = total.toString();

                return AppUtils.processAssetHtml(line);

            }

            protected void onHtmlLoaded(String results) {
                super.onPostExecute(results);

                // Skips loading when setupViews received no view and so never bound webView.
                if(webView != null) {
                    results = AppUtils.formatHtml(getActivity(), results);

                    webView.loadDataWithBaseURL(getString(R.string.empty), results, "text/html", "utf-8", getString(R.string.empty));
                }
            }

            @Override
            protected String doInBackground(String... params) {
                return loadHtml(params);
            }

            @Override
            protected void onPostExecute(String s) {
                onHtmlLoaded(s);
            }
        }

    }


    /**
     * Inner class so it can read the outer fileName and pager; getCount fixes the page count at
     * two.
     */
    private class DateInfoPagerAdapter extends FragmentPagerAdapter {
        DateInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            DateTextFragment fragment;

            // Page 0 uses the key with "_short" appended and page 1 uses the bare key, so for the
            // key "k" they load k_short.html and k.html. Each new fragment is also stored as a
            // pager tag under the string resource id of its title. FragmentPagerAdapter calls
            // getItem only when no fragment exists yet for a position, so these tags change only
            // when a page is created. The default branch repeats page 0.
            switch (position) {

                case 0:
                    fragment = DateTextFragment.newInstance(fileName + "_short");

                    pager.setTag(R.string.date_description, fragment);

                    return fragment;
                case 1:
                    fragment = DateTextFragment.newInstance(fileName);

                    pager.setTag(R.string.date_history, fragment);

                    return fragment;

                default:

                    fragment = DateTextFragment.newInstance(fileName + "_short");

                    pager.setTag(R.string.date_description, fragment);

                    return fragment;
            }

        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles match getItem's pages, and setupWithViewPager uses them as the tab
            // labels that bindData copies into the custom tab views.
            switch (position) {

                case 0:
                    return getString(R.string.date_description);
                case 1:
                    return getString(R.string.date_history);

                default:
                    return getString(R.string.date_description);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Keys match those written by newInstance; getArguments() is used without a null check, so
        // the fragment must be created through newInstance.
        dateName = getArguments().getString("KEY_DATE_NAME");
        fileName = getArguments().getString("KEY_DATE_FILE_NAME");
        dateMillis = getArguments().getLong("KEY_DATE_MILLIS");

    }

    @Override
    protected void inject() {
        ((BaseActivity)getActivity()).getActivityComponent().inject(this);
    }

}
