/*
 * Hosts the calendar section as a ViewFlipper of eight pages, each backed by a child fragment in
 * its own container. bindData adds the lunar calendar, day-score calendar and calculation
 * fragments at once. The category, category help, calculation-buy, date-info and date-about
 * fragments are added on demand by load methods guarded by loaded flags. Some show methods clear a
 * flag after showing their page, so the next loadMissingFragments call adds a fresh fragment to
 * that container. Each page change is followed by updateToolbar, which asks the host activity for
 * the toolbar of the displayed page, and several show methods reset the activity's main pager when
 * no flipper exists.
 */
package app.calendar;

import android.os.Handler;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.calendar.ui.CalculationMainFragment;
import app.categoryhelp.CategoryHelpFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import java.util.Calendar;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.calculations.CalculationBuyFragment;
import paladin.com.mantra.ui.category.CategoryFragment;

public class CalendarMainFragment extends BaseFragment
        implements
        BuySubscriptionInterface,
        CalculationBuyFragment.BuyCalculation {

    /**
     * Found in setupViews; while it is null, the show methods that check it either skip the page
     * change or reset the main pager.
     */
    ViewFlipper flipper;
    /**
     * Holds the last fragment created by loadDateAbout; showDateAbout updates it and the delayed
     * step sets its date.
     */
    DateAboutFragment dateAboutFragment = null;
    /**
     * One flag per on-demand child; a false flag makes loadMissingFragments add that fragment on
     * the next bindData or showCalendar.
     */
    private boolean categoryLoaded = false;
    private boolean categoryHelpLoaded = false;
    private boolean calculationBuyLoaded = false;
    private boolean dateInfoLoaded = false;
    private boolean dateAboutLoaded = false;

    /**
     * Runs 100 ms after showDateAbout posts it: sets the date, then flips to the date-about page
     * and refreshes the toolbar.
     */
    private void showDateAboutDelayed(Calendar d, DateAboutFragment.DateType dateType) {
        dateAboutFragment.setDate(d, dateType);
        flipper.setDisplayedChild(7);
        updateToolbar();
    }

    public static CalendarMainFragment newInstance() {
        return new CalendarMainFragment();
    }

    /**
     * Adds every on-demand child whose flag is false; date info starts with no date and date about
     * starts at the current time as calendar info.
     */
    private void loadMissingFragments() {
        if (!categoryLoaded) {
            loadCategory();
        }
        if (!categoryHelpLoaded) {
            loadCategoryHelp();
        }
        if (!dateInfoLoaded) {
            loadDefaultDateInfo();
        }
        if (!dateAboutLoaded) {
            loadDateAbout(Calendar.getInstance(), DateAboutFragment.DateType.CALENDAR_INFO);
        }
        if (!calculationBuyLoaded) {
            loadCalculationBuy();
        }
    }

    /**
     * Returns null while detached from an activity or when nothing sits in the container; the
     * three getters below follow the same pattern for their containers.
     */
    public CalculationMainFragment getCalculationFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                return (CalculationMainFragment) fm.findFragmentById(R.id.containerCalculation);
            }
        }
        return null;
    }

    public DayScoreFragment2 getCalendarFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                return (DayScoreFragment2) fm.findFragmentById(R.id.containerCalendar);
            }
        }
        return null;
    }

    public CategoryFragment getCategoryFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                return (CategoryFragment) fm.findFragmentById(R.id.containerCategory);
            }
        }
        return null;
    }

    public LunarCalendarFragment getLunarCalendarFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                return (LunarCalendarFragment) fm.findFragmentById(R.id.containerLunarCalendar);
            }
        }
        return null;
    }

    /**
     * -1 until setupViews has found the flipper.
     */
    public int getDisplayedChild() {
        if (flipper != null) {
            return flipper.getDisplayedChild();
        }
        return -1;
    }

    public void refreshCategories() {
        CategoryFragment c = getCategoryFragment();
        if (c != null) {
            c.selectDefaultCategory(true);
        }
    }

    public void showPaywall() {
        if (flipper != null) {
            AnalyticsManager.getInstance().getRouter().sendEvent("panchanga_paywall_view");
            flipper.setDisplayedChild(5);
            updateToolbar();
            // Clearing the flag after showing makes the next loadMissingFragments call add another
            // CalculationBuyFragment to its container.
            calculationBuyLoaded = false;
        } else {
            // No flipper means setupViews has not found the view, so the host's main pager is
            // reset instead.
            mainActivity.resetMainPager();
        }

    }

    public void showCategoryHelp() {
        if (flipper != null) {
            flipper.setDisplayedChild(3);
            updateToolbar();
        }
    }

    public void showCalculation() {
        if (flipper != null) {
            AnalyticsManager.getInstance().getRouter().sendEvent("panchanga_main_view");
            CalculationMainFragment c = getCalculationFragment();
            // Today is selected before the flip so the calculation page opens on the current day.
            if (c != null) {
                c.selectToday();
            }

            flipper.setDisplayedChild(4);
            updateToolbar();
        } else {
            mainActivity.resetMainPager();
        }
    }

    public void showCalendar() {
        // A purchase recorded in settings makes the calendar reload its month once; clearing the
        // flag keeps later visits from reloading again.
        if (AppSettings.isPurchaseFlag()) {
            DayScoreFragment2 c = getCalendarFragment();
            if (c != null) {
                c.reloadCurrentMonth();
            }
            AppSettings.setPurchaseFlag(false);
        }

        flipper.setDisplayedChild(1);
        updateToolbar();
        // Runs after the flip, so children cleared by showPlanner, showPaywall or showDateInfo are
        // added again while the calendar is shown.
        loadMissingFragments();
    }

    /**
     * Loads every on-demand child except the category fragment, which this page shows.
     */
    public void showPlanner() {
        AnalyticsManager.getInstance().getRouter().sendEvent("planner_main_view");
        if (mainActivity != null) {
            mainActivity.stopAnimation();
        }
        if (flipper != null) {
            flipper.setDisplayedChild(2);
        }

        updateToolbar();

        if (!categoryHelpLoaded) {
            loadCategoryHelp();
        }
        if (!dateInfoLoaded) {
            loadDefaultDateInfo();
        }
        if (!dateAboutLoaded) {
            loadDateAbout(Calendar.getInstance(), DateAboutFragment.DateType.CALENDAR_INFO);
        }
        if (!calculationBuyLoaded) {
            loadCalculationBuy();
        }

        // Clearing the flag makes the next showCalendar add a new CategoryFragment through
        // loadMissingFragments.
        categoryLoaded = false;
    }

    public void showDateAbout(Calendar c, DateAboutFragment.DateType dateType) {

        if (flipper != null) {
            if (!dateAboutLoaded) {
                loadDateAbout(c, dateType);
            }
            if (dateAboutFragment != null) {
                dateAboutFragment.updateDate(getActivity(), c, dateType);
                // The fragment is updated at once, but the flip waits 100 ms on a Handler bound to
                // the calling thread's looper.
                new Handler().postDelayed(() -> showDateAboutDelayed(c, dateType), 100L);
            }
        } else {
            mainActivity.resetMainPager();
        }
    }

    public void showDateInfo(Calendar d) {
        if (flipper != null) {
            loadDateInfo(d);
            flipper.setDisplayedChild(6);
            updateToolbar();
            // Same reset as in showPaywall: the next loadMissingFragments adds a new default
            // DateInfoFragment.
            dateInfoLoaded = false;
        } else {
            mainActivity.resetMainPager();
        }
    }

    public void showLunarCalendar() {
        flipper.setDisplayedChild(0);
        updateToolbar();
        LunarCalendarFragment c = getLunarCalendarFragment();
        if (c != null) {
            // The second tab is refreshed after the page is already visible.
            c.refreshSecondTab();
        }
    }

    public void restoreView() {
        // Only stored states 1 and 0 change the page; any other value leaves the current page as
        // it is.
        if (AppSettings.getCalendarStateToBack() == 1) {
            showCalendar();
        }
        if (AppSettings.getCalendarStateToBack() == 0) {
            showLunarCalendar();
        }
    }

    // Flipper pages: 0 lunar calendar, 1 calendar grid, 2 category, 3 category help,
    // 4 calculation, 5 calculation buy, 6 date info, 7 date about
    public void updateToolbar() {
        // i stays -1 when there is no flipper; that case returns early and shows the lunar toolbar
        // only if an activity is attached.
        int i = -1;
        if (flipper != null) {
            i = flipper.getDisplayedChild();
        }

        if (flipper == null) {
            if (mainActivity != null) {
                mainActivity.showLunarCalendarToolbar();
            }
            return;
        } else
            switch (i) {
                case 0:
                    mainActivity.showLunarCalendarToolbar();
                    break;
                case 1:
                    mainActivity.showCalendarToolbar();
                    break;
                case 2:
                    mainActivity.showCategorySelectToolbar();
                    break;
                case 3:
                    mainActivity.showCategoryHelpToolbar();
                    break;
                case 4:
                    mainActivity.showCalculationToolbar();
                    break;
                case 5:
                    mainActivity.showCalculationBuyToolbar();
                    break;
                case 6:
                    mainActivity.showDateInfoToolbar();
                    break;
                case 7:
                    mainActivity.showDateAboutToolbar();
                    break;
                // Any index outside 0 to 7 also falls back to the lunar calendar toolbar.
                default:
                    mainActivity.showLunarCalendarToolbar();
                    break;
            }
    }

    @Override
    public void buyCalculation() {
        // The purchase is recorded in settings before showCalculation runs.
        AppSettings.enableBuyCalculation();
        showCalculation();
    }

    @Override
    protected void setupViews(View v) {
        if (v != null) {
            flipper = v.findViewById(R.id.viewFlipper);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calendar_main;
    }

    @Override
    protected void bindData() {
        // Nothing is added while detached; the three fixed children go in first, then the
        // on-demand ones.
        if (getActivity() == null)
            return;

        AppUtils.addFragment(getChildFragmentManager(), R.id.containerLunarCalendar, LunarCalendarFragment.newInstance(), "LunarCalendarFragment", null, null);
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerCalendar, DayScoreFragment2.newInstance(), "CalendarDataFragment", null, null);
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerCalculation, CalculationMainFragment.newInstance(), "CalculationMainFragment", null, null);

        loadMissingFragments();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity())
                .getActivityComponent()
                .inject(this);
    }

    public void loadCalculationBuy() {
        // Each load method returns early while detached and leaves its flag false, so a later call
        // tries again.
        if (getActivity() == null)
            return;
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerCalculationBuy, CalculationBuyFragment.newInstance(), "CalculationBuyFragment", null, null);
        calculationBuyLoaded = true;
    }

    public void loadCategory() {
        if (getActivity() == null)
            return;
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerCategory, CategoryFragment.newInstance(), "CategoryFragment", null, null);
        categoryLoaded = true;
    }

    public void loadCategoryHelp() {
        if (getActivity() == null)
            return;
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerCategoryHelp, CategoryHelpFragment.newInstance(), "CategoryHelpFragment", null, null);
        categoryHelpLoaded = true;
    }

    @Override
    public void updateSubscription() {
        // Forwards to each of the four children reachable through the getters that exists; the
        // other on-demand children are not called here.
        LunarCalendarFragment l = getLunarCalendarFragment();
        if (l != null) {
            l.updateSubscription();
        }

        DayScoreFragment2 calendarFragment = getCalendarFragment();
        if (calendarFragment != null) {
            calendarFragment.updateSubscription();
        }

        CalculationMainFragment calculationFragment = getCalculationFragment();
        if (calculationFragment != null) {
            calculationFragment.updateSubscription();
        }

        CategoryFragment categoryFragment = getCategoryFragment();
        if (categoryFragment != null) {
            categoryFragment.updateSubscription();
        }
    }

    public void loadDateAbout(Calendar d, DateAboutFragment.DateType dateType) {
        if (getActivity() == null)
            return;
        // The instance is kept so showDateAbout can update it; it is added with a fade transition.
        dateAboutFragment = DateAboutFragment.newInstance(getActivity(), d, dateType);
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerDateAbout, dateAboutFragment, "DateAboutFragment", FragmentTransaction.TRANSIT_FRAGMENT_FADE, null);
        dateAboutLoaded = true;
    }

    public void loadDefaultDateInfo() {
        // Adds the date-info fragment with a null date, as loadMissingFragments and showPlanner
        // do.
        loadDateInfo(null);
    }

    public void loadDateInfo(Calendar d) {
        if (getActivity() == null)
            return;
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerDateInfo, DateInfoFragment.newInstance(getActivity(), d), "DateInfoFragment", null, null);
        dateInfoLoaded = true;
    }

    public void loadLunarCalendar() {
        // Keeps no loaded flag and calls addFragment again for the container bindData already
        // filled.
        if (getActivity() == null)
            return;
        AppUtils.addFragment(getChildFragmentManager(), R.id.containerLunarCalendar, LunarCalendarFragment.newInstance(), "LunarCalendarFragment", null, null);
    }

}
