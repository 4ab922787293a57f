/*
 * Supplies activities and fragments with shared objects taken from an ApplicationComponent. The
 * Builder must receive a non-null ApplicationComponent before build(). After that,
 * activityComponent(ActivityModule) creates a new inner ActivityComponentImpl on each call. Each
 * inject overload either leaves its target unchanged or hands it to one private helper. That
 * helper reads objects from applicationComponent, checks each one for null and writes it into the
 * target through a static setter class. Adapters and the CallPauseListener are built fresh on each
 * request, while other objects come from accessor calls, so whether those are shared depends on
 * applicationComponent.
 */
package app.injection.component;

import app.affirmations.AffirmationsFragment;

import app.calendar.ui.CalculationMainFragment;
import app.calendar.ui.CalculationsDataFragment;
import app.calendar.ui.DayDetailsFragment;
import app.calendar.ui.PanchangDetailsFragment;
import app.calendar.ui.PanchangListFragment;
import app.calendar.ui.RashiFragment;
import app.calendar.ui.SelectDayFragment;

import app.calendar.CalendarMainFragment;
import app.calendar.CategoryDescriptionFragment;
import app.calendar.DateAboutFragment;
import app.calendar.DateInfoFragment;
import app.calendar.DayScoreFragment;
import app.calendar.DayScoreFragment2;
import app.calendar.CalendarFragmentBinder;
import app.calendar.LunarCalendarFragment;
import app.calendar.LunarCategoriesFragment;
import app.calendar.LunarDateInfoFragment;
import app.calendar.LunarPeriodsFragment;

import ui.citysearch.CitySearchFragment;
import ui.citysearch.GlobalFunctionsBinder;
import ui.citysearch.SelectCityFragment;
import ui.citysearch.SelectCityFragmentInjector;

import transits.HoroscopeTransitsFragment;

import dagger.internal.Preconditions;

import app.horoscope.ui.HoroscopeFragment;
import app.horoscope.ui.HoroscopeFragmentBinder;
import app.horoscope.ui.HoroscopeMainFragment;
import app.horoscope.ui.HoroscopeMainFragmentBinder;

import injection.ActivityModule;

import pelnozo.CallPauseListener;
import pelnozo.CallPauseListenerBinder;
import pelnozo.CallPauseListenerFactory;
import pelnozo.PremiumFragment;

import settings.BirthDataFragment;
import settings.BirthDataFragmentInjector;
import settings.DevSettingsFragment;
import settings.DevSettingsFragmentInjector;
import settings.FirstWeekdayFragment;
import settings.FirstWeekdayFragmentInjector;
import settings.HelpInfoFragment;
import settings.HelpMainFragment;
import settings.HelpMainFragmentInjector;
import settings.LanguageSettingsFragment;
import settings.LanguageSettingsFragmentInjector;
import settings.LocationFragmentInjector;
import settings.MainSettingsFragment;
import settings.MainSettingsFragmentInjector;
import settings.NotificationSettingsFragment;
import settings.NotificationSettingsFragmentInjector;
import settings.SettingsFragment;
import settings.SettingsFragmentInjector;
import settings.SettingsLocationFragment;

