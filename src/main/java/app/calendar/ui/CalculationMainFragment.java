/*
 * Hosts two child fragments in a ViewFlipper: page 0 shows the calculation data and page 1 shows a
 * date selector. bindData places a CalculationsDataFragment in one container and a
 * SelectDayFragment in the other, both in the child fragment manager. Every page switch also moves
 * mainActivity's toolbar to the matching state. Date changes go to the data fragment through
 * selectDay, and the picker is moved through setDate. The methods that look children up by
 * container id rely on bindData having run first.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.ViewFlipper;

import java.util.Calendar;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.calculations.CalculationMainInterface;

public class CalculationMainFragment extends BaseFragment implements CalculationMainInterface, BuySubscriptionInterface {

    /**
     * Page 0 is the data page and page 1 the select-date page; the field stays null until
     * setupViews receives a non-null view.
     */
    protected ViewFlipper flipper;

    public static CalculationMainFragment newInstance() {
        CalculationMainFragment fragment = new CalculationMainFragment();
        return fragment;
    }

    private void showCalculationData() {
        flipper.setDisplayedChild(0);
        mainActivity.showCalculationDataToolbarState();
    }

    private void showSelectDate() {
        flipper.setDisplayedChild(1);
        mainActivity.showCalculationSelectDateToolbarState();
    }

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            flipper = view.findViewById(R.id.viewFlipper);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calculation_main;
    }

    @Override
    protected void bindData() {
        // Both children go into the child fragment manager, so later findFragmentById calls with
        // these container ids return them.
        AppUtils.replaceFragment(getChildFragmentManager(), R.id.containerCalculation,
                CalculationsDataFragment.newInstance(), "CalculationsDataFragment",
                null, null);

        AppUtils.replaceFragment(getChildFragmentManager(), R.id.containerSelectDate,
                SelectDayFragment.newInstance(), "CalculationSelectDayFragment",
                null, null);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Back from the data page leaves this screen for category selection, while back from the date
     * page only returns to the data page.
     */
    public void handleBack() {
        if (flipper.getDisplayedChild() == 0) {
            mainActivity.showSelectCategoryData();
        } else {
            showCalculationData();
        }
    }

    public void refreshCalculations() {
        // The cast result is used without a null check, so this needs the data fragment to be
        // attached already.
        CalculationsDataFragment calculationsDataFragment = (CalculationsDataFragment) getChildFragmentManager().findFragmentById(R.id.containerCalculation);
        calculationsDataFragment.selectToday();
    }

    public void refreshData() {
        CalculationsDataFragment calculationsDataFragment = (CalculationsDataFragment) getChildFragmentManager().findFragmentById(R.id.containerCalculation);
        calculationsDataFragment.replaceCalendarView();
    }

    @Override
    public void updateSubscription() {
    }

    public void showSelectDayPage() {
        showSelectDate();
    }

    public void selectToday() {
        selectDay(Calendar.getInstance(), true);
    }

    /**
     * SelectDayFragment calls this with hilightIfPossible false, and selectToday and resetToToday
     * pass true; after forwarding, the flipper always returns to the data page.
     */
    @Override
    public void selectDay(Calendar day, boolean hilightIfPossible) {
        CalculationsDataFragment calculationsDataFragment = (CalculationsDataFragment) getChildFragmentManager().findFragmentById(R.id.containerCalculation);
        calculationsDataFragment.selectDay(day, hilightIfPossible);
        showCalculationData();
    }

    @Override
    public void setDate(Calendar day) {
        // Only this lookup is null-checked; if the picker fragment is not attached yet, the call
        // is skipped.
        if ((SelectDayFragment) getChildFragmentManager().findFragmentById(R.id.containerSelectDate) != null) {
            SelectDayFragment selectDayFragment = (SelectDayFragment) getChildFragmentManager().findFragmentById(R.id.containerSelectDate);
            selectDayFragment.setDate(day);
        }
    }

    /**
     * The same Calendar instance moves both the picker and the data page to the current moment
     * before the data page is shown.
     */
    public void resetToToday() {
        Calendar today = Calendar.getInstance();
        SelectDayFragment selectDayFragment = (SelectDayFragment) getChildFragmentManager().findFragmentById(R.id.containerSelectDate);
        selectDayFragment.setDate(today);
        selectDay(today, true);
        showCalculationData();
    }

}
