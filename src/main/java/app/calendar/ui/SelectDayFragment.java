/*
 * Lets the user pick a date with three number pickers for year, month and day. bindData sets the
 * year range 1900–2099, months 1–12 and today's date, and registers scroll listeners that rebuild
 * the day range whenever the year or month moves. Pressing the select button builds a Calendar and
 * passes it to the parent fragment, which must implement CalculationMainInterface. The parent
 * moves the pickers through setDate.
 */
package app.calendar.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import java.util.Calendar;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.calculations.CalculationMainInterface;

public class SelectDayFragment extends BaseFragment {

    protected MaterialNumberPicker yearPicker;
    protected MaterialNumberPicker monthPicker;
    protected MaterialNumberPicker dayPicker;

    public static Fragment newInstance() {
        SelectDayFragment fragment = new SelectDayFragment();
        return fragment;
    }

    /**
     * The month is 1-based here, since the month picker runs from 1 to 12.
     */
    private void updateDayPicker(int day) {
        int maxVal = dayPicker.getMaxValue();
        int newMaxVal = AppUtils.getDaysInMonth(getSelectedYear(), getSelectedMonth());
        String[] days = new String[newMaxVal];
        for (int i = 0; i < AppUtils.getDaysInMonth(getSelectedYear(), getSelectedMonth()); i++) {
            days[i] = "" + (i + 1);
        }

        // The value is reset to 1 first so it stays inside the range while the maximum changes.
        // Going from 31 days to 28, the maximum is cut first and the 28 labels are set after it;
        // when growing, the labels go in before the maximum.
        dayPicker.setMinValue(1);
        dayPicker.setValue(1);
        // displayed values must never be shorter than the value range
        if (newMaxVal > maxVal) {
            dayPicker.setDisplayedValues(days);
            dayPicker.setMaxValue(AppUtils.getDaysInMonth(getSelectedYear(), getSelectedMonth()));
        } else {
            dayPicker.setMaxValue(AppUtils.getDaysInMonth(getSelectedYear(), getSelectedMonth()));
            dayPicker.setDisplayedValues(days);
        }
        // The previous day is kept when isValidDay accepts it for the new year and month, and
        // otherwise falls back to 1.
        dayPicker.setValue(AppUtils.isValidDay(getSelectedYear(), getSelectedMonth(), day) ? day : 1);
    }

    public int getSelectedDay() {
        return dayPicker.getValue();
    }

    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }

    private void onSelectDateClicked(View view) {
        applySelectedDate();
    }

    /**
     * Runs on every scroll-state change, so the day range follows the year picker while the chosen
     * day is kept where possible.
     */
    private void onYearScrolled(NumberPicker view, int scrollState) {
        updateDayPicker(getSelectedDay());
    }

    private void onMonthScrolled(NumberPicker view, int scrollState) {
        updateDayPicker(getSelectedDay());
    }

    /**
     * Calendar.getInstance keeps the current time of day, and set changes only the date; the month
     * is reduced by 1 because Calendar months start at 0.
     */
    public void applySelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getSelectedYear(), getSelectedMonth() - 1, getSelectedDay());

        ((CalculationMainInterface) getParentFragment()).selectDay(calendar, false);
    }

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            yearPicker = view.findViewById(R.id.numberPickerDateYear);
            monthPicker = view.findViewById(R.id.numberPickerDateMonth);
            dayPicker = view.findViewById(R.id.numberPickerDateDay);

            // The click listener is set on every call, like the picker lookups.
            view.findViewById(R.id.textSelectDate).setOnClickListener(this::onSelectDateClicked);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calculation_select_day;
    }

    @Override
    protected void bindData() {
        Calendar cal = Calendar.getInstance();

        // 200 labels cover 1900 to 2099 (2099 - 1900 + 1 = 200), so index i shows the year 1900 +
        // i.
        String[] years = new String[200];
        for (int i = 0; i <= years.length - 1; i++) {
            years[i] = String.format("%d", i + 1900);
        }

        // The month array needs at least 12 entries to cover the 1–12 range.
        String[] months = getActivity().getResources().getStringArray(R.array.dialog_date_month);

        // Both ranges are set before the displayed values, so each array is checked against the
        // full range.
        yearPicker.setMinValue(1900);
        monthPicker.setMinValue(1);

        yearPicker.setMaxValue(2099);
        monthPicker.setMaxValue(12);

        yearPicker.setDisplayedValues(years);
        monthPicker.setDisplayedValues(months);

        yearPicker.setOnScrollListener(this::onYearScrolled);
        monthPicker.setOnScrollListener(this::onMonthScrolled);

        // The current date is read through the formats and parsed as integers, and the day picker
        // is built last because its range depends on the year and month.
        yearPicker.setValue(Integer.parseInt(AppUtils.yearFormat.format(cal.getTime())));
        monthPicker.setValue(Integer.parseInt(AppUtils.monthFormat.format(cal.getTime())));
        updateDayPicker(Integer.parseInt(AppUtils.dayFormat.format(cal.getTime())));
        // Blocks focus on the pickers' inner fields so values change only by scrolling.
        yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setWrapSelectorWheel(true);
        monthPicker.setWrapSelectorWheel(true);
        dayPicker.setWrapSelectorWheel(true);
        AppUtils.setDividerColor(yearPicker, ContextCompat.getColor(getActivity(), R.color.categories_separator_color));
        AppUtils.setDividerColor(monthPicker, ContextCompat.getColor(getActivity(), R.color.categories_separator_color));
        AppUtils.setDividerColor(dayPicker, ContextCompat.getColor(getActivity(), R.color.categories_separator_color));

    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * If the pickers are not bound yet, they are bound from getView(); if that is still null, the
     * call does nothing. Setting the values does not run the scroll listeners, so the day range is
     * rebuilt here directly.
     */
    public void setDate(Calendar date) {
        if (null == yearPicker) {
            setupViews(getView());
        }
        if (null != yearPicker) {
            yearPicker.setValue(Integer.parseInt(AppUtils.yearFormat.format(date.getTime())));
            monthPicker.setValue(Integer.parseInt(AppUtils.monthFormat.format(date.getTime())));
            updateDayPicker(Integer.parseInt(AppUtils.dayFormat.format(date.getTime())));
        }
    }
}