import paladin.com.mantra.injection.component.ActivityComponent;
import paladin.com.mantra.injection.component.ApplicationComponent;
import paladin.com.mantra.injection.component.ConfigPersistentComponent;
import paladin.com.mantra.ui.RadioPremiumInvitationActivity;
import paladin.com.mantra.ui.calculations.CalculationBuyFragment;
import paladin.com.mantra.ui.category.CategoryAdapter;
import paladin.com.mantra.ui.category.CategoryFragment;
import paladin.com.mantra.ui.category.CategoryFragmentBinder;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import paladin.com.mantra.ui.mainactivity.MainActivityFieldSetters;
import paladin.com.mantra.ui.mantras.AddPlaylistAdapter;
import paladin.com.mantra.ui.mantras.AddPlaylistAdapterFactory;
import paladin.com.mantra.ui.mantras.AddPlaylistFragment;
import paladin.com.mantra.ui.mantras.AddPlaylistFragmentInjector;
import paladin.com.mantra.ui.mantras.AddTracksFragment;
import paladin.com.mantra.ui.mantras.AddTracksMembersInjector;
import paladin.com.mantra.ui.mantras.AudioAdapterFactory;
import paladin.com.mantra.ui.mantras.CatAdapterFactory;
import paladin.com.mantra.ui.mantras.CatAdapter_MembersInjector;
import paladin.com.mantra.ui.mantras.ChangePlaylistAdapter;
import paladin.com.mantra.ui.mantras.ChangePlaylistFragment;
import paladin.com.mantra.ui.mantras.MantrasMembersInjector;
import paladin.com.mantra.ui.mantras.GodMantrasFragment;
import paladin.com.mantra.ui.mantras.MantraAudioAdapterFactory;
import paladin.com.mantra.ui.mantras.MantraDownloadDialog;
import paladin.com.mantra.ui.mantras.MantraDownloadDialogInjector;
import paladin.com.mantra.ui.mantras.MantraInfoFragment;
import paladin.com.mantra.ui.mantras.MantraInfoInjector;
import paladin.com.mantra.ui.mantras.MantrasFragment;
import paladin.com.mantra.ui.mantras.MantrasFragment2;
import paladin.com.mantra.ui.mantras.MantrasFragmentInjector;
import paladin.com.mantra.ui.mantras.GodMantrasFragmentInjector;
import paladin.com.mantra.ui.mantras.MantrasFragmentInjector3;
import paladin.com.mantra.ui.mantras.MantrasPlanetFragment;
import paladin.com.mantra.ui.mantras.MantrasPlanetFragmentInjector;
import paladin.com.mantra.ui.mantras.PlayerFragment;
import paladin.com.mantra.ui.mantras.PlayerFragmentInjector;
import paladin.com.mantra.ui.mantras.PlaylistFragment;
import paladin.com.mantra.ui.mantras.PlaylistFragmentInjector;

