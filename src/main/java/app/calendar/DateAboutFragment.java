/*
 * Shows an HTML help page for one kind of calendar date in a WebView and labels the toolbar with
 * that date. newInstance packs the asset path, title, timestamp and type ordinal into the
 * arguments, and onAttach unpacks them into fields. bindData then starts an AsyncTask that reads
 * the asset on a pool thread and loads it into the WebView on the main thread. updateDate and
 * setDate later replace the same fields on a live fragment, so the content and the toolbar can
 * switch without a new instance. The timestamp and type ordinal go to AppSettings on each load.
 */
package app.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

import logging.Logger;

public class DateAboutFragment extends BaseFragment  {

    protected WebView webView;

    /**
     * Timestamp of the shown date; it is 0 for FULL_MOON, NEW_MOON and both eclipse types, which
     * carry no date of their own.
     */
    long dateMillis;
    String fileName;
    String dateName;

    /**
     * Rebuilt from the stored ordinal in onAttach and reassigned by updateDate; its ordinal is
     * also what AppSettings.setDateInfoType receives.
     */
    DateType type;

    /**
     * Constants travel as ordinals, so reordering them changes which constant every stored ordinal
     * maps back to.
     */
    public enum DateType {
        EKADASHI,
        FULL_MOON,
        NEW_MOON,
        SUN_ECLIPSE,
        MOON_ECLIPSE,
        CALENDAR_INFO
    }

    /**
     * Holds only the most recently started task; onDestroy and updateDate cancel through this
     * reference.
     */
    private LoadAboutTask loadTask = null;

    /**
     * Only EKADASHI and CALENDAR_INFO read calendar, so the other four types accept a null
     * calendar and store 0 as their timestamp. SUN_ECLIPSE and MOON_ECLIPSE share one HTML asset
     * and differ only in their title string.
     */
    public static DateAboutFragment newInstance(Context context, Calendar calendar, DateType type) {

        DateAboutFragment f = new DateAboutFragment();
        Bundle args = new Bundle();

       switch (type) {

                case EKADASHI:

                    args.putLong("KEY_DATE_MILLIS", calendar.getTimeInMillis());
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "calendar/c_ekadashi.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.ekadashi));

                    break;

                case FULL_MOON:

                    args.putLong("KEY_DATE_MILLIS", 0);
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "calendar/c_polnolunie.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.polnolunie_btn_title));

                    break;

                case NEW_MOON:

                    args.putLong("KEY_DATE_MILLIS", 0);
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "calendar/c_novolunie.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.novolunie));

                    break;

                case SUN_ECLIPSE:

                    args.putLong("KEY_DATE_MILLIS", 0);
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "calendar/c_zatmenie.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.zatmenie_sol));

                    break;

                case MOON_ECLIPSE:

                    args.putLong("KEY_DATE_MILLIS", 0);
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "calendar/c_zatmenie.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.zatmenie_lun));

                    break;

                case CALENDAR_INFO:

                    args.putLong("KEY_DATE_MILLIS", calendar.getTimeInMillis());
                    args.putString("KEY_FILE_NAME", NavamsaApplication.getInfoPath() + "settings/calculation accuracy.html");
                    args.putString("KEY_DATE_NAME", context.getString(R.string.help_calculation_accuracy));

                    break;
            }

        // onAttach maps this ordinal back to the constant with DateType.values().
        args.putInt("KEY_TYPE", type.ordinal());

        f.setArguments(args);

        return f;

    }

    @Override
    protected void setupViews(View v) {

        if (v != null) {

            webView = v.findViewById(R.id.webViewAbout);

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_date;
    }

    @Override
    protected void bindData() {

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Returning true consumes each long press, so the WebView's own long-press handling, such
        // as starting a text selection, does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        // The page appears only when onPostExecute runs on the main thread, which is after this
        // method has returned and the toolbar below has been set.
        loadTask = new LoadAboutTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);


        AppSettings.setDateInfoMillis(dateMillis);
        AppSettings.setDateInfoType(type.ordinal());

        // For the undated types dateMillis is 0, so this calendar holds the epoch instant when it
        // reaches the toolbar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);

        mainActivity.setDateAboutToolbar(calendar, dateName, type);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getArguments() is used without a null check, so the fragment must come from newInstance;
        // an ordinal outside values() would throw ArrayIndexOutOfBoundsException.
        dateMillis = getArguments().getLong("KEY_DATE_MILLIS");
        fileName = getArguments().getString("KEY_FILE_NAME");
        dateName = getArguments().getString("KEY_DATE_NAME");
        type = DateType.values()[getArguments().getInt("KEY_TYPE")];

    }

