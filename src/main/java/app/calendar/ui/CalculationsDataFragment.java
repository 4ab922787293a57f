/*
 * Shows the calculated details for one moment, built from a day picked on a week calendar and a
 * time picked on a seek bar, and passes that moment to the parent fragment. bindData uses the
 * views found by setupViews, creates the calculator and the four child fragments, attaches them to
 * two pagers, then calls setupListeners, which wires the calendar and bar and selects the current
 * moment. A calendar tap, a bar change and selectDay all end in updateDetails, which recomputes
 * the calculator and copies its texts and colour states into the views and child fragments. The
 * range arrays persist across updates, so shown times change only when they move by more than two
 * minutes. While resumed, a handler redraws the calendar decorators every minute.
 */
package app.calendar.ui;

import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.AppLocale;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.data.SeriesTables;
import app.calendar.EventDecorator;
import app.prefs.AppSettings;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import paladin.com.mantra.ui.calculations.CalculationMainInterface;

public class CalculationsDataFragment extends BaseFragment {

    protected static final int VIEW_ONE_DAY = 4;

    protected MaterialCalendarView calendarView;
    protected ViewPager pager;
    protected TabLayout tabs;
    protected DiscreteSeekBar seekBar;
    protected TextView karanaValue;
    protected TextView varaValue;
    protected TextView tithiValue;
    protected TextView nakshatraValue;
    protected TextView yogaValue;
    protected TextView varaTitle;
    protected TextView tithiTitle;
    protected TextView nakshatraTitle;
    protected TextView yogaTitle;
    protected TextView karanaTitle;
    protected ViewPager sunMoonPager;
    protected TabLayout sunMoonTabs;
    protected ImageView weekDayBackground;

    /**
     * Handler with no explicit looper, so it posts to the looper of the thread that constructs the
     * fragment; it carries only the scheduleRefresh chain.
     */
    private final Handler handler = new Handler();

    /**
     * Rebuilt on every setupListeners call; applySelectedDate keeps it holding just the selected
     * day.
     */
    private EventDecorator dayDecorators;
    private DayDetailsFragment sunMoonSigns;
    private RashiFragment dayRecords;
    private PanchangListFragment rangeTimes;
    private PanchangDetailsFragment astroInfo;
    private VedicCalendar calculator;
    SeriesTables locationStore;
    /**
     * Both parses and formats range halves such as "5 Mar 06:12"; the pattern has no year, so
     * parsed dates land in 1970, and stored and new values are compared on that same basis.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM HH:mm", AppLocale.get());
    /**
     * Indexes 0 to 4 follow updateDetails: vara, tithi, nakshatra, yoga, karana; rangeEnds uses
     * the same order.
     */
    Date[] rangeStarts = {new Date(0), new Date(0), new Date(0), new Date(0), new Date(0)};
    Date[] rangeEnds = {new Date(0), new Date(0), new Date(0), new Date(0), new Date(0)};

    // Refreshes the calendar once a minute while the fragment is resumed.
    private void scheduleRefresh() {
        // Clearing first leaves at most one pending refresh, even if this runs while one is
        // already queued.
        handler.removeCallbacksAndMessages(null);
        calendarView.invalidateDecorators();
        handler.postDelayed(this::scheduleRefresh, 60000);
    }

    private class CalendarPagerAdapter extends FragmentPagerAdapter {
        /**
         * The array initializer copies rangeTimes and astroInfo when the adapter is built, so it
         * must be created after bindData assigns them; later reassignment of those fields does not
         * reach the adapter.
         */
        private Fragment[] fragments = new Fragment[]{
                rangeTimes,
                astroInfo
        };

        CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    private class SunMoonPagerAdapter extends FragmentPagerAdapter {
        /**
         * Same rule as the other adapter: sunMoonSigns and dayRecords must already be assigned
         * when this is constructed.
         */
        private Fragment[] fragments = new Fragment[]{
                sunMoonSigns,
                dayRecords
        };

        SunMoonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    public CalculationsDataFragment() {
        // Required empty public constructor
    }

    private Date parseDate(String text) {
        // On a parse failure the current time is returned, which then almost always differs by
        // more than two minutes from the stored value and replaces it.
        Date startDate = new Date();
        try {
            startDate = dateFormat.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    private void updateTopMargin() {
        // The top bar is the calendar's first child.
        int measuredTopbarHeight = calendarView.getChildAt(0).getMeasuredHeight();
        // Pushes the week-day background down by the top bar's measured height, so it must run
        // after layout, hence the post in setupListeners.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weekDayBackground.getLayoutParams();
        params.setMargins(params.leftMargin, measuredTopbarHeight, params.rightMargin, params.bottomMargin);
    }

    private void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Despite its name, today ends up as the tapped day with the seek bar's hour and minute.
        Calendar today = Calendar.getInstance();
        date.copyTo(today);
        today.set(Calendar.HOUR_OF_DAY, seekBar.getProgressHour());
        today.set(Calendar.MINUTE, seekBar.getProgressMinute());
        updateDetails(today, true);
        applySelectedDate(date);
        // The parent fragment must implement CalculationMainInterface; otherwise the cast throws.
        CalculationMainInterface parentFragment = (CalculationMainInterface) getParentFragment();
        parentFragment.setDate(today);

    }

    public static Fragment newInstance() {
        return new CalculationsDataFragment();
    }

    // Keeps the previously shown times unless they moved by more than two minutes.
    private String formatRange(String text, int varaIndex) {
        // text must contain the separator " – "; without it indexOf returns -1 and substring
        // throws. The +3 skips the separator's three characters.
        String start = text.substring(0, text.indexOf(" – "));
        String end = text.substring(text.indexOf(" – ") + 3);
        Date startDate = parseDate(start);
        Date endDate = parseDate(end);

        // Threshold is 120000 ms; a shift of exactly two minutes keeps the old value. Example:
        // stored start 5 Mar 06:12, new "5 Mar 06:13 – 6 Mar 07:40" gives a 60000 ms difference,
        // so the result is "5 Mar 06:12 – 6 Mar 07:40" if the end moved further.
        if (Math.abs(startDate.getTime() - rangeStarts[varaIndex].getTime()) > 2 * 60000)
            rangeStarts[varaIndex] = startDate;
        else
            start = dateFormat.format(rangeStarts[varaIndex]);

        if (Math.abs(endDate.getTime() - rangeEnds[varaIndex].getTime()) > 2 * 60000)
            rangeEnds[varaIndex] = endDate;
        else
            end = dateFormat.format(rangeEnds[varaIndex]);

        return start + " – " + end;
    }

    /**
     * State 0 gives the bad colour, 1 the good one, and any other value the neutral one; yoga only
     * ever passes 0 or 1 via isGood.
     */
    private void applyStateColor(TextView textView, int state) {
        switch (state) {
            case 0:
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.bad_day_color));
                break;
            case 1:
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.good_day_color));
                break;
            default:
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.neitral_day_color));
                break;
        }
    }

    private void underline(TextView tv) {
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void applySelectedDate(CalendarDay date) {
        // Clearing before adding keeps exactly one marked day.
        dayDecorators.clearDates();
        dayDecorators.addDate(date);
        calendarView.setSelectedDate(date);
    }

    private void updateDetails(Calendar cal, boolean clear) {
        // Every caller passes the full moment (day plus seek-bar time); calculator.update must run
        // before any getter below is read.
        AppSettings.setSelectedDate(cal);
        calculator.update(cal, true);
        varaValue.setText(calculator.getCurrentVara().text);
        applyStateColor(varaValue, calculator.getCurrentVara().getColor());
        tithiValue.setText(calculator.getCurrentTithi().text);
        applyStateColor(tithiValue, calculator.getCurrentTithi().getColor());
        nakshatraValue.setText(calculator.getCurrentNakshatra().text);
        applyStateColor(nakshatraValue, calculator.getCurrentNakshatra().getColor());
        yogaValue.setText(calculator.getCurrentYoga().text);
        applyStateColor(yogaValue, calculator.getCurrentYoga().isGood() ? 1 : 0);
        karanaValue.setText(calculator.getCurrentGraha().text);
        applyStateColor(karanaValue, calculator.getCurrentGraha().getColor());
        // The karana slots here and below are filled from the graha, hora and ruler getters.
        rangeTimes.setVara(formatRange(calculator.getDateRange(), 0));
        rangeTimes.setTithi(formatRange(calculator.getTithiRange(), 1));
        rangeTimes.setNakshatra(formatRange(calculator.getNakshatraTimeText(), 2));
        rangeTimes.setYoga(formatRange(calculator.getYogaText(), 3));
        rangeTimes.setKarana(formatRange(calculator.getHoraText(), 4));
        // When the subtitle is empty, the vara detail keeps whatever text it had before.
        if (!TextUtils.isEmpty(calculator.getCurrentVara().getSubtitle()))
            astroInfo.setVara(String.format("%s: %s", getString(R.string.ruler), calculator.getCurrentVara().getSubtitle()));
        astroInfo.setTithi(calculator.getTithiDescription());
        astroInfo.setNakshatra(calculator.getNakshatraDescription());
        astroInfo.setYoga(calculator.getYogaMeaning());
        astroInfo.setKarana(calculator.getRulerText());
        sunMoonSigns.updateDayInfo(calculator);
        sunMoonSigns.updateTara(calculator);
        sunMoonSigns.updateDayInfo(calculator);
        // Only rashis and month names depend on this flag; every call in this class passes true.
        if (clear) {
            dayRecords.updateRashis(getActivity(), calculator, cal, locationStore);
            dayRecords.updateMonthNames(getActivity(), calculator, cal, locationStore);
        }
    }

    public void selectToday() {
        // forceToNow is true, so the clock time sets the seek bar instead of the bar setting the
        // time.
        selectDay(Calendar.getInstance(), true);
    }

    /**
     * Inflates a fresh week_calendar at the same index in the same parent; setupListeners then
     * rebuilds the decorator, reinitialises the calculator and reselects the current moment.
     * Nothing happens if the view is null or detached.
     */
    public void replaceCalendarView() {
        if (calendarView != null) {
            ViewGroup parent = (ViewGroup) calendarView.getParent();
            if (parent != null) {
                int position = parent.indexOfChild(calendarView);
                parent.removeViewAt(position);
                calendarView = (MaterialCalendarView) getLayoutInflater().inflate(R.layout.week_calendar, parent, false);
                parent.addView(calendarView, position);
                setupListeners();
            }
        }
    }
    void setupListeners() {
        // Runs once the calendar has been measured.
        calendarView.post(this::updateTopMargin);
        // A new decorator is added on each call, so a reused calendar view would carry earlier
        // ones too.
        dayDecorators = EventDecorator.createMarkedP(new ArrayList<>());
        calendarView.addDecorator(dayDecorators);
        calendarView.setOnDateChangedListener(this::onDateSelected);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                CalendarDay selectedDate = calendarView.getSelectedDate();
                Calendar today = Calendar.getInstance();
                selectedDate.copyTo(today);
                today.set(Calendar.HOUR_OF_DAY, CalculationsDataFragment.this.seekBar.getProgressHour());
                today.set(Calendar.MINUTE, CalculationsDataFragment.this.seekBar.getProgressMinute());
                updateDetails(today, true);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Must precede the first updateDetails; it needs calculator, so bindData has to have run.
        calculator.init();

        updateDetails(Calendar.getInstance(), true);
        // selectDay recomputes again and sets the seek bar from the current clock time.
        selectDay(Calendar.getInstance(), true);

        dayDecorators.addDate(calendarView.getSelectedDate());
        // Redraws so the mark added just above appears.
        calendarView.invalidateDecorators();
    }

    @Override
    protected void setupViews(View view) {
        // A null view leaves every field bound to its previous view.
        if (view == null)
            return;
        // Every field is looked up again, so a recreated view is bound.
        calendarView = view.findViewById(R.id.calendarView);
        pager = view.findViewById(R.id.pagerCalculations);
        tabs = view.findViewById(R.id.tabsCalculations);
        seekBar = view.findViewById(R.id.dsbTimeSeekBar);
        karanaValue = view.findViewById(R.id.txtKaranaValue);
        varaValue = view.findViewById(R.id.txtVaraValue);
        tithiValue = view.findViewById(R.id.txtTithiValue);
        nakshatraValue = view.findViewById(R.id.txtNakshatraValue);
        yogaValue = view.findViewById(R.id.txtYogaValue);
        varaTitle = view.findViewById(R.id.txtVaraTitle);
        tithiTitle = view.findViewById(R.id.txtTithiTitle);
        nakshatraTitle = view.findViewById(R.id.txtNakshatraTitle);
        yogaTitle = view.findViewById(R.id.txtYogaTitle);
        karanaTitle = view.findViewById(R.id.txtKaranaTitle);
        sunMoonPager = view.findViewById(R.id.pagerSunMoonSingsCalculations);
        sunMoonTabs = view.findViewById(R.id.tabsSunMoonSingsCalculations);
        weekDayBackground = view.findViewById(R.id.ivGrayWeekDayBackground);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calculations_data_fragment;
    }

    @Override
    protected void bindData() {
        // The child fragments and calculator are created before the adapters and setupListeners,
        // which read them.
        locationStore = new SeriesTables(getActivity());
        rangeTimes = new PanchangListFragment();
        astroInfo = new PanchangDetailsFragment();
        calculator = new VedicCalendar(getActivity());
        sunMoonSigns = new DayDetailsFragment();
        dayRecords = new RashiFragment();
        pager.setAdapter(new CalendarPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(pager);
        sunMoonPager.setAdapter(new SunMoonPagerAdapter(getChildFragmentManager()));
        sunMoonTabs.setupWithViewPager(sunMoonPager);
        underline(varaTitle);
        underline(tithiTitle);
        underline(nakshatraTitle);
        underline(yogaTitle);
        underline(karanaTitle);

        // Last step, because it calls updateDetails, which uses every view and child fragment set
        // above.
        setupListeners();
    }

    @Override
    public void onPause() {
        // Stops the refresh chain; onResume restarts it, so decorators are redrawn only while
        // resumed.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs calendarView bound, because the first refresh runs immediately.
        scheduleRefresh();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Mutates the caller's Calendar. With forceToNow false the bar's time overwrites date's; with
     * true, date's time moves the bar and is then read back from it. Example: 10 Mar 14:37 with
     * true focuses 10 Mar, selects the range 11 Mar to 11 Mar, sets the bar for 14:37, then marks
     * and reports 10 Mar.
     */
    public void selectDay(Calendar date, boolean forceToNow) {
        // Returns before the views are bound, so calls made too early are ignored.
        if (calendarView == null)
            return;
        if (!forceToNow) {
            date.set(Calendar.HOUR_OF_DAY, seekBar.getProgressHour());
            date.set(Calendar.MINUTE, seekBar.getProgressMinute());
        }
        // The calendar view is moved to the page holding date, and the selected-date mark below
        // uses date itself.
        Calendar nextDay = (Calendar) date.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        calendarView.setCurrentDate(date);
        calendarView.selectRange(
                CalendarDay.from(nextDay),
                CalendarDay.from(nextDay));
        int focusPoint = DiscreteSeekBar.progressOf(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        seekBar.setProgress(focusPoint);
        if (forceToNow) {
            // Reading the time back from the bar keeps date equal to what the bar shows.
            date.set(Calendar.HOUR_OF_DAY, seekBar.getProgressHour());
            date.set(Calendar.MINUTE, seekBar.getProgressMinute());
        }
        updateDetails(date, true);
        applySelectedDate(CalendarDay.from(date));
        // Same parent requirement as in onDateSelected.
        CalculationMainInterface parentFragment = (CalculationMainInterface) getParentFragment();
        parentFragment.setDate(date);
    }
}