/**
 * Unchecked and raw-type warnings are silenced for the whole class, because several adapters are
 * passed around typed only as Object.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerConfigPersistentComponent implements ConfigPersistentComponent {
  // This is the only state of the outer component. It is set once in the constructor, and every
  // ActivityComponentImpl reads it again on each injection instead of caching what it returns.
  private final ApplicationComponent applicationComponent;

  // The constructor is private, so instances come only from Builder.build(), which has already
  // rejected a missing application component.
  private DaggerConfigPersistentComponent(
      ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }

  // Callers chain builder().getApplicationComponent(app).build(); the Builder cannot be created
  // any other way.
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ActivityComponent activityComponent(ActivityModule activityModule) {
    // A null module throws NullPointerException here, before any ActivityComponentImpl exists,
    // even though the module is never read afterwards.
    Preconditions.checkNotNull(activityModule);
    return new ActivityComponentImpl(activityModule);
  }

  // This is a non-static inner class, so every helper can reach the outer applicationComponent. It
  // holds no fields of its own, which means any two instances inject exactly the same way.
  private final class ActivityComponentImpl implements ActivityComponent {

    /**
     * The module is accepted to match activityComponent's call but is not stored, and no helper
     * below depends on it.
     */
    private ActivityComponentImpl(ActivityModule activityModule) {
    }


    /**
     * Overloads with empty bodies like this one let callers call inject for every screen type in
     * the same way; the target keeps whatever fields it already had.
     */
    @Override
    public void inject(RadioPremiumInvitationActivity radioPremiumInvitationActivity) {
      //NO INJECTED
    }

    @Override
    public void inject(DayScoreFragment2 dayScoreFragment2) {
      injectCacheTarget(dayScoreFragment2);
    }

    @Override
    public void inject(CalendarMainFragment calendarMainFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(CalculationMainFragment calculationMainFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(CalculationBuyFragment calculationBuyFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(PlaylistFragment playlistFragment) {
      injectPlaylistFragment(playlistFragment);
    }

    @Override
    public void inject(MantrasFragment2 mantrasFragment2) {
      injectSoundPlayerTarget(mantrasFragment2);
    }

    @Override
    public void inject(MantrasPlanetFragment mantrasPlanetFragment) {
      injectSoundSheet(mantrasPlanetFragment);
    }

    @Override
    public void inject(GodMantrasFragment godMantrasFragment) {
      injectPlaylistTarget(godMantrasFragment);
    }

    @Override
    public void inject(CategoryFragment categoryFragment) {
      injectCategoryTarget(categoryFragment);
    }

    @Override
    public void inject(HoroscopeTransitsFragment horoscopeTransitsFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(MantraDownloadDialog mantraDownloadDialog) {
      injectSoundTarget(mantraDownloadDialog);
    }

    @Override
    public void inject(PlayerFragment playerFragment) {
      injectPlayerFragment(playerFragment);
    }

    @Override
    public void inject(PremiumFragment premiumFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
      injectSettingsItem(settingsFragment);
    }

    @Override
    public void inject(HoroscopeFragment horoscopeFragment) {
      injectHoroscopeTarget(horoscopeFragment);
    }

    @Override
    public void inject(PanchangListFragment panchangListFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(CalculationsDataFragment calculationsDataFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(PanchangDetailsFragment panchangDetailsFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(SelectDayFragment selectDayFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(LanguageSettingsFragment languageSettingsFragment) {
      injectSettingsDialog(languageSettingsFragment);
    }

    @Override
    public void inject(AddPlaylistFragment addPlaylistFragment) {
      injectMantrasFragment(addPlaylistFragment);
    }

    @Override
    public void inject(AddTracksFragment addTracksFragment) {
      injectSoundListener(addTracksFragment);
    }

    @Override
    public void inject(MantrasFragment mantrasFragment) {
      injectMantrasListFragment(mantrasFragment);
    }

    @Override
    public void inject(MantraInfoFragment mantraInfoFragment) {
      injectNavigationTarget(mantraInfoFragment);
    }

    /**
     * The nested content fragment gets nothing, although its enclosing MantraInfoFragment receives
     * a navigation manager.
     */
    @Override
    public void inject(MantraInfoFragment.MantraContentFragment mantraContentFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(HoroscopeMainFragment horoscopeMainFragment) {
      injectHoroscopeDetail(horoscopeMainFragment);
    }

    @Override
    public void inject(DateInfoFragment dateInfoFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(DateAboutFragment dateAboutFragment) {
      //NO INJECTED
    }

    /**
     * As with MantraContentFragment, the nested text fragment is left untouched while other
     * calendar screens are also skipped.
     */
    @Override
    public void inject(DateInfoFragment.DateTextFragment dateTextFragment) {
      //NO INJECTED
    }

    @Override
    public void inject(NotificationSettingsFragment notificationSettingsFragment) {
      injectSettingsPreference(notificationSettingsFragment);
    }

    @Override
    public void inject(HelpMainFragment helpMainFragment) {
      injectSettingsNavigation(helpMainFragment);
    }

    @Override
    public void inject(HelpInfoFragment helpInfoFragment) {
    //NO INJECTED
    }

    @Override
    public void inject(SelectCityFragment selectCityFragment) {
      injectSettingsAndGlobal(selectCityFragment);
    }

    @Override
    public void inject(CitySearchFragment citySearchFragment) {
      injectGlobalFunctionsTarget(citySearchFragment);
    }

    @Override
    public void inject(ChangePlaylistFragment changePlaylistFragment) {
      injectChangePlaylistFragment(changePlaylistFragment);
    }

    @Override
    public void inject(DayDetailsFragment dayDetailsFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(RashiFragment rashiFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(DayScoreFragment dayScoreFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(CategoryDescriptionFragment categoryDescriptionFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(LunarCalendarFragment lunarCalendarFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(LunarDateInfoFragment lunarDateInfoFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(LunarCategoriesFragment lunarCategoriesFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(LunarPeriodsFragment lunarPeriodsFragment) {
        //NO INJECTED
    }

    @Override
    public void inject(FirstWeekdayFragment firstWeekdayFragment) {
      injectSettingsHost(firstWeekdayFragment);
    }

    @Override
    public void inject(AffirmationsFragment affirmationsFragment) {
        //NO INJECTED
    }

    /**
     * Of the two activity types handled here, only MainActivity receives anything;
     * RadioPremiumInvitationActivity is left as is.
     */
    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(SettingsLocationFragment settingsLocationFragment) {
      injectSettingsGlobal(settingsLocationFragment);
    }

    @Override
    public void inject(MainSettingsFragment mainSettingsFragment) {
      injectSettingsFragment(mainSettingsFragment);
    }

    @Override
    public void inject(BirthDataFragment birthDataFragment) {
      injectSettingsView(birthDataFragment);
    }

    @Override
    public void inject(DevSettingsFragment devSettingsFragment) {
      injectDevSettingsFragment(devSettingsFragment);
    }

    /**
     * Every helper follows this pattern: fetch from applicationComponent, pass the result through
     * Preconditions.checkNotNull so a null fails with NullPointerException carrying the message,
     * then store it. The instance is returned for chaining, but the inject overloads ignore the
     * return value.
     */
    private HelpMainFragment injectSettingsNavigation(
        HelpMainFragment instance) {
      HelpMainFragmentInjector.injectPresenter(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The settings navigation manager is the only dependency of this fragment. The same accessor
     * also feeds the help, notification, birth data, first-weekday, developer, main settings,
     * location, city selection and plain settings fragments.
     */
    private LanguageSettingsFragment injectSettingsDialog(
        LanguageSettingsFragment instance) {
      LanguageSettingsFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private MainSettingsFragment injectSettingsFragment(MainSettingsFragment instance) {
      MainSettingsFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The navigator is set before the global functions. A null from globalFunctions() therefore
     * throws after the navigator is already stored, which leaves the fragment partly filled.
     */
    private SettingsLocationFragment injectSettingsGlobal(
        SettingsLocationFragment instance) {
      LocationFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      LocationFragmentInjector.injectGlobalFunctions(instance,
          Preconditions.checkNotNull(applicationComponent.globalFunctions(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private NotificationSettingsFragment injectSettingsPreference(
        NotificationSettingsFragment instance) {
      NotificationSettingsFragmentInjector.injectPresenter(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private BirthDataFragment injectSettingsView(BirthDataFragment instance) {
      BirthDataFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * Unlike SelectCityFragment, the search fragment receives only the global functions and no
     * navigator.
     */
    private CitySearchFragment injectGlobalFunctionsTarget(CitySearchFragment instance) {
      GlobalFunctionsBinder.setGlobalFunctions(instance,
          Preconditions.checkNotNull(applicationComponent.globalFunctions(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * Fields are set in the same order as in injectSettingsGlobal, navigator then global
     * functions, so a null in the second step leaves only the first field set.
     */
    private SelectCityFragment injectSettingsAndGlobal(SelectCityFragment instance) {
      SelectCityFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      SelectCityFragmentInjector.injectGlobalFunctions(instance,
          Preconditions.checkNotNull(applicationComponent.globalFunctions(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * Each call makes a separate newInstance call with the same audio player. This class never
     * holds one adapter to share between calls.
     */
    private AddPlaylistAdapter addPlaylistAdapter() {
      // A null audio player stops here with NullPointerException, before the factory is ever
      // called.
      return AddPlaylistAdapterFactory.createAdapter(
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * The navigation manager is fetched before the playlist manager, and a new adapter is made on
     * every call. GodMantrasFragment and MantrasPlanetFragment each call this once per injection.
     */
    private Object mantraAudioAdapter() {
      return MantraAudioAdapterFactory.create(
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"),
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * The adapter is created first and then gets the audio player and playlistManager before it
     * is returned. Callers always receive it already injected.
     */
    private Object catAdapter() {
      // CatAdapterFactory.create() takes no arguments, so all of this adapter's dependencies
      // arrive afterwards through injectCatAdapter.
      return injectCatAdapter(CatAdapterFactory.create());
    }

    /**
     * The controller gets playlistManager before it is returned, so whoever receives it never
     * sees it without that field.
     */
    private CallPauseListener premiumController() {
      // newInstance() takes nothing, and the playlist manager is added by injectPremiumController.
      // Only injectMainActivity asks for this listener.
      return injectPremiumController(CallPauseListenerFactory.newInstance());
    }

    /**
     * This adapter depends only on the mantras navigation manager and is requested only by
     * injectMantrasListFragment.
     */
    private Object audioAdapter() {
      return AudioAdapterFactory.createAudioAdapter(
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * The audio player and playlistManager are set first, and then the two adapter fields. The
     * adapters do not read these fields; they get the audio player from applicationComponent on
     * their own.
     */
    private AddPlaylistFragment injectMantrasFragment(AddPlaylistFragment instance) {
      AddPlaylistFragmentInjector.injectRepository(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      AddPlaylistFragmentInjector.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      // The two adapter fields come from two separate addPlaylistAdapter() calls. Passing one
      // result to both setters would make both fields point at the same object. Across this
      // helper, audioPlayer() is called three times and playlistManager() once.
      AddPlaylistFragmentInjector.injectMantrasAdapter(instance, addPlaylistAdapter());
      AddPlaylistFragmentInjector.injectPlaylistAdapter(instance, addPlaylistAdapter());
      return instance;
    }

    /**
     * Only playlistManager is injected here. The audio player is not.
     */
    private AddTracksFragment injectSoundListener(AddTracksFragment instance) {
      AddTracksMembersInjector.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private MantrasFragment injectMantrasListFragment(MantrasFragment instance) {
      // The order is audio player, then playlist manager (stored through injectMantraList), then a
      // new audioAdapter(), so the navigation manager is fetched last.
      MantrasFragmentInjector.injectAudioPlayer(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasFragmentInjector.injectMantraList(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasFragmentInjector.injectAdapter(instance, audioAdapter());
      return instance;
    }

    /**
     * Only the mantras navigation manager is set, so this fragment receives no player or playlist
     * objects from this component.
     */
    private MantraInfoFragment injectNavigationTarget(MantraInfoFragment instance) {
      MantraInfoInjector.setNavigationManager(instance,
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * DayScoreFragment2 gets only the audio player. DayScoreFragment gets nothing.
     */
    private DayScoreFragment2 injectCacheTarget(DayScoreFragment2 instance) {
      CalendarFragmentBinder.bindDetails(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The adapter is typed as Object, and both fields are set through CatAdapter_MembersInjector.
     * The order follows the other helpers: audio player first, then playlistManager.
     */
    private Object injectCatAdapter(Object instance) {
      CatAdapter_MembersInjector.injectHost(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      CatAdapter_MembersInjector.injectPlaybackController(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private CategoryFragment injectCategoryTarget(CategoryFragment instance) {
      // The adapter is built with new and needs nothing from applicationComponent. This is the
      // only helper that never calls applicationComponent, yet each injection still gets a new
      // CategoryAdapter.
      CategoryFragmentBinder.bindAdapter(instance, new CategoryAdapter());
      return instance;
    }

    private ChangePlaylistFragment injectChangePlaylistFragment(ChangePlaylistFragment instance) {
      // Four fields are set, in the order audio player, playlist manager, navigation manager,
      // adapter. That is as many as for AddPlaylistFragment and more than for any other target.
      // The adapter is created with new and takes no arguments.
      MantrasMembersInjector.injectSettings(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasMembersInjector.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasMembersInjector.injectNavigationManager(instance,
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasMembersInjector.injectAdapter(instance, new ChangePlaylistAdapter());
      return instance;
    }

    /**
     * Only playlistManager is injected. Any other fields on the controller are left as they were.
     */
    private CallPauseListener injectPremiumController(CallPauseListener instance) {
      CallPauseListenerBinder.injectPlayer(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The dialog gets playlistManager and nothing else.
     */
    private MantraDownloadDialog injectSoundTarget(MantraDownloadDialog instance) {
      MantraDownloadDialogInjector.injectMantraList(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private GodMantrasFragment injectPlaylistTarget(GodMantrasFragment instance) {
      // The audio player and playlist manager go in before the adapter. Since mantraAudioAdapter()
      // fetches the playlist manager again, playlistManager() is called twice per injection and
      // mantrasNavigationManager() once.
      GodMantrasFragmentInjector.injectDataHelper(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      GodMantrasFragmentInjector.injectMantraStore(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      GodMantrasFragmentInjector.injectAdapter(instance, mantraAudioAdapter());
      return instance;
    }

    private HoroscopeFragment injectHoroscopeTarget(HoroscopeFragment instance) {
      // Both horoscope fragments receive horoscopeNavigationManager(), but through different
      // binder classes. This is the only place that accessor is used, apart from
      // injectHoroscopeDetail.
      HoroscopeFragmentBinder.setNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.horoscopeNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private HoroscopeMainFragment injectHoroscopeDetail(HoroscopeMainFragment instance) {
      HoroscopeMainFragmentBinder.setNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.horoscopeNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The activity model is set first, then a newly built and injected PremiumController. Each call
     * creates a separate controller.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      // The activity model is stored through setMantrasComponent, whatever that setter's name
      // suggests. A null model throws before any listener is built.
      MainActivityFieldSetters.setMantrasComponent(instance,
          Preconditions.checkNotNull(applicationComponent.activityModel(),
          "Cannot return null from a non-@Nullable component method"));
      // premiumController() runs at this point, so each injection of MainActivity constructs and
      // fills another CallPauseListener.
      MainActivityFieldSetters.setPhoneStateListener(instance, premiumController());
      return instance;
    }

    /**
     * MantrasFragment2 gets playlistManager and the mantras navigation manager, but no audio
     * player.
     */
    private MantrasFragment2 injectSoundPlayerTarget(MantrasFragment2 instance) {
      MantrasFragmentInjector3.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasFragmentInjector3.injectNavigationManager(instance,
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    /**
     * The audio player and playlistManager are set before the adapter. Like GodMantrasFragment,
     * this fragment gets its own mantraAudioAdapter() per injection.
     */
    private MantrasPlanetFragment injectSoundSheet(MantrasPlanetFragment instance) {
      MantrasPlanetFragmentInjector.injectRepository(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasPlanetFragmentInjector.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      MantrasPlanetFragmentInjector.injectAdapter(instance, mantraAudioAdapter());
      return instance;
    }

    /**
     * The player needs only the playlist manager and the mantras navigation manager, in that order.
     */
    private PlayerFragment injectPlayerFragment(PlayerFragment instance) {
      PlayerFragmentInjector.setFlipper(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      PlayerFragmentInjector.setNavigationManager(instance,
          Preconditions.checkNotNull(applicationComponent.mantrasNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private PlaylistFragment injectPlaylistFragment(PlaylistFragment instance) {
      // The audio player and playlist manager are set, and then catAdapter() fetches both again
      // for the adapter. One injection therefore calls audioPlayer() twice and playlistManager()
      // twice.
      PlaylistFragmentInjector.injectService(instance,
          Preconditions.checkNotNull(applicationComponent.audioPlayer(),
          "Cannot return null from a non-@Nullable component method"));
      PlaylistFragmentInjector.injectPlaylistManager(instance,
          Preconditions.checkNotNull(applicationComponent.playlistManager(),
          "Cannot return null from a non-@Nullable component method"));
      PlaylistFragmentInjector.injectAdapter(instance, catAdapter());
      return instance;
    }

    private DevSettingsFragment injectDevSettingsFragment(DevSettingsFragment instance) {
      // The developer settings screen gets the same settings navigation manager as the user-facing
      // settings screens, with no other field.
      DevSettingsFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private FirstWeekdayFragment injectSettingsHost(FirstWeekdayFragment instance) {
      // The first-weekday screen receives only the settings navigation manager.
      FirstWeekdayFragmentInjector.injectNavigator(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }

    private SettingsFragment injectSettingsItem(SettingsFragment instance) {
      // The plain settings fragment stores the settings navigation manager as its presenter, as
      // the help and notification screens do.
      SettingsFragmentInjector.injectPresenter(instance,
          Preconditions.checkNotNull(applicationComponent.settingsNavigationManager(),
          "Cannot return null from a non-@Nullable component method"));
      return instance;
    }
  }

  /**
   * Takes the application component the activity components read their shared objects from.
   */
  public static final class Builder {
    /**
     * This stays null until getApplicationComponent is called, and build() refuses to continue
     * while it is null.
     */
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * Despite its name, this method stores its argument. A null is rejected at once with
     * NullPointerException. Calling it again replaces the earlier value, and it returns this for
     * chaining.
     */
    public Builder getApplicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public ConfigPersistentComponent build() {
      // If getApplicationComponent was never called, this throws IllegalStateException that names
      // ApplicationComponent, instead of building a component that would fail later on each
      // injection.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      // Each build() call returns a new component. Two builds from one Builder share the same
      // ApplicationComponent, so any sharing of objects follows from that component's accessors.
      return new DaggerConfigPersistentComponent(applicationComponent);
    }
  }
}
