/*
 * Shows a month calendar in which each day is decorated either by its score category (GOOD, BAD,
 * BEST) or, when AppSettings.getCallbackValue() is 0, by lunar and eclipse dates from a
 * VedicCalendar. A two-page panel under the calendar describes the selected day. Two background
 * tasks do the loading: MonthScoresTask runs on start and on reload, and DayScoresRefreshTask runs
 * when a new month is swiped in. Each fills score entries or the calendar's date lists, then on
 * the UI thread hands the dates to decorator pairs, one decorator for the latest month and its
 * partner for other months. The shared AppSettings calendar-month-changing flag is raised when a
 * task starts and cleared once its dates are applied, and loadedMonths records requested months,
 * so swiping back only reshuffles decorators instead of loading again.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.AppLocale;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.moon.BaseCalendarTask;
import audio.AudioPlayer;
import app.prefs.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.PrayerTimeBuilder;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.objects.TextViewWithFont;

public class DayScoreFragment2 extends BaseFragment implements BuySubscriptionInterface {


    /**
     * Filled by inject() through the activity's component; nothing else in this fragment reads it.
     */
    protected AudioPlayer injectedHelper;

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);

    }

    private ImageView backgroundImage;
    private SimpleDateFormat dateFormat;
    /**
     * Loaded in bindData and lazily again by getUserCache, then passed to AppUtils for analytics
     * data and to ScoreDataManager.
     */
    private Map userCache;
    /**
     * Written on a pool thread by the load tasks and read there only, through loadEntries.
     */
    private ScoreDataManager scoreDataManager;
    private ArrayList scoreEntries = new ArrayList();
    private ArrayList allScoreEntries = new ArrayList();
    /**
     * These four maps hold EventDecorators that reloadData removes from the calendar and clears;
     * only their values are used.
     */
    private HashMap monthlyMarkers = new HashMap();
    private HashMap weeklyMarkers = new HashMap();
    private HashMap yearlyMarkers = new HashMap();
    private HashMap dailyMarkers = new HashMap();
    private PrayerTimeBuilder lunarInfoHolder = new PrayerTimeBuilder();
    /**
     * Keyed by Calendar objects built in applyScoresForMonth, so a key matches only a Calendar
     * that is equal in every field Calendar.equals compares.
     */
    private HashMap dayMarkMap = new HashMap();
    private VedicCalendar dayListProvider;
    /**
     * Holds monthKey values for months whose load has been started, so onMonthChanged can tell a
     * first visit from a return.
     */
    private ArrayList loadedMonths = new ArrayList();
    private Context context;
    /**
     * The day whose details the header and bottom panel show; it can lie outside the month shown
     * in currentMonthDate.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Runs the once-a-minute scheduleDateCheck chain, so it is created on the main thread with the
     * fragment.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The month last scrolled to by setMonth or scheduleDateCheck, not by the user's own swipes.
     */
    private Calendar currentMonthDate = Calendar.getInstance();

    private TextView lunarInfoText;
    private TabLayout bottomTabs;
    private TextViewWithFont currentDateText;
    private RelativeLayout lunarInfoButton;
    private TextViewWithFont infoReplacementText;
    private FrameLayout bottomPanel;
    private ViewPager bottomViewPager;
    private DayScoreFragment dayInfoPanel;

    private MaterialCalendarView calendarView;
    /**
     * The decorators come in pairs. For each pair, refreshDecoratorPair and the apply methods keep
     * one set of dates for the latest month and its partner for all other months.
     */
    private EventDecorator lunarEventDecorator;
    private EventDecorator lunarBadgeDecorator;
    private EventDecorator lunarSpecialDecorator;
    private EventDecorator lunarAltDecorator;
    private EventDecorator lunarRegularDecorator;
    private EventDecorator lunarPlusDecorator;
    private EventDecorator regularScoreDecorator;
    private EventDecorator regularHighlightDecorator;
    private EventDecorator regularCounterDecorator;
    private EventDecorator regularBackdropDecorator;
    private EventDecorator badScoreDecorator;
    private EventDecorator badHighlightDecorator;
    private EventDecorator goodScoreDecorator;
    private EventDecorator goodHighlightDecorator;
    private EventDecorator bestScoreDecorator;
    private EventDecorator bestHighlightDecorator;
    private EventDecorator lunarMarkDecorator;
    private EventDecorator lunarHighlightDecorator;
    private CategoryDescriptionFragment descriptionPanel;
    /**
     * Set when a day is picked before its score entry exists; applyScoresForMonth replays
     * updateDayInfo for it once entries arrive, then clears it.
     */
    private Calendar pendingDate = null;

    public DayScoreFragment2() {
        // The header shows day and month name in the app's locale, for example "5 March".
        dateFormat = new SimpleDateFormat("d MMMM", AppLocale.get());
    }

    /**
     * Mirrors the entry types that showDayScoreDetails switches on; REGULAR entries get text but
     * no decorator.
     */
    enum DayScoreType {
        GOOD,
        BAD,
        BEST,
        REGULAR
    }

    /**
     * Per-day marker placed in dayMarkMap for BAD and ritual dates; it is stored there but not
     * read back in this fragment.
     */
    class DayMark {
        public DayScoreType score;
        String note;

        /**
         * When the fragment has no activity, score and note stay null rather than BAD and "".
         */
        DayMark() {
            if (getActivity() != null)
                setScore(DayScoreType.BAD, "");
        }

        private void setScore(DayScoreType score, String note) {
            this.score = score;
            this.note = note;
        }
    }

    public static DayScoreFragment2 newInstance() {
        return new DayScoreFragment2();
    }

    /**
     * Header text and the lunar-info jump use the date as given, while the day panel gets a clone
     * with its time cleared, so the caller's Calendar is not changed.
     */
    private void updateHeaderDate(Calendar date) {
        Calendar headerDate = (Calendar) date.clone();

        CalendarDay.from(headerDate);
        VedicCalendar.clearTime(headerDate);

        currentDateText.setText(formatHeaderDate(date));

        lunarInfoButton.findViewById(R.id.ivGotoLunarInfo)
                .setOnClickListener(v -> mainActivity.jumpToLunarDate(date));

        updateDayInfo(headerDate);
    }

    /**
     * isCurrentDate compares only the month index of the shown page with the date, not the year.
     * It decides whether a missing entry gets the "go to month" hint.
     */
    private void updateDayInfo(Calendar date) {
        boolean isCurrentDate = calendarView.getCurrentDate().getMonth() == date.get(Calendar.MONTH);

        hideInfoViews();

        // A non-zero callback value means score mode, where details come from loaded entries;
        // otherwise the header and lunar button are shown and the panchang data is rebuilt for the
        // date.
        if (AppSettings.getCallbackValue() != 0) {
            updatePlannerInfo(date, isCurrentDate);
            return;
        }
        currentDateText.setVisibility(View.VISIBLE);
        lunarInfoButton.setVisibility(View.VISIBLE);
        lunarInfoHolder = AppUtils.buildPanchang(date, dayListProvider, lunarInfoHolder, getContext());
    }

    private void hideInfoViews() {
        infoReplacementText.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        currentDateText.setVisibility(View.GONE);
        lunarInfoButton.setVisibility(View.GONE);
    }

    /**
     * Simple mode hides the note on the day panel. A day without an entry is remembered in
     * pendingDate so its details appear once its month finishes loading.
     */
    private void updatePlannerInfo(Calendar date, boolean isCurrentDate) {
        if (AppUtils.isSimpleMode()) {
            dayInfoPanel.setNoteVisibility(View.GONE);
        } else {
            dayInfoPanel.setNoteVisibility(View.VISIBLE);
        }
        ScoreDataManager.DayScoreEntry entry = findEntryForDate(date);
        if (entry != null) {
            showDayScoreDetails(entry);
            // An empty event name makes trackEvent take the event from analytics data; the label
            // comes from the tab that is visible now.
            trackEvent("", date, getScoreLabel(bottomViewPager.getCurrentItem()), entry.score);
        } else {
            showGotoMonthHint(isCurrentDate);
            pendingDate = (Calendar) date.clone();
        }
    }

    /**
     * Today yields the "today" string, or "" when the fragment has no context. Any other day is
     * formatted as day and month name.
     */
    private String formatHeaderDate(Calendar date) {
        Calendar normalized = (Calendar) date.clone();

        // A one-day range of today makes isInRange an equality check on the day.
        if (!CalendarDay.from(normalized).isInRange(CalendarDay.today(), CalendarDay.today())) {
            return dateFormat.format(normalized.getTime());
        }
        return getContext() != null ? context.getString(R.string.today_colon) : "";
    }

    /**
     * Stores a copy so later edits to the caller's Calendar do not move the shown month.
     */
    private void setMonth(Calendar targetMonth) {
        currentMonthDate = (Calendar) targetMonth.clone();
        calendarView.setCurrentDate(currentMonthDate);
    }

    private void showToday(int mode) {
        showDateAt(mode, Calendar.getInstance());
    }

    /**
     * Scrolls to the date's month and selects that day; the mode argument is not read.
     */
    private void showDateAt(int mode, Calendar date) {
        setMonth(date);
        calendarView.clearSelection();
        selectedDate = (Calendar) date.clone();
        calendarView.setSelectedDate(selectedDate);
        if (currentMonthDate.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) {
            calendarView.invalidateDecorators();
        }
    }

    /**
     * Posted from setupCalendarListeners so the top bar already has a measured height. That height
     * becomes the background image's top margin, so the grey weekday strip starts below the
     * header.
     */
    private void applyMeasuredLayout() {
        int padding;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The top bar is the calendar's first child.
        int topbarHeight = calendarView.getChildAt(0).getMeasuredHeight();
        int screenHeight = metrics.heightPixels;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        padding = topbarHeight;
        params.setMargins(params.leftMargin, padding, params.rightMargin, params.bottomMargin);

        // Tile width and height come from AppUtils so the grid fits the device's button size.
        Point size = AppUtils.getCalendarButtonSize(getActivity());

        calendarView.setTileWidth(size.x);
        calendarView.setTileHeight(size.y);
    }

    void setupCalendarListeners() {
        // The week starts on the day chosen in the settings.
        calendarView.state().edit().setFirstDayOfWeek(
                com.prolificinteractive.materialcalendarview.AppLanguage.isMondayFirst() ? Calendar.MONDAY : Calendar.SUNDAY).commit();
        // Runs once the calendar has been measured.
        calendarView.post(this::applyMeasuredLayout);
        // Both listeners are bound methods, so a calendar rebuilt by recreateCalendarView gets
        // them again through this method.
        calendarView.setOnDateChangedListener(this::onDateSelected);
        calendarView.setOnMonthChangedListener(this::onMonthChanged);

        // Must run before any task finishes, because the apply methods write into these decorator
        // fields.
        createDecorators();

        // Today starts selected, matching the "today" text that bindData puts in the header.
        calendarView.selectRange(CalendarDay.today(), CalendarDay.today());

        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Cleared first so this task's onStartTask raises it cleanly. The initial load gets a 3000
        // ms limit, against 30000 ms for the other loads.
        AppSettings.setCalendarMonthChanging(false);
        new MonthScoresTask(getActivity(), 3000L, TimeUnit.MILLISECONDS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Calendar[]{firstDayOfMonth});
    }

    /**
     * Goes through setSelectedDate so the header and bottom panel follow the tap.
     */
    private void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        setSelectedDate(date.getCalendar());
        calendarView.setSelectedDate(date);
    }

    private void onMonthChanged(MaterialCalendarView view, CalendarDay date) {
        Log.e("invalidateDecorators", "setOnMonthChangedListener");

        // copyTo writes the page's year, month and day into a fresh Calendar, which then becomes
        // the month to load and the monthKey.
        Calendar monthStart = Calendar.getInstance();
        date.copyTo(monthStart);

        Integer monthKey = monthKey(monthStart);
        // A month not yet requested is loaded only when no other load is running. Otherwise it is
        // left out of loadedMonths, so a later visit tries again, and either way nothing is
        // redrawn here.
        if (!loadedMonths.contains(monthKey)) {
            if (!AppSettings.isCalendarMonthChanging()) {
                loadedMonths.add(monthKey);
                new DayScoresRefreshTask(getActivity(), 30000L, TimeUnit.MILLISECONDS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Calendar[]{monthStart});
            }
            return;
        }
        // A month already loaded only needs its dates moved into the current-month decorator of
        // each pair.
        if (AppSettings.getCallbackValue() > 0) {
            updateBadGoodDecorators(date);
        } else {
            updateRegularDecorators(date);
        }
    }

    private void createDecorators() {
        // Each factory gets an empty list, and the dates are filled later by the apply methods;
        // the order of addDecorator calls is the order the calendar applies them.
        badScoreDecorator = EventDecorator.createLunarDayL(new ArrayList());
        calendarView.addDecorator(badScoreDecorator);

        badHighlightDecorator = EventDecorator.createLunarDayM(new ArrayList());
        calendarView.addDecorator(badHighlightDecorator);

        goodScoreDecorator = EventDecorator.createMarkedU(new ArrayList());
        calendarView.addDecorator(goodScoreDecorator);

        goodHighlightDecorator = EventDecorator.createMarkedV(new ArrayList());
        calendarView.addDecorator(goodHighlightDecorator);

        bestScoreDecorator = EventDecorator.createMarkedP(new ArrayList());
        calendarView.addDecorator(bestScoreDecorator);

        bestHighlightDecorator = EventDecorator.createMarkedQ(new ArrayList());
        calendarView.addDecorator(bestHighlightDecorator);

        lunarMarkDecorator = EventDecorator.createEclipseN(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarMarkDecorator);

        lunarHighlightDecorator = EventDecorator.createEclipseO(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarHighlightDecorator);

        regularCounterDecorator = EventDecorator.createEclipseC(getActivity(), new ArrayList());
        calendarView.addDecorator(regularCounterDecorator);

        regularBackdropDecorator = EventDecorator.createEclipseW(getActivity(), new ArrayList());
        calendarView.addDecorator(regularBackdropDecorator);

        regularScoreDecorator = EventDecorator.createEclipseD(getActivity(), new ArrayList());
        calendarView.addDecorator(regularScoreDecorator);

        regularHighlightDecorator = EventDecorator.createEclipseX(getActivity(), new ArrayList());
        calendarView.addDecorator(regularHighlightDecorator);

        lunarEventDecorator = EventDecorator.createEkadashiS(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarEventDecorator);

        lunarPlusDecorator = EventDecorator.createEkadashiT(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarPlusDecorator);

        lunarBadgeDecorator = EventDecorator.createNewMoonY(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarBadgeDecorator);

        lunarSpecialDecorator = EventDecorator.createNewMoonZ(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarSpecialDecorator);

        lunarAltDecorator = EventDecorator.createFullMoonA(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarAltDecorator);

        lunarRegularDecorator = EventDecorator.createFullMoonB(getActivity(), new ArrayList());
        calendarView.addDecorator(lunarRegularDecorator);
    }

    /**
     * Removes each decorator from the calendar and empties its dates; the map itself is cleared by
     * the caller.
     */
    private void clearDecorators(HashMap decorators) {
        for (EventDecorator decorator : (Collection<EventDecorator>) decorators.values()) {
            calendarView.removeDecorator(decorator);
            decorator.clearDates();
        }
    }

    /**
     * Keeps the caller's Calendar itself, not a copy, so later changes to it also move
     * selectedDate.
     */
    private void setSelectedDate(Calendar date) {
        selectedDate = date;
        updateHeaderDate(selectedDate);
    }

    /**
     * A null focus date makes reloadData jump to today.
     */
    public void reloadCurrentMonth() {
        reloadData(null);
    }

    public void showCurrentMonth() {
        showToday(1);
    }

    public void showDate(Calendar date) {
        showDateAt(1, date);
    }

    /**
     * Resets all loaded state and starts a fresh load for selectedDate's month. The entry lists
     * are cleared even when the view is gone, while the rest needs the calendar and stops there if
     * it is null.
     */
    public void reloadData(Calendar focusDate) {
        Integer monthKey;

        if (focusDate != null) {
            selectedDate = (Calendar) focusDate.clone();
        }
        allScoreEntries.clear();
        scoreEntries.clear();

        if (calendarView == null) {
            return;
        }
        if (AppSettings.getCallbackValue() > 0) {
            bottomTabs.setVisibility(View.VISIBLE);
        } else {
            bottomTabs.setVisibility(View.GONE);
        }

        // Returns the pager to the day-info page so tab analytics start from "points".
        bottomViewPager.setCurrentItem(0);
        hideInfoViews();

        // With a focus date the selection was already replaced above, and the calendar stays where
        // it is.
        if (focusDate == null) {
            showToday(2);
        }
        loadedMonths.clear();
        dayMarkMap.clear();
        lunarEventDecorator.clearDates();
        lunarPlusDecorator.clearDates();
        regularCounterDecorator.clearDates();
        regularScoreDecorator.clearDates();
        regularBackdropDecorator.clearDates();
        regularHighlightDecorator.clearDates();
        lunarAltDecorator.clearDates();
        lunarRegularDecorator.clearDates();
        lunarBadgeDecorator.clearDates();
        lunarSpecialDecorator.clearDates();
        badScoreDecorator.clearDates();
        badHighlightDecorator.clearDates();
        goodScoreDecorator.clearDates();
        goodHighlightDecorator.clearDates();
        bestScoreDecorator.clearDates();
        bestHighlightDecorator.clearDates();
        lunarMarkDecorator.clearDates();
        lunarHighlightDecorator.clearDates();
        clearDecorators(monthlyMarkers);
        clearDecorators(yearlyMarkers);
        clearDecorators(weeklyMarkers);
        clearDecorators(dailyMarkers);
        monthlyMarkers.clear();
        weeklyMarkers.clear();
        yearlyMarkers.clear();
        dailyMarkers.clear();
        // The VedicCalendar lists are cleared in place, so the next calculation refills the same
        // list objects that the decorators were handed.
        dayListProvider.getPurnimaDates().clear();
        dayListProvider.getRitualDates().clear();
        dayListProvider.getSankrantiDates().clear();
        dayListProvider.getSankrantiNames().clear();
        dayListProvider.getAmavasyaDates().clear();
        dayListProvider.getAmavasyaNames().clear();
        dayListProvider.getEkadashiDates().clear();
        dayListProvider.getLunarEclipseDates().clear();
        dayListProvider.getSolarEclipseDates().clear();
        dayListProvider.getNewMoonDates().clear();
        dayListProvider.getFullMoonDates().clear();

        // The month being reloaded is registered now, so the onMonthChanged caused by scrolling
        // does not start a second load for it.
        monthKey = monthKey(selectedDate);
        loadedMonths.add(monthKey);


        AppSettings.setCalendarMonthChanging(false);


        // The load starts 100 ms later on a new main-thread Handler, after the scrolling above has
        // been posted.
        new Handler().postDelayed(
                () -> {
                    loadSelectedMonthScores();
                },
                100);

        if (AppSettings.getCallbackValue() == 0) {
            trackEvent("planner_basic_view", selectedDate, "", 0);
        }
    }

    /**
     * Each view is looked up on every call, so a recreated view is bound again. A calendar swapped
     * in by recreateCalendarView keeps the same id and place, so it is the one found.
     */
    @Override
    protected void setupViews(View view) {
        if (view != null) {
            bottomViewPager = view.findViewById(R.id.pagerBottomPanelDayScore);
            bottomTabs = view.findViewById(R.id.tabsBottomPanelDayScore);
            currentDateText = view.findViewById(R.id.txtCurrentDate);
            lunarInfoButton = view.findViewById(R.id.btGotoLunarInfo);
            infoReplacementText = view.findViewById(R.id.lblInfoReplacement);
            calendarView = view.findViewById(R.id.calendarView);
            backgroundImage = view.findViewById(R.id.ivGrayWeekDayBackground);
            bottomPanel = view.findViewById(R.id.bottomPanelDayScore);
            lunarInfoText = view.findViewById(R.id.tvGotoLunarInfo);
        }
    }

    /**
     * Swaps in a freshly inflated calendar at the same child index. Inflating with attachToRoot
     * false still builds layout params for this parent. setupCalendarListeners then creates new
     * decorators and starts a load for the current month.
     */
    public void recreateCalendarView() {
        if (calendarView != null) {
            ViewGroup parent = (ViewGroup) calendarView.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(calendarView);
                parent.removeViewAt(index);
                calendarView = (MaterialCalendarView) getLayoutInflater().inflate(R.layout.month_calendar, parent, false);
                parent.addView(calendarView, index);
                setupCalendarListeners();
            }
        }
    }

    /**
     * Updates the header and day panel for now but does not scroll the calendar; the next
     * scheduleDateCheck compares against this currentMonthDate.
     */
    public void resetToNow() {
        currentMonthDate = Calendar.getInstance();

        setSelectedDate(Calendar.getInstance());
    }

    /**
     * Loads the month that contains selectedDate with a 30 s limit.
     */
    private void loadSelectedMonthScores() {
        new MonthScoresTask(getActivity(), 30000L, TimeUnit.MILLISECONDS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Calendar[]{selectedDate});
    }

    /**
     * Startup and reload loader. When it ends it also refreshes the header and scrolls to the
     * loaded month.
     */
    private class MonthScoresTask extends BaseCalendarTask {
        private Calendar monthDate;
        /**
         * Volatile because it is written on the pool thread and read back in the UI-thread
         * callbacks.
         */
        private volatile ArrayList loadedEntries;

        MonthScoresTask(Activity weakRef, long duration, TimeUnit timeUnit) {
            super(weakRef, duration, timeUnit);
        }

        /**
         * Stores the new entries before applying them, because the apply methods read
         * scoreEntries.
         */
        protected void onFinishedTask(Void result) {
            storeLoadedEntries(loadedEntries);
            applyScoresWithFocus(monthDate);
        }

        @Override
        protected void onCancelledTask() {
            cancel(true);
            applyScoresWithFocus(monthDate);
        }

        // A load that ends after the timeout hands its entries over here, on the UI thread.
        @Override
        protected void onCancelled(Object result) {
            storeLoadedEntries(loadedEntries);
        }

        protected void onUpdateTask(Void... voidArr) {
            super.onProgressUpdate(voidArr);
        }

        /**
         * Runs on a pool thread at Thread.MAX_PRIORITY. scoreEntries holds only the latest
         * month, while allScoreEntries adds to every loaded month so findEntryForDate can look
         * across months.
         */
        protected Void loadMonthScores(Calendar[] calendarArr) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            monthDate = (Calendar) calendarArr[0].clone();

            // In lunar mode no entries are produced and loadedEntries stays null. The
            // VedicCalendar's date lists are filled instead, and refreshLunarDecorators reads
            // them.
            if (AppSettings.getCallbackValue() > 0) {
                loadedEntries = scoreDataManager.loadEntries(monthDate, AppUtils.isSimpleMode(), AppSettings.getCallbackValue(), AppSettings.getCallbackValueSafe());
            } else {
                dayListProvider.calculateEclipseAtDate(monthDate);
            }
            return null;
        }

        @Override
        protected void onStartTask() {
            AppSettings.setCalendarMonthChanging(true);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFinishedTask((Void) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onUpdateTask((Void[]) values);
        }

        @Override
        protected Object doInBackgroundTask(Object[] calendarArr) {
            return loadMonthScores((Calendar[]) calendarArr);
        }
    }

    /**
     * Score-mode counterpart of updateRegularDecorators: each call takes the shown month's dates
     * out of the highlight decorator and back into its score partner.
     */
    private void updateBadGoodDecorators(CalendarDay date) {

        refreshDecoratorPair(badHighlightDecorator, badScoreDecorator, date);
        refreshDecoratorPair(lunarHighlightDecorator, lunarMarkDecorator, date);
        refreshDecoratorPair(goodHighlightDecorator, goodScoreDecorator, date);
        refreshDecoratorPair(bestHighlightDecorator, bestScoreDecorator, date);

        calendarView.invalidateDecorators();
    }

    /**
     * Same pairing for lunar mode, covering ekadashi, solar and lunar eclipses, new moons and full
     * moons.
     */
    private void updateRegularDecorators(CalendarDay date) {
        refreshDecoratorPair(lunarPlusDecorator, lunarEventDecorator, date);
        refreshDecoratorPair(regularScoreDecorator, regularCounterDecorator, date);
        refreshDecoratorPair(regularHighlightDecorator, regularBackdropDecorator, date);
        refreshDecoratorPair(lunarSpecialDecorator, lunarBadgeDecorator, date);
        refreshDecoratorPair(lunarRegularDecorator, lunarAltDecorator, date);
        calendarView.invalidateDecorators();
    }

    // Moves the dates of the given month (and their labels) from dest back to src
    private void refreshDecoratorPair(EventDecorator dest, EventDecorator src, CalendarDay date) {

        // Labels are copied only when src carries them; the BAD and ritual pairs have none.
        if (src.getLabels() != null) {
            dest.addLabels(src.getLabels());
        }
        dest.addDates(src.getDates());

        // The dates are copied to an array first because dest loses dates inside the loop.
        CalendarDay[] tempDates = new CalendarDay[dest.getDates().size()];
        dest.getDates().toArray(tempDates);

        CalendarDay tempDate;
        for (int i = 0; i < tempDates.length; i++) {
            tempDate = tempDates[i];
            // Dates match by month index only, so the same month of any year goes back to src.
            if (tempDate != null && date != null && (tempDate.getMonth() == date.getMonth())) {
                src.addDate(tempDate);
                dest.removeDate(tempDate);

                if (src.getLabels() != null) {
                    src.addLabel(tempDate, dest.getLabel(tempDate));
                    dest.removeLabel(tempDate);
                }
            }
        }
    }


    /**
     * Finish step for DayScoresRefreshTask: it applies the dates and redraws without touching the
     * header or scrolling, and it always clears the month-changing flag.
     */
    private void applyScoresAfterLoad(Calendar date) {
        if (AppSettings.getCallbackValue() > 0) {
            applyScoresForMonth(date);
        } else {
            refreshLunarDecorators();
        }
        if (this.calendarView != null) {
            this.calendarView.invalidateDecorators();
        }
        AppSettings.setCalendarMonthChanging(false);
    }

    /**
     * Finish step for MonthScoresTask. Lunar decorators are skipped while the app is starting. The
     * header is rebuilt from a copy of selectedDate, and the calendar scrolls to the loaded month.
     */
    private void applyScoresWithFocus(Calendar date) {
        if (AppSettings.getCallbackValue() > 0) {
            applyScoresForMonth(date);
        } else if (!AppSettings.isAppStarting()) {
            refreshLunarDecorators();
        }
        if (calendarView != null) {
            Calendar focusDate = Calendar.getInstance();
            focusDate.setTime(selectedDate.getTime());
            updateHeaderDate(focusDate);

            calendarView.setCurrentDate(date);
            this.calendarView.invalidateDecorators();
        }
        AppSettings.setCalendarMonthChanging(false);
    }

    /**
     * For GOOD and BEST the old current-month dates and labels move into the highlight decorator,
     * the score decorator gets this month's entries, and this month is then removed from the
     * highlight so no day is in both.
     */
    private void applyScoresForMonth(Calendar month) {
        goodHighlightDecorator.addDates(goodScoreDecorator.getDates());
        goodHighlightDecorator.addLabels(goodScoreDecorator.getLabels());
        goodScoreDecorator.setDates(getDatesWithType(month, DayScoreType.GOOD));
        goodScoreDecorator.setLabels(getDateScoreMap(month, DayScoreType.GOOD));
        goodHighlightDecorator.removeDatesOnDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        goodHighlightDecorator.removeLabelsOnDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH));

        bestHighlightDecorator.addDates(bestScoreDecorator.getDates());
        bestHighlightDecorator.addLabels(bestScoreDecorator.getLabels());
        bestScoreDecorator.setDates(getDatesWithType(month, DayScoreType.BEST));
        bestScoreDecorator.setLabels(getDateScoreMap(month, DayScoreType.BEST));
        bestHighlightDecorator.removeDatesOnDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        bestHighlightDecorator.removeLabelsOnDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH));

        badHighlightDecorator.addDates(badScoreDecorator.getDates());
        // BAD follows the same pattern without labels.
        badScoreDecorator.setDates(getDatesWithType(month, DayScoreType.BAD));
        badHighlightDecorator.removeDatesOnDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH));

        // Runs only when ritual dates were found. The month to strip from the highlight is taken
        // from the first ritual date, while the year comes from the loaded month.
        if (dayListProvider.getRitualDates().size() > 0) {
            lunarHighlightDecorator.addDates(lunarMarkDecorator.getDates());
            lunarMarkDecorator.setDates(dayListProvider.getRitualDates());
            lunarHighlightDecorator.removeDatesOnDay(month.get(Calendar.YEAR), ((CalendarDay) dayListProvider.getRitualDates().get(0)).getMonth());
        }

        // Existing keys are kept, so a day marked earlier keeps its first DayMark.
        for (CalendarDay day : (ArrayList<CalendarDay>) getDatesWithType(month, DayScoreType.BAD)) {
            Calendar tempDate = Calendar.getInstance();
            day.copyTo(tempDate);
            if (!dayMarkMap.containsKey(tempDate)) {
                dayMarkMap.put(tempDate, new DayMark());
            }
        }
        for (CalendarDay date : (ArrayList<CalendarDay>) dayListProvider.getRitualDates()) {
            Calendar calendar = Calendar.getInstance();
            date.copyTo(calendar);

            if (!dayMarkMap.containsKey(calendar)) {
                dayMarkMap.put(calendar, new DayMark());
            }
        }

        // A day selected before its entry existed is shown now, through updateDayInfo, which calls
        // updatePlannerInfo again.
        if (this.pendingDate != null) {
            updateDayInfo(this.pendingDate);
            this.pendingDate = null;
        }
    }

    /**
     * Lunar-mode counterpart of applyScoresForMonth: each pair takes the previous current-month
     * dates into the partner, loads the new dates, and removes those dates from the partner.
     */
    private void refreshLunarDecorators() {
        lunarPlusDecorator.addDates(lunarEventDecorator.getDates());

        ArrayList ekadashiDates = dayListProvider.getEkadashiDates();
        // When the ekadashi list runs into the next month, its last date goes to the other-month
        // decorator and is removed from the provider's list itself. For example, if the first date
        // is in month 4 and the last in month 5, that last date leaves the list.
        if (ekadashiDates != null && ekadashiDates.size() >= 2) {
            CalendarDay firstDate = (CalendarDay) ekadashiDates.get(0);
            CalendarDay lastDate = (CalendarDay) ekadashiDates.get(ekadashiDates.size() - 1);

            if (firstDate.getMonth() != lastDate.getMonth()) {
                lunarPlusDecorator.addDate(lastDate);
                ekadashiDates.remove(ekadashiDates.size() - 1);
            }
        }
        lunarEventDecorator.setDates(ekadashiDates);
        lunarPlusDecorator.removeDates(ekadashiDates);

        lunarRegularDecorator.addDates(lunarAltDecorator.getDates());
        lunarAltDecorator.setDates(dayListProvider.getFullMoonDates());
        lunarRegularDecorator.removeDates(dayListProvider.getFullMoonDates());

        lunarSpecialDecorator.addDates(lunarBadgeDecorator.getDates());
        lunarBadgeDecorator.setDates(dayListProvider.getNewMoonDates());
        lunarSpecialDecorator.removeDates(dayListProvider.getNewMoonDates());

        regularScoreDecorator.addDates(regularCounterDecorator.getDates());
        regularCounterDecorator.setDates(dayListProvider.getSolarEclipseDates());
        regularScoreDecorator.removeDates(dayListProvider.getSolarEclipseDates());

        regularHighlightDecorator.addDates(regularBackdropDecorator.getDates());
        regularBackdropDecorator.setDates(dayListProvider.getLunarEclipseDates());
        regularHighlightDecorator.removeDates(dayListProvider.getLunarEclipseDates());
    }

    /**
     * The hint is shown only when the picked day is outside the month on screen, telling the user
     * to open that month to see its score.
     */
    private void showGotoMonthHint(boolean inCurrentMonth) {
        if (!inCurrentMonth) {
            infoReplacementText.setVisibility(View.VISIBLE);
            infoReplacementText.setText(context.getString(R.string.goto_month_replacement));
            return;
        }
        infoReplacementText.setVisibility(View.GONE);
    }

    /**
     * The description reads "<header date> — <type text>" and the value reads "(<score> <from-10
     * text>". The second page's text is the "description" field of the analytics data for the
     * current callback values.
     */
    private void showDayScoreDetails(ScoreDataManager.DayScoreEntry entry) {
        bottomPanel.setVisibility(View.VISIBLE);

        String labelText = "";
        switch (entry.type) {
            case GOOD:
                labelText = formatHeaderDate(this.selectedDate) + " — " + context.getString(R.string.date_scores_good);
                break;
            case BAD:
                labelText = formatHeaderDate(this.selectedDate) + " — " + context.getString(R.string.date_scores_bad);
                break;
            case BEST:
                labelText = formatHeaderDate(this.selectedDate) + " — " + context.getString(R.string.date_scores_best);
                break;
            case REGULAR:
                labelText = formatHeaderDate(this.selectedDate) + " — " + context.getString(R.string.date_scores_regular);
                break;
        }
        dayInfoPanel.setDescription(labelText);
        String valueText = "(" + entry.score + " " + context.getString(R.string.date_scores_from_10);
        dayInfoPanel.setValue(valueText);

        String description = (String) AppUtils.getAnalyticsData(getUserCache(), AppSettings.getCallbackValue(), AppSettings.getCallbackValueSafe()).get("description");
        descriptionPanel.setDescription(description);
    }

    private void scheduleDateCheck() {
        // Dropping earlier callbacks keeps only one minute-check chain running, even when onResume
        // runs again.
        uiHandler.removeCallbacksAndMessages(null);
        Calendar today = Calendar.getInstance();

        if (calendarView != null) {
            DateFormat formatter = AppUtils.dateFormat;
            // Dates are compared as text through AppUtils.dateFormat, so they count as equal
            // whenever their formatted text matches.
            if (!TextUtils.equals(formatter.format(today.getTime()), formatter.format(currentMonthDate.getTime()))) {
                // Auto-scrolling initiation
                if (TextUtils.equals(formatter.format(currentMonthDate.getTime()), formatter.format(selectedDate.getTime()))) {
                    // setCurrentDate scrolls the calendar to the new month.
                    currentMonthDate = (Calendar) today.clone();
                    calendarView.setCurrentDate(currentMonthDate);
                    calendarView.invalidateDecorators();

                    selectedDate = today;
                    updateHeaderDate(today);
                }
            }
        }

        // Repeats every 60 000 ms until onPause removes the callbacks.
        uiHandler.postDelayed(() -> scheduleDateCheck(), 60 * 1000L);
    }

    @Override
    public void onPause() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        scheduleDateCheck();
    }

    /**
     * Builds labels for one type from scoreEntries, which hold only the latest loaded month. Each
     * key uses the year of the month argument with the entry's month and day, and each value is
     * the entry's description.
     */
    private HashMap getDateScoreMap(Calendar month, DayScoreType scoreType) {
        HashMap dateScoreMap = new HashMap();
        int year = month.get(Calendar.YEAR);
        int day;
        int monthNumber;

        for (int i = 0; i < scoreEntries.size(); i++) {
            if (((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).type == scoreType) {
                monthNumber = ((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).date.get(Calendar.MONTH);
                day = ((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).date.get(Calendar.DAY_OF_MONTH);
                dateScoreMap.put(new CalendarDay(year, monthNumber, day), ((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).description);
            }
        }
        return dateScoreMap;
    }

    /**
     * Maps the pager position to the analytics "slide" value; position 1 is the description page,
     * and any other position counts as "points".
     */
    private String getScoreLabel(int position) {
        switch (position) {
            case 0:
                return "points";
            case 1:
                return "description";
            default:
                return "points";
        }
    }

    /**
     * Linear scan over the entries of every loaded month, matched on year, month and day; the
     * first match wins and null means not loaded.
     */
    private ScoreDataManager.DayScoreEntry findEntryForDate(Calendar date) {
        for (ScoreDataManager.DayScoreEntry entry : (ArrayList<ScoreDataManager.DayScoreEntry>) this.allScoreEntries) {
            if (entry.date.get(Calendar.YEAR) == date.get(Calendar.YEAR) && entry.date.get(Calendar.MONTH) == date.get(Calendar.MONTH) && entry.date.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Same filtering as getDateScoreMap but returns only the days; the list is a new one each
     * call, so decorators do not share it.
     */
    private ArrayList getDatesWithType(Calendar month, DayScoreType scoreType) {
        ArrayList dates = new ArrayList();
        int year = month.get(Calendar.YEAR);

        for (int i = 0; i < scoreEntries.size(); i++) {
            if (((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).type == scoreType) {
                int monthValue = ((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).date.get(Calendar.MONTH);
                int dayValue = ((ScoreDataManager.DayScoreEntry) scoreEntries.get(i)).date.get(Calendar.DAY_OF_MONTH);
                dates.add(new CalendarDay(year, monthValue, dayValue));
            }
        }
        return dates;
    }

    // Called on the UI thread, so the entry lists are only changed there.
    private void storeLoadedEntries(ArrayList entries) {
        // A null list means the task had no entries (lunar mode or a load that did not finish),
        // and the stored lists stay as they were.
        if (entries == null) {
            return;
        }
        scoreEntries.clear();
        scoreEntries.addAll(entries);
        allScoreEntries.addAll(entries);
    }

    /**
     * MONTH is zero-based, so for year Y January gives Y*100 and December gives Y*100+11. Keys
     * stay unique and ordered by month.
     */
    private Integer monthKey(Calendar date) {
        return date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH);
    }

    /**
     * An empty event name is replaced by "analytic_view_event" from the analytics data; when that
     * data is missing or throws, nothing is sent.
     */
    private void trackEvent(String event, Calendar date, String category, int score) {
        // Locale.ENGLISH keeps the digits of the dd.MM.yyyy part the same in every app language.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        Bundle data = new Bundle();
        if (!category.isEmpty()) {
            data.putString("slide", category);
        }

        if (event.isEmpty()) {
            try {
                Map eventData = AppUtils.getAnalyticsData(getUserCache(), AppSettings.getCallbackValue(), AppSettings.getCallbackValueSafe());
                if (eventData == null) {
                    return;
                }
                event = (String) eventData.get("analytic_view_event");
            } catch (Exception e) {
                return;
            }
        }
        // The value is "shown year;shown month+1;dd.MM.yyyy", with ";score" added only when the
        // score is above 0. A score of 7 adds ";7", and a score of 0 adds nothing.
        data.putString("value", String.valueOf(calendarView.getCurrentDate().getYear()) + ";" + String.valueOf(calendarView.getCurrentDate().getMonth() + 1) + ";" + formatter.format(date.getTime()) + (score > 0 ? ";" + score : ""));
        AnalyticsManager.getInstance().getRouter().sendEvent(event, data);
    }

    /**
     * Loaded on first use when bindData has not yet filled it.
     */
    Map getUserCache() {
        if (userCache == null) {
            userCache = AppUtils.loadUserCache(context);
        }
        return userCache;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calendar_data_fragment;
    }

    @Override
    protected void bindData() {
        // context must be set first, because the provider, the cache, the score manager and the
        // tab text below all use it.
        context = getActivity();

        // Both panels exist before the adapter is built, because the adapter copies them into its
        // array.
        dayInfoPanel = new DayScoreFragment();
        descriptionPanel = new CategoryDescriptionFragment();
        bottomViewPager.setAdapter(new DayScorePagerAdapter(getChildFragmentManager()));
        bottomTabs.setupWithViewPager(bottomViewPager);

        // Each tab change sends an analytics event with the selected day's score, or 0 when the
        // day has no entry.
        bottomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String label = getScoreLabel(position);
                ScoreDataManager.DayScoreEntry entry = findEntryForDate(selectedDate);
                int score = entry != null ? entry.score : 0;
                trackEvent("", selectedDate, label, score);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        currentDateText.setText(R.string.today_colon);

        // Created before setupCalendarListeners, whose first task already uses the provider and
        // the score manager.
        dayListProvider = new VedicCalendar(context);
        userCache = AppUtils.loadUserCache(context);
        scoreDataManager = new ScoreDataManager(context, getUserCache());

        setupCalendarListeners();

        if (AppSettings.getCallbackValue() > 0) {
            bottomTabs.setVisibility(View.VISIBLE);
        } else {
            bottomTabs.setVisibility(View.GONE);
        }

        // Registers the current month, the one the first task loads, so the first month-change
        // callback does not load it again.
        Calendar firstDay = Calendar.getInstance();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        Integer key = monthKey(firstDay);
        loadedMonths.add(key);

        AppUtils.setTextWithFont(context, lunarInfoText, context.getString(R.string.goto_lunar_info));
    }

    @Override
    public void updateSubscription() {

    }

    /**
     * Two fixed pages: index 0 is the day-info panel and index 1 the category description,
     * matching getScoreLabel.
     */
    private class DayScorePagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        DayScorePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments = new Fragment[]{dayInfoPanel, descriptionPanel};
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Loader started by onMonthChanged for a newly swiped month with a 30 s limit. It works like
     * MonthScoresTask but ends through applyScoresAfterLoad, so the header and scroll position
     * stay as they are.
     */
    public class DayScoresRefreshTask extends BaseCalendarTask {
        private Calendar monthDate;
        private volatile ArrayList loadedEntries;

        DayScoresRefreshTask(Activity weakRef, long duration, TimeUnit timeUnit) {
            super(weakRef, duration, timeUnit);
        }

        protected void onFinishedTask(Void result) {
            storeLoadedEntries(loadedEntries);
            applyScoresAfterLoad(monthDate);
        }

        @Override
        protected void onCancelledTask() {
            // On timeout the decorators are rebuilt from the entries already stored and the
            // month-changing flag is cleared, so swiping can start loads again.
            cancel(true);
            applyScoresAfterLoad(monthDate);
        }

        // A load that ends after the timeout hands its entries over here, on the UI thread.
        @Override
        protected void onCancelled(Object result) {
            storeLoadedEntries(loadedEntries);
        }

        protected void onUpdateTask(Void... voidArr) {
            super.onProgressUpdate(voidArr);
        }

        /**
         * Same work as loadMonthScores: score entries when the callback value is positive,
         * otherwise the provider's date lists for that month.
         */
        protected Void loadDayScores(Calendar[] calendarArr) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            monthDate = (Calendar) calendarArr[0].clone();

            if (AppSettings.getCallbackValue() > 0) {
                loadedEntries = scoreDataManager.loadEntries(monthDate, AppUtils.isSimpleMode(), AppSettings.getCallbackValue(), AppSettings.getCallbackValueSafe());
            } else {
                dayListProvider.calculateEclipseAtDate(monthDate);
            }
            return null;
        }

        @Override
        protected void onStartTask() {
            AppSettings.setCalendarMonthChanging(true);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFinishedTask((Void) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onUpdateTask((Void[]) values);
        }

        @Override
        protected Object doInBackgroundTask(Object[] calendarArr) {
            return loadDayScores((Calendar[]) calendarArr);
        }
    }
}
