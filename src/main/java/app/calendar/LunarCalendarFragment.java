/*
 * Shows the lunar data for one selected date across a three-page ViewPager2 (description,
 * activities, periods), with buttons that step one day forward or back. bindData finds the views,
 * sets selectedDate from a stored start time or the current time, attaches the adapter and tab
 * titles, and then calls refreshCalendar. refreshCalendar runs LunarCalendar for the selected date
 * and the following one, derives a transition time, and posts updateUi to the UI thread, which
 * pushes the results into the three child fragments. selectedDate is shared mutable state: nextDay
 * and previousDay change it in place, setDate stores a copy, and setSelectedDate stores the
 * caller's own instance. Page selections and resumes send analytics events unless a dialog is
 * open.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.prolificinteractive.materialcalendarview.AppLocale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.data.SeriesTables;
import app.lunar.LunarCalendar;
import app.moon.AppUtils;
import app.moon.BaseCalendarTask;
import app.moon.DialogCounter;
import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.customviews.fab.FloatingActionLayout;
import paladin.com.mantra.ui.customviews.smarttablayout.SmartTabLayout2;
import paladin.com.mantra.ui.customviews.smarttablayout.TabTitleProvider;

public class LunarCalendarFragment extends BaseFragment implements BuySubscriptionInterface {
  /**
   * Changed in place by nextDay and previousDay; the child fragments get this value when the
   * adapter is built, and updateUi hands them clones afterwards.
   */
  private Calendar selectedDate;
  private TextView dayNameView;
  private RelativeLayout nextDayLayout;
  private RelativeLayout previousDayLayout;
  private SeriesTables lunarEventHelper;
  private CalendarPagerAdapter pagerAdapter;

  private ViewPager2 viewPager;
  private SmartTabLayout2 tabLayout;
  private Context context;

  @Override
  protected void setupViews(View containerView) {
    // Each view is looked up only while its field is still null, so repeated calls keep the views
    // already found.
    if (containerView != null) {
      if (viewPager == null) {
        viewPager = containerView.findViewById(R.id.container);
      }

      if (tabLayout == null) {
        tabLayout = containerView.findViewById(R.id.tabLunarCalendar);
      }

      if (dayNameView == null) {
        dayNameView = containerView.findViewById(R.id.lunarCalendarDayName);
      }

      if (nextDayLayout == null) {
        nextDayLayout = containerView.findViewById(R.id.rlNextDay);
      }

      if (previousDayLayout == null) {
        previousDayLayout = containerView.findViewById(R.id.rlPreviousDay);
      }
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.lunar_calendar_fragment;
  }

  @Override
  protected void bindData() {
    Log.e("viewpager_issue", "LunarCalendarFragment: init()");

    // Cached here so that updateUi can pass it to the description fragment.
    context = getContext();

    // Start from the current date unless a start time was stored
    selectedDate = Calendar.getInstance();

    long time = AppSettings.getStartTimeMillis();
    // Only a positive stored start time replaces the current date; zero or a negative value keeps
    // the current date.
    if (time > 0) {
      selectedDate.setTimeInMillis(time);
    }

    // Sends one analytics event per selected page, where position 0, 1 or 2 selects the event name
    // in sendPagerEvent.
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        Log.e("viewpager_issue", "LunarCalendarFragment: mViewPager.addOnPageChangeListener: onPageSelected");
        sendPagerEvent(position);
      }
    });

    lunarEventHelper = new SeriesTables(getActivity());

    // A limit of 3 on each side covers all three pages, so ViewPager2 keeps every child fragment
    // alive and updateUi can reach them while they are off screen.
    viewPager.setOffscreenPageLimit(3);
    // getPagerAdapter creates the adapter only once, so the pager and the tab layout share the
    // same instance and the same child fragments.
    viewPager.setAdapter(getPagerAdapter());
    tabLayout.setViewPager(viewPager, getPagerAdapter(), new TabTitleProvider() {
      @Override
      public CharSequence getPageTitle(int position) {
        // Any position outside 0 to 2 falls back to the description title.
        switch (position) {
          case 0:
            return getString(R.string.lunar_tab_description);

          case 1:
            return getString(R.string.lunar_tab_activity);

          case 2:
            return getString(R.string.lunar_tab_periods);

          default:
            return getString(R.string.lunar_tab_description);
        }
      }
    });

    // This call must come after the adapter exists, because updateUi reads the child fragments
    // from it.
    refreshCalendar(selectedDate);
    nextDayLayout.setOnClickListener(v -> onNextDayClicked(v));
    previousDayLayout.setOnClickListener(v -> onPreviousDayClicked(v));
  }

  private void onNextDayClicked(View v) {
    nextDay();
  }

  private void onPreviousDayClicked(View v) {
    previousDay();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isResumed()) {
      Log.e("viewpager_issue", "LunarCalendarFragment: onResume");
      // Each resume sends the event for the page currently shown, in addition to the events sent
      // on page changes.
      sendPagerEvent(viewPager.getCurrentItem());
    }
  }

  @Override
  protected void inject() {
    ((BaseActivity) getActivity()).getActivityComponent().inject(this);
  }

  /**
   * Here day is the lunar day at the current time (or at 10:00 on other dates), and nextDay is the
   * one computed at midnight of the selected date. rounded is the transition time already snapped
   * to the 5-minute grid. Each fragment receives its own clone of selectedDate, so it cannot
   * change this fragment's date.
   */
  private void updateUi(String dateTitle, LunarCalendar.LunarDay day, String rounded, LunarCalendar.LunarDay nextDay, boolean isToday,
                        VedicCalendar vedicCalendar) {
    dayNameView.setText(dateTitle);
    //Update topbar drawables to show correct date event drawable
    mainActivity.setLunarTopbarDrawables(AppSettings.getPanchaDateEvent(), day);
    // Update the description page
    String calcTime = roundToFiveMinutes(AppSettings.getTithiChangeTime());
    // calcTime comes from the stored tithi change time and is separate from the computed rounded
    // value passed to updateContent.
    int changeNumber = AppSettings.getTithiChangeFirstNumber();
    getPagerAdapter().getDayFragment()
        .updateContent(context, (Calendar) selectedDate.clone(), day.getNumber(), AppSettings.getPanchaDateEvent(), calcTime, changeNumber,
            AppSettings.getLunarTithiNum(), rounded, nextDay.getNumber(), isToday);
    // Initialize activities fragment with selected date
    getPagerAdapter().getActivitiesFragment().loadCategories((Calendar) selectedDate.clone(), AppSettings.getPanchaDateEvent());

    // Initialize biorhythm fragment with selected date
    getPagerAdapter().getBiorhythmFragment().loadPeriods((Calendar) selectedDate
        .clone(), vedicCalendar, isToday);
  }

  public static LunarCalendarFragment newInstance() {
    return new LunarCalendarFragment();
  }

  /**
   * Expects "H:mm" or "HH:mm" and rounds up to the next multiple of five minutes; an empty string
   * gives an empty string. Example: "09:41" is 581 minutes, ceil(581 / 5.0) = 117, 117 * 5 = 585,
   * giving "09:45", while "09:45" stays unchanged.
   */
  private String roundToFiveMinutes(String time) {
    String rounded = "";
    if (!time.isEmpty()) {
      int hours = Integer.parseInt(time.substring(0, time.indexOf(":")));
      int min = Integer.parseInt(time.substring(time.indexOf(":") + 1));
      int startTime = hours * 60 + min;
      double gridSizeMinutes = 5.0;
      int time5MinGrid = (int) (Math.ceil(startTime / gridSizeMinutes) * gridSizeMinutes);

      int i = time5MinGrid / 60;
      int j = time5MinGrid % 60;
      // Pads hours and minutes to two digits, so 5 hours and 0 minutes becomes "05:00".
      rounded = ((i >= 10) ? "" + i : "0" + i) + ":" + ((j >= 10) ? "" + j : "0" + j);
    }
    return rounded;
  }

  private void sendPagerEvent(int position) {
    Log.e("viewpager_issue", "LunarCalendarFragment: sendCalendarPagerEvent");
    // check if dialog is opened (ref count > 0) then skip event
    if (!DialogCounter.INSTANCE.hasOpenDialogs()) {
      // Dialog is not opened, send an event
      Bundle bundle = new Bundle();
      // The date is always taken from selectedDate, whichever page triggered the event.
      bundle.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(selectedDate.getTime()));
      String eventName;
      switch (position) {
        case 1:
          eventName = "calendar_activities_view";
          break;
        case 2:
          eventName = "calendar_periods_view";
          // The periods page reports a different event name when AppUtils says biorhythm is
          // unavailable.
          if (!AppUtils.isBiorhythmAvailable()) {
            eventName = "calendar_biorthythm_unavailable_view";
          }
          break;
        default:
          eventName = "calendar_description_view";
      }
      AnalyticsManager.getInstance().getRouter().sendEvent(eventName, bundle);
    }
  }

  /**
   * Interpolates linearly between the two angles, treating them as one 24-hour span starting at
   * midnight of calendar. It returns "" when both lunar days have the same number. Example: angles
   * 350 and 5 become 350 and 365; the multiple of 30 at or below 365 is 360, so P = (360 - 350) /
   * (365 - 350) = 0.667, and midnight + 0.667 * 86400 s gives 16:00.
   */
  private String formatTransitionTime(Calendar calendar, LunarCalendar.LunarDay day, LunarCalendar.LunarDay nextDay) {
    Calendar calendar2 = (Calendar) calendar.clone();
    calendar2.set(Calendar.HOUR_OF_DAY, 0);
    calendar2.set(Calendar.MINUTE, 0);
    calendar2.set(Calendar.SECOND, 0);
    calendar2.set(Calendar.MILLISECOND, 0);

    int day_number = day.getNumber();
    double day_num_floor = day.getAngle();

    int next_day_number = nextDay.getNumber();
    double next_day_num_ceil = nextDay.getAngle();

    double eventTime = 0;

    if (day_number != next_day_number) {
      // Adds 360 when the angle wraps past 360 between the two days, so that the denominator stays
      // positive.
      if (day_num_floor > next_day_num_ceil) {
        next_day_num_ceil = next_day_num_ceil + 360;
      }
      double time1 = calendar2.getTimeInMillis() / 1000;
      double P = 0;
      P = (Math.floor(next_day_num_ceil / 30.) * 30. - day_num_floor) / (next_day_num_ceil - day_num_floor);

      eventTime = time1 + P * 86400.0;

      // Round to ten minutes
      eventTime = Math.round(eventTime / 600.0) * 600.0;
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis((long) eventTime * 1000);
      // Formats the time in the default time zone that Calendar.getInstance uses, with the locale
      // from AppLocale.
      return new SimpleDateFormat("HH:mm", AppLocale.get()).format(cal.getTime());
    } else {
      return "";
    }
  }

  private CalendarPagerAdapter getPagerAdapter() {
    // Built lazily on first use, with the child fragment manager and this fragment's lifecycle.
    if (pagerAdapter == null) {
      pagerAdapter = new CalendarPagerAdapter(getChildFragmentManager(), getLifecycle());
    }
    return pagerAdapter;
  }

  public void setToday() {
    selectedDate = Calendar.getInstance();
    refreshCalendar(selectedDate);
  }

  public void setDate(Calendar day) {
    // Stores a copy, so later changes by nextDay or previousDay do not alter the caller's
    // Calendar.
    selectedDate = (Calendar) day.clone();
    refreshCalendar(selectedDate);
  }

  public void refreshFirstTab() {
    getPagerAdapter().getDayFragment().showScrollHint();
  }

  public void refreshSecondTab() {
    getPagerAdapter().getDayFragment().hideScrollHint();
  }

  public void nextDay() {
    // Changes the shared instance in place, so any caller that passed it through setSelectedDate
    // sees the new date as well.
    selectedDate.add(Calendar.DATE, 1);
    refreshCalendar(selectedDate);
  }

  public void previousDay() {
    selectedDate.add(Calendar.DATE, -1);
    refreshCalendar(selectedDate);
  }

  public void reloadDescription() {
    // The same null checks are repeated before each delegation to a child fragment in the methods
    // below.
    if (getPagerAdapter().getDayFragment() != null) {
      getPagerAdapter().getDayFragment().setupSchoolBanner();
    }
  }

  public void showDescriptionPage() {
    viewPager.setCurrentItem(0);
  }

  public void setSelectedDate(Calendar date) {
    // Keeps the caller's instance without copying it and does not refresh the display.
    selectedDate = date;
  }

  public void runCalculationTask() {
    if (selectedDate != null) {
      // The task gets the live selectedDate with a 30 s timeout; doInBackgroundTask copies it before
      // use.
      CalendarRefreshTask calendarRefreshTask = new CalendarRefreshTask(getActivity(), 30000, TimeUnit.MILLISECONDS);
      // The timeout is 30000 ms, and the task runs on the shared thread-pool executor, so it can
      // overlap other AsyncTasks.
      calendarRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate);
    }
  }

  /**
   * Can run on the main thread or from CalendarRefreshTask on a worker thread, and only the final
   * UI update is posted to the UI thread. It returns without doing anything when the fragment has
   * no activity.
   */
  public void refreshCalendar(Calendar day) {
    int changeNumber;
    Calendar dateForTithi = (Calendar) day.clone();
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    // Build the date title
    String[] monthArrays = activity.getResources().getStringArray(R.array.lunar_short_month_names);
    String[] dayArrays = activity.getResources().getStringArray(R.array.lunar_short_weekday_names);
    // MONTH (0 to 11) indexes the month-name array directly, and DAY_OF_WEEK (Sunday = 1) is
    // shifted by one to index the weekday array.
    String date = (dateForTithi.get(Calendar.DAY_OF_MONTH) + " " + monthArrays[dateForTithi.get(Calendar.MONTH)] + ", " +
        dayArrays[dateForTithi.get(Calendar.DAY_OF_WEEK) - 1]);

    Calendar today = Calendar.getInstance();

    Calendar calc = (Calendar) day.clone();

    LunarCalendar.LunarDay dayLunarDay;
    String rounded;
    VedicCalendar vedicCalendar = new VedicCalendar(activity);
    boolean todaySelected = AppUtils.isToday(activity, dateForTithi, vedicCalendar);

    double offsetHours = AppSettings.getOffsetHours(calc.getTimeInMillis());
    double lat = AppSettings.getCurrentLatitude();
    double lng = AppSettings.getCurrentLongitude();

    // Each coordinate string is built as degrees, then the direction letter from AppUtils, then
    // minutes.
    String Lat = AppUtils.degreesPart(lat) + AppUtils.latitudeDirection(lat) + AppUtils.minutesPart(lat);
    String Lng = AppUtils.degreesPart(lng) + AppUtils.longitudeDirection(lng) + AppUtils.minutesPart(lng);

    //Get of next day's Tithi
    Calendar calcHelper = Calendar.getInstance();
    // calcHelper holds today's date at hour 0 and minute 0 for the two midnight calculations, and
    // it is set again further down before the third calculation.
    calcHelper.set(Calendar.HOUR_OF_DAY, 0);
    calcHelper.set(Calendar.MINUTE, 0);

    calc = (Calendar) day.clone();
    // The same changeNumber of 2 is passed to all three LunarCalendar calculations.
    changeNumber = 2;

    LunarCalendar.LunarDay dayLd = new LunarCalendar(calc, calcHelper, offsetHours, Lat, Lng, activity)
        .calculate(changeNumber, false, lunarEventHelper);

    // dayLd has already been computed from calc, so moving calc forward here affects only the
    // next-day calculation.
    calc.add(Calendar.DATE, 1);
    LunarCalendar.LunarDay nextDayLd = new LunarCalendar(calc, calcHelper, offsetHours, Lat, Lng, activity)
        .calculate(changeNumber, false, lunarEventHelper);

    rounded = formatTransitionTime(day, dayLd, nextDayLd);
    // The transition time is already on a 10-minute grid, so rounding up to 5 minutes leaves it
    // unchanged ("16:00" stays "16:00"), and an empty string stays empty.
    String calcTime = roundToFiveMinutes(rounded);

    //Get of the hour and of the minute IN CALENDAR!
    //If calendar is today, get current time
    if (todaySelected) {
      // The lunar day shown for today uses the current clock time; any other date uses 10:00.
      calcHelper.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY));
      calcHelper.set(Calendar.MINUTE, today.get(Calendar.MINUTE));
    }
    //If calendar is not today, use 10:00 am
    else {
      calcHelper.set(Calendar.HOUR_OF_DAY, 10);
      calcHelper.set(Calendar.MINUTE, 0);
    }

    //Get today as Tithi
    calc = (Calendar) day.clone();
    //Calculate today
    dayLunarDay = new LunarCalendar(calc, calcHelper, offsetHours, Lat, Lng, activity)
        .calculate(changeNumber, false, lunarEventHelper);

    boolean finalIsToday = todaySelected;
    String finalDate = date;
    // View and fragment updates must run on the UI thread, because this method can be called from
    // the background task.
    activity.runOnUiThread(() -> updateUi(finalDate, dayLunarDay, calcTime, dayLd, finalIsToday, vedicCalendar));
  }

  @Override
  public void updateSubscription() {
    // Forwards the subscription change to each child fragment that exists.
    if (getPagerAdapter().getDayFragment() != null) {
      getPagerAdapter().getDayFragment().updateSubscription();
    }
    if (getPagerAdapter().getActivitiesFragment() != null) {
      getPagerAdapter().getActivitiesFragment().updateSubscription();
    }
    if (getPagerAdapter().getBiorhythmFragment() != null) {
      getPagerAdapter().getBiorhythmFragment().updateSubscription();
    }
  }

  public Calendar getSelectedDate() {
    return selectedDate;
  }

  public void onShareScreenClicked(View v) {
    if (getPagerAdapter().getDayFragment() != null) {
      getPagerAdapter().getDayFragment().updateShareScreenView(v);
    }
  }

  public FloatingActionLayout getFloatingActionLayout() {
    if (getPagerAdapter().getDayFragment() != null) {
      // Returns null when the description fragment has not been created.
      return getPagerAdapter().getDayFragment().getPremiumFab();
    }
    return null;
  }

  /**
   * Builds the three page fragments once and returns those same instances from createFragment, so
   * the getters always point at the fragments on screen.
   */
  private class CalendarPagerAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> fragments;

    private LunarDateInfoFragment dayFragment;

    private LunarCategoriesFragment activitiesFragment;

    private LunarPeriodsFragment biorhythmFragment;

    CalendarPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
      super(fm, lifecycle);
      fragments = new ArrayList<Fragment>();
      initFragments();
      notifyDataSetChanged();
    }

    private void initFragments() {
      // The fragments are created only while the list is empty, and each gets selectedDate as it
      // is when the adapter is built.
      if (fragments.isEmpty()) {
        fragments.clear();
        dayFragment = LunarDateInfoFragment.newInstance(selectedDate);
        fragments.add(dayFragment);

        activitiesFragment = LunarCategoriesFragment.newInstance(selectedDate);
        fragments.add(activitiesFragment);

        biorhythmFragment = LunarPeriodsFragment.newInstance(selectedDate);
        fragments.add(biorhythmFragment);
      }
    }

    @Override
    public Fragment createFragment(int position) {
      // Position 0 and any unexpected position map to the description fragment.
      switch (position) {
        case 1:
          return activitiesFragment;
        case 2:
          return biorhythmFragment;
        default:
          return dayFragment;
      }
    }

    @Override
    public int getItemCount() {
      // After initFragments this is 3, matching the three tab titles.
      return fragments != null && !fragments.isEmpty() ? fragments.size() : 0;
    }

    public LunarCategoriesFragment getActivitiesFragment() {
      return activitiesFragment;
    }

    public LunarDateInfoFragment getDayFragment() {
      return dayFragment;
    }

    public LunarPeriodsFragment getBiorhythmFragment() {
      return biorhythmFragment;
    }
  }

  /**
   * Refresh calendar in background
   */
  private class CalendarRefreshTask extends BaseCalendarTask<Calendar, Void, Void> {

    CalendarRefreshTask(Activity activity, long timeout, TimeUnit timeUnit) {
      super(activity, timeout, timeUnit);
    }

    @Override
    protected void onStartTask() {
    }

    @Override
    protected void onCancelledTask() {
      // cancel(true) lets the worker thread be interrupted when BaseCalendarTask reports a
      // cancellation.
      this.cancel(true);
    }

    @Override
    protected Void doInBackgroundTask(Calendar... calendar) {
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

      // Copies the date before the wait, so changes to selectedDate during the wait do not affect
      // this refresh.
      Calendar calendarVal = (Calendar) calendar[0].clone();
      // Polls every 100 ms until the month-change flag clears; an interruption is only logged, and
      // the loop keeps waiting.
      while (AppSettings.isCalendarMonthChanging()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // Runs the calculations on this worker thread, while refreshCalendar posts the view update
      // to the UI thread.
      refreshCalendar(calendarVal);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }


  }
}
