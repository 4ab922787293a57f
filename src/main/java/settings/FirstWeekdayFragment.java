/*
 * Settings screen that chooses Monday or Sunday as the first day of the week. bindData wires both
 * checkboxes to select and ticks the one that matches AppLanguage.isMondayFirst(). A tap ticks one
 * box and clears the other, and only when the choice really changes does it store it and have
 * mainActivity redraw the month grid.
 */
package settings;

import android.view.View;
import android.widget.CheckBox;

import com.prolificinteractive.materialcalendarview.AppLanguage;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;

/**
 * The first day of the week in the calendars: Monday or Sunday. Two checkboxes act as a radio
 * pair, like the language screen; the choice is stored at once and the month grid built again.
 */
public class FirstWeekdayFragment extends BaseFragment {
    protected CheckBox mondayCheckBox;
    protected CheckBox sundayCheckBox;
    protected SettingsNavigator navigator;

    public static FirstWeekdayFragment newInstance() {
        return new FirstWeekdayFragment();
    }

    private void onMondayClick(View view) {
        select(true);
    }

    private void onSundayClick(View view) {
        select(false);
    }

    /**
     * The tapped box stays checked even when tapped again, so one day is always chosen.
     */
    private void select(boolean mondayFirst) {
        mondayCheckBox.setChecked(mondayFirst);
        sundayCheckBox.setChecked(!mondayFirst);
        // A CheckBox toggles itself before its click listener runs, so tapping the chosen day
        // again unticks it and the lines above tick it back; the store and the redraw are skipped
        // because the value is unchanged.
        if (AppLanguage.isMondayFirst() != mondayFirst) {
            AppLanguage.setMondayFirst(mondayFirst);
            mainActivity.redrawMonthCalendar();
        }
    }

    @Override
    protected void setupViews(View view) {
        if (view != null) {
            mondayCheckBox = view.findViewById(R.id.cbMonday);
            sundayCheckBox = view.findViewById(R.id.cbSunday);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_first_weekday;
    }

    @Override
    protected void bindData() {
        mondayCheckBox.setOnClickListener(this::onMondayClick);
        sundayCheckBox.setOnClickListener(this::onSundayClick);
        // The stored value is read again on every bind, so the boxes reflect a change made while
        // the screen was away.
        mondayCheckBox.setChecked(AppLanguage.isMondayFirst());
        sundayCheckBox.setChecked(!AppLanguage.isMondayFirst());
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator.setTitle(R.string.first_weekday);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }
}