    @Override
    public void onDestroy() {
        // A task that is still PENDING is not cancelled here. After cancel(true), AsyncTask calls
        // onCancelled instead of onPostExecute, so a cancelled task does not load its result into
        // the WebView.
        if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private class LoadAboutTask extends AsyncTask<String, Integer, String> {

        /**
         * Only fileName[0] is read. readLine drops line terminators, so the lines "<p>a" and
         * "b</p>" become "<p>ab</p>". After an IOException the error is logged, and whatever was
         * read so far, possibly nothing, still goes through processAssetHtml.
         */
        protected String loadHtml(String... fileName)
        {
            StringBuilder total = new StringBuilder();

            String line;
            InputStream is = null;
            BufferedReader reader = null;

            try {

                is = getActivity().getAssets().open(fileName[0]);

                // The asset is decoded as UTF-8; closing this reader in the finally block also
                // closes is, which it wraps.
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

        /**
         * Runs on the main thread through onPostExecute; the text passes through
         * AppUtils.formatHtml before loading, and one string resource supplies both the base URL
         * and the history URL.
         */
        protected void onHtmlLoaded(String results) {
            super.onPostExecute(results);

            results = AppUtils.formatHtml(getActivity(), results);

            webView.loadDataWithBaseURL(getString(R.string.empty), results, "text/html", "utf-8", getString(R.string.empty));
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

    @Override
    protected void inject() {
        ((BaseActivity)getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Retargets a live fragment: it redoes the newInstance choice of asset, title and timestamp
     * directly on the fields, restarts loading and records the new values in AppSettings. It
     * leaves the toolbar unchanged, and webView must already be bound because it is used without a
     * null check.
     */
    public void updateDate(Context context, Calendar calendar, DateType type) {

        switch (type) {

            case EKADASHI:

                dateMillis = calendar.getTimeInMillis();
                fileName = NavamsaApplication.getInfoPath() + "calendar/c_ekadashi.html";
                dateName = context.getString(R.string.ekadashi);

                break;

            case FULL_MOON:

                dateMillis = 0;
                fileName = NavamsaApplication.getInfoPath() + "calendar/c_polnolunie.html";
                dateName = context.getString(R.string.polnolunie_btn_title);

                break;

            case NEW_MOON:

                dateMillis = 0;
                fileName = NavamsaApplication.getInfoPath() + "calendar/c_novolunie.html";
                dateName = context.getString(R.string.novolunie);

                break;

            case SUN_ECLIPSE:

                dateMillis = 0;
                fileName = NavamsaApplication.getInfoPath() + "calendar/c_zatmenie.html";
                dateName = context.getString(R.string.zatmenie_sol);

                break;

            case MOON_ECLIPSE:

                dateMillis = 0;
                fileName = NavamsaApplication.getInfoPath() + "calendar/c_zatmenie.html";
                dateName = context.getString(R.string.zatmenie_lun);

                break;

            case CALENDAR_INFO:

                dateMillis = calendar.getTimeInMillis();
                fileName = NavamsaApplication.getInfoPath() + "settings/calculation accuracy.html";
                dateName = context.getString(R.string.help_calculation_accuracy);

                break;
        }

        this.type = type;
        // Only the types that read the calendar take its time, so the 0 set above survives for
        // the others and calendar may be null for them.
        if (type == DateType.EKADASHI || type == DateType.CALENDAR_INFO)
            dateMillis = calendar.getTimeInMillis();

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        // Any earlier task still running is cancelled before its reference is replaced.
        if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAboutTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);

        AppSettings.setDateInfoMillis(dateMillis);
        AppSettings.setDateInfoType(type.ordinal());
    }

    /**
     * Refreshes the toolbar only. calendar is read just for EKADASHI and CALENDAR_INFO; other
     * types reuse the current dateMillis. The title is the current dateName, so calling updateDate
     * first makes the toolbar show the new type's title.
     */
    public void setDate(Calendar calendar, DateType type) {

        if (type == DateType.EKADASHI || type == DateType.CALENDAR_INFO)
            dateMillis = calendar.getTimeInMillis();

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(dateMillis);

        mainActivity.setDateAboutToolbar(cal, dateName, type);
    }
}
