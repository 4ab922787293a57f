/*
 * Lists the screens whose dependencies are filled in through this component, with one inject
 * overload per fragment, dialog or activity type across the calendar, horoscope, transits,
 * settings, city search, premium, category and mantra screens. ConfigPersistentComponent hands out
 * an instance built from an ActivityModule. Java picks the overload by the argument's compile-time
 * type, so a caller must pass the concrete screen type, and a new screen type needs a new method
 * here.
 */
package paladin.com.mantra.injection.component;

import pelnozo.PremiumFragment;

import app.affirmations.AffirmationsFragment;

import app.calendar.ui.DayDetailsFragment;
import app.calendar.ui.RashiFragment;
import app.calendar.ui.PanchangListFragment;
import app.calendar.ui.PanchangDetailsFragment;
import app.calendar.ui.CalculationMainFragment;
import app.calendar.ui.SelectDayFragment;
import app.calendar.ui.CalculationsDataFragment;

import app.calendar.DayScoreFragment;
import app.calendar.LunarPeriodsFragment;
import app.calendar.DayScoreFragment2;
import app.calendar.LunarCategoriesFragment;
import app.calendar.CategoryDescriptionFragment;
import app.calendar.CalendarMainFragment;
import app.calendar.DateInfoFragment;
import app.calendar.DateAboutFragment;
import app.calendar.LunarDateInfoFragment;
import app.calendar.LunarCalendarFragment;

import transits.HoroscopeTransitsFragment;

import settings.HelpInfoFragment;
import settings.HelpMainFragment;
import settings.NotificationSettingsFragment;
import settings.MainSettingsFragment;
import settings.LanguageSettingsFragment;
import settings.SettingsLocationFragment;
import settings.BirthDataFragment;
import settings.DevSettingsFragment;
import settings.FirstWeekdayFragment;
import settings.SettingsFragment;

import app.horoscope.ui.HoroscopeFragment;
import app.horoscope.ui.HoroscopeMainFragment;

import ui.citysearch.CitySearchFragment;
import ui.citysearch.SelectCityFragment;

import paladin.com.mantra.injection.PerActivity;
import paladin.com.mantra.ui.RadioPremiumInvitationActivity;
import paladin.com.mantra.ui.calculations.CalculationBuyFragment;
import paladin.com.mantra.ui.category.CategoryFragment;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import paladin.com.mantra.ui.mantras.PlayerFragment;
import paladin.com.mantra.ui.mantras.PlaylistFragment;
import paladin.com.mantra.ui.mantras.AddPlaylistFragment;
import paladin.com.mantra.ui.mantras.MantrasPlanetFragment;
import paladin.com.mantra.ui.mantras.ChangePlaylistFragment;
import paladin.com.mantra.ui.mantras.AddTracksFragment;
import paladin.com.mantra.ui.mantras.MantrasFragment;
import paladin.com.mantra.ui.mantras.MantraDownloadDialog;
import paladin.com.mantra.ui.mantras.MantraInfoFragment;
import paladin.com.mantra.ui.mantras.GodMantrasFragment;
import paladin.com.mantra.ui.mantras.MantrasFragment2;

/**
 * This component inject dependencies to all Activities across the application
 */
@PerActivity
public interface ActivityComponent {

    void inject(PremiumFragment premiumFragment);

    /**
     * The fully qualified name refers to the same AffirmationsFragment class as the import, so
     * this is one overload, not two.
     */
    void inject(app.affirmations.AffirmationsFragment affirmationsFragment);

    /**
     * Calendar screens from app.calendar.ui come first, followed by those from app.calendar.
     */
    void inject(DayDetailsFragment dayDetailsFragment);

    void inject(RashiFragment rashiFragment);

    void inject(PanchangListFragment panchangListFragment);

    void inject(PanchangDetailsFragment fragment);

    void inject(CalculationMainFragment fragment);

    void inject(SelectDayFragment fragment);

    void inject(CalculationsDataFragment fragment);

    void inject(LunarCategoriesFragment fragment);

    void inject(DayScoreFragment fragment);

    void inject(CategoryDescriptionFragment fragment);

    void inject(LunarPeriodsFragment fragment);

    /**
     * DayScoreFragment2 is a separate class from DayScoreFragment, so both overloads coexist
     * without clashing.
     */
    void inject(DayScoreFragment2 fragment);

    void inject(CalendarMainFragment calendarMainFragment);

    void inject(DateAboutFragment dateAboutFragment);

    /**
     * A nested class is its own type, so DateInfoFragment.DateTextFragment needs this overload
     * separate from the one for its outer fragment.
     */
    void inject(DateInfoFragment.DateTextFragment dateTextFragment);

    void inject(DateInfoFragment dateInfoFragment);

    void inject(LunarDateInfoFragment lunarDateInfoFragment);

    void inject(LunarCalendarFragment lunarCalendarFragment);

    void inject(HoroscopeTransitsFragment horoscopeTransitsFragment);

    void inject(HoroscopeFragment horoscopeFragment);

    void inject(HoroscopeMainFragment horoscopeMainFragment);

    /**
     * The parameter is named settingsMainFragment but its type is SettingsFragment; a
     * MainSettingsFragment resolves to its own overload below.
     */
    void inject(SettingsFragment settingsMainFragment);

    void inject(HelpInfoFragment helpInfoFragment);

    void inject(HelpMainFragment helpMainFragment);

    void inject(NotificationSettingsFragment notificationSettingsFragment);

    void inject(MainSettingsFragment mainSettingsFragment);

    void inject(LanguageSettingsFragment languageSettingsFragment);

    void inject(SettingsLocationFragment settingsLocationFragment);

    void inject(BirthDataFragment birthDataFragment);

    void inject(DevSettingsFragment devSettingsFragment);

    void inject(FirstWeekdayFragment firstWeekdayFragment);

    void inject(CitySearchFragment citySearchFragment);

    void inject(SelectCityFragment selectCityFragment);

    /**
     * Besides fragments, two activity types and one dialog go through this component:
     * RadioPremiumInvitationActivity here, and MainActivity and MantraDownloadDialog further down.
     */
    void inject(RadioPremiumInvitationActivity radioPremiumInvitationActivity);

    void inject(CalculationBuyFragment calculationBuyFragment);

    void inject(CategoryFragment categoryFragment);

    void inject(MainActivity mainActivity);

    /**
     * Mantra screens from paladin.com.mantra.ui.mantras; PlaylistFragment's parameter name differs
     * from its type, but only the type selects the overload.
     */
    void inject(PlayerFragment playerFragment);

    void inject(PlaylistFragment hostNewFragment);

    void inject(AddPlaylistFragment addPlaylistFragment);

    void inject(MantrasPlanetFragment mantrasPlanetFragment);

    void inject(ChangePlaylistFragment changePlaylistFragment);

    void inject(AddTracksFragment addTracksFragment);

    void inject(MantrasFragment mantrasFragment);

    void inject(MantraDownloadDialog mantraDownloadDialog);

    /**
     * Like DateTextFragment, MantraContentFragment is nested inside MantraInfoFragment and gets
     * its own overload.
     */
    void inject(MantraInfoFragment.MantraContentFragment mantraContentFragment);

    void inject(MantraInfoFragment mantraInfoFragment);

    void inject(GodMantrasFragment godMantrasFragment);

    /**
     * MantrasFragment2 is a different class from MantrasFragment, so the two overloads do not
     * clash.
     */
    void inject(MantrasFragment2 mantrasFragment);
}
