package pelnozo;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

import settings.SettingsFragment;
import app.affirmations.AffirmationsFragment;
import app.calendar.CalendarMainFragment;
import app.horoscope.ui.HoroscopeFragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mantras.MantrasFragment2;
import paladin.com.mantra.ui.mantras.MantrasNavigationManager;

/**
 * Bottom-navigation pager with five fixed pages. The titles, iconIds, activeIconIds and pages
 * lists are index-aligned and must stay in the same order as the createFragment switch.
 */
public class LockedSectionsPagerAdapter extends FragmentStateAdapter {
		
	private FragmentManager fragmentManager;
	
	private ArrayList pages;
	
	private ArrayList titles;
	
	private ArrayList iconIds;

	private ArrayList activeIconIds;
	
	private Context context;

	private CalendarMainFragment calendarPage;

	public MantrasNavigationManager navigationManager;

	private MantrasFragment2 mantrasPage;

	private AffirmationsFragment affirmationsPage;

	private SettingsFragment settingsPage;

	private HoroscopeFragment extraPage;

	private CalendarMainFragment plannerPage;

	/**
	 * Pages are built eagerly here, so every getter returns a non-null fragment after
	 * construction, except getExtraPage.
	 */
	public LockedSectionsPagerAdapter(
			FragmentManager fm,
			Lifecycle lifecycle,
			Context context) {
		super(fm, lifecycle);
		Log.e("Adapter2", "SectionsLockedPagerAdapter2. fragments=" + fm.getFragments().size());

		this.pages = new ArrayList();
		this.titles = new ArrayList();
		this.iconIds = new ArrayList();
		this.activeIconIds = new ArrayList();
		this.fragmentManager = fm;
		this.context = context;

		initPages();
		notifyDataSetChanged();
	}

	private void initPages() {
		Log.e("Adapter2", "initialArrays. pages=" + pages.size());
		Log.e("Adapter2", "initialArrays. fragments=" + fragmentManager.getFragments().size());
		// The lists are only filled while pages is empty, so a second call adds no duplicate
		// pages.
		if (pages.isEmpty()) {
			pages.clear();
			titles.clear();
			iconIds.clear();
			activeIconIds.clear();

			// Index 0 is the calendar, 1 planner, 2 mantras, 3 affirmations and 4 settings.
			// createFragment relies on this order.
			titles.add(context.getString(R.string.space_n_calendar));
			iconIds.add(R.drawable.ic_calendar);
			activeIconIds.add(R.drawable.ic_calendar_act);
			calendarPage = CalendarMainFragment.newInstance();
			pages.add(calendarPage);

			titles.add(context.getString(R.string.planner));
			iconIds.add(R.drawable.ic_planner);
			activeIconIds.add(R.drawable.ic_planner_act);
			// The planner is a second, separate CalendarMainFragment instance, distinct from
			// calendarPage.
			plannerPage = CalendarMainFragment.newInstance();
			pages.add(plannerPage);

			titles.add(context.getString(R.string.space_n_mantres));
			iconIds.add(R.drawable.ic_mantras);
			activeIconIds.add(R.drawable.ic_mantras_act);
			mantrasPage = MantrasFragment2.newInstance();
			pages.add(mantrasPage);

			titles.add(context.getString(R.string.affirmations));
			iconIds.add(R.drawable.ic_affirmations);
			activeIconIds.add(R.drawable.ic_affirmations_act);
			affirmationsPage = AffirmationsFragment.newInstance();
			pages.add(affirmationsPage);

			titles.add(context.getString(R.string.space_n_settings));
			iconIds.add(R.drawable.ic_settings);
			activeIconIds.add(R.drawable.ic_settings_act);
			settingsPage = SettingsFragment.newInstance();
			pages.add(settingsPage);

			Log.e("Adapter2", "initialArrays. resume pages=" + pages.size());
		}
	}

	@Override
	public Fragment createFragment(int i) {
		switch (i) {
			case 1:
				return plannerPage;
			case 2:
				return mantrasPage;
			case 3:
				return affirmationsPage;
			case 4:
				return settingsPage;
			default:
				return calendarPage;
		}
	}

	@Override
	public int getItemCount() {
		// Always 5 after construction; 0 only if pages were never filled.
		return (pages == null || pages.isEmpty()) ? 0 : pages.size();
	}

	public AffirmationsFragment getAffirmationsPage() {
		return affirmationsPage;
	}

	public CalendarMainFragment getCalendarPage() {
		return calendarPage;
	}

	public HoroscopeFragment getExtraPage() {
		return extraPage;
	}

	/**
	 * Returns -1 for a fragment not among the five pages, including extraPage.
	 */
	public int indexOfPage(Object page) {
		return pages.indexOf((Fragment) page);
	}

	public MantrasFragment2 getMantrasPage() {
		return mantrasPage;
	}

	public CalendarMainFragment getPlannerPage() {
		return plannerPage;
	}

	public SettingsFragment getSettingsPage() {
		return settingsPage;
	}

	/**
	 * Out-of-range indices return 0 instead of throwing.
	 */
	public int getIconResId(int index) {
		if ((index >= 0) && (index < iconIds.size())) {
			return (int) iconIds.get(index);
		} else {
			return 0;
		}
	}

	public int getActiveIconResId(int index) {
		if ((index >= 0) && (index < activeIconIds.size())) {
			return (int) activeIconIds.get(index);
		} else {
			return 0;
		}
	}

	/**
	 * Out-of-range indices return the R.string.empty resource instead of throwing.
	 */
	public String getTitle(Context context, int index) {
		if ((index >= 0) && (index < titles.size())) {
			return (String) titles.get(index);
		} else {
			return context.getString(R.string.empty);
		}
	}

	/**
	 * Every page is null-checked because extraPage is not built in initPages. notifyDataSetChanged
	 * runs last, after all pages have updated.
	 */
	public void refreshSubscriptions() {
		Log.e("Adapter2", "updateSubscription. pages=" + pages.size());
		Log.e("Adapter2", "updateSubscription. fragments=" + fragmentManager.getFragments().size());
		if (calendarPage != null) {
			calendarPage.updateSubscription();
		}
		if (mantrasPage != null) {
			mantrasPage.updateSubscription();
		}
		if (settingsPage != null) {
			settingsPage.updateSubscription();
		}
		if (affirmationsPage != null) {
			affirmationsPage.updateSubscription();
		}
		if (extraPage != null) {
			extraPage.updateSubscription();
		}
		if (plannerPage != null) {
			plannerPage.updateSubscription();
		}
		if (navigationManager != null) {
			navigationManager.updateSubFragmentAdapters();
		}
		notifyDataSetChanged();
	}

}
