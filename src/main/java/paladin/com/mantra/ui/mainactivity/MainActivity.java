/*
 * Hosts the main screen and routes every call from its fragments to the page, toolbar or audio
 * client that owns it. Setup runs in two steps: initViews injects and fetches the shared managers
 * before the layout exists, then setupViews finds the views, attaches the adapter, builds one tab
 * per page, binds the audio service and starts the store price queries. The pager keeps all five
 * pages alive and changes page only through tab taps or code, so most interface methods fetch a
 * page from the adapter and do nothing when it is null. The toolbar's title, back arrow, single
 * text action and calendar buttons are rebuilt by setToolbarState, setPlaylistAction and
 * showRootButtons on every screen change. Purchases and restores all end in setPurchaseDetected,
 * which stores the subscription and tells every page at once.
 */
package paladin.com.mantra.ui.mainactivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;
import app.calendar.CalendarMainFragment;
import app.calendar.DateAboutFragment;
import app.calendar.DayScoreFragment2;
import app.calendar.ui.CalculationMainFragment;
import app.moon.PaywallDialog;
import app.moon.PurchaseHelper;
import app.prefs.AppSettings;

import com.adapty.models.AdaptyPaywallProduct;

import kotlin.Unit;

import app.lunar.LunarCalendar;

import model.ActivityModel;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.audio.AudioServiceClient;
import paladin.com.mantra.ui.category.CategoryExpandableAdapter;
import paladin.com.mantra.ui.category.ExpandableDataProvider;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import paladin.com.mantra.ui.mantras.MantrasFragment2;
import paladin.com.mantra.ui.mantras.MantrasNavigationManager;
import paladin.com.mantra.ui.mantras.PlaylistFragment;
import paladin.com.mantra.ui.objects.GlobalFunctions;
import paladin.com.mantra.utils.BottomSheetDialogUtils;

import pelnozo.CallPauseListener;
import pelnozo.LockedSectionsPagerAdapter;

import settings.NotificationSettingsFragment;
import settings.SettingsFragment;
import settings.SettingsNavigator;

import ui.AstroInfo;
import ui.Mantra;
import ui.MantraCategory;
import ui.ProductType;

/**
 * The main screen: a toolbar, the five bottom-navigation pages of LockedSectionsPagerAdapter in a
 * ViewPager2 (calendar, planner, mantras, affirmations, settings) and the bottom tabs. Fragments
 * reach it through MainActivityInterface; each call is handed to the part that owns it.
 */
public class MainActivity extends BaseActivity implements MainActivityInterface, PlaylistFragment.OnCategoryEventListener {

    /**
     * Page indexes in the adapter's order. Index 3 has no constant because no code here treats it
     * specially: it gets its tab title on selection and plain back handling.
     */
    private static final int PAGE_CALENDAR = 0;
    private static final int PAGE_PLANNER = 1;
    private static final int PAGE_MANTRAS = 2;
    private static final int PAGE_SETTINGS = 4;

    /**
     * The AppSettings price each store product sets.
     */
    private static final Map<String, String> PRICE_KEYS = new HashMap<>();

    static {
        // Lookups use the exact vendor product id reported by the store. A product whose id is not
        // a key here still passes through updateStorePrices, but no price is stored for it.
        PRICE_KEYS.put("gold1month22.11", "price_gold");
        PRICE_KEYS.put("subscription_gold", "price_gold_old");
        PRICE_KEYS.put("gold1year2023_10", "price_gold_year");
        PRICE_KEYS.put("subscription_year_new", "price_gold_year_old");
        PRICE_KEYS.put("silver1month22.11", "price_silver");
        PRICE_KEYS.put("panchanga", "price_panchang");
    }

    /**
     * Set by MainActivityFieldSetters from the component. Not registered: the audio service's own
     * call listener pauses and resumes playback.
     */
    CallPauseListener phoneStateListener;

    /**
     * The app's activity model, set by MainActivityFieldSetters from the component.
     */
    ActivityModel mantrasComponent;

    /**
     * Created in setupViews, so it is null while initViews runs. Some helpers check for that,
     * while most interface methods assume setupViews has already run.
     */
    private LockedSectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager2 mainPager;
    private LinearLayout bottomTabs;
    private Toolbar toolbar;
    private ImageView infoButton;

    /**
     * One client from AudioServiceClient.getInstance. It is attached in initViews, bound in
     * setupViews and unbound in onDestroy, and fragments reach it through getAudioManager.
     */
    private AudioServiceClient audioManager;
    /**
     * These four come from the application component in initViews, before any view exists.
     * navigationManager is also handed to the pager adapter in setupViews. The interface methods
     * use them without null checks, with the single exception of catAdapterNotifyDataSetChanged_.
     */
    private MantraPlaylistManager playlistManager;
    private MantrasNavigationManager navigationManager;
    private SettingsNavigator settingsNavigator;
    private GlobalFunctions globalFunctions;

    /**
     * The planner categories, built once and shared by every category screen.
     */
    private CategoryExpandableAdapter expandDataProvider;

    /**
     * The category last picked in the planner (null for the standard calendar).
     */
    private CategoryExpandableAdapter.CategoryGroup selectedCategory;

    /**
     * The content view whose ids setupViews looks up: the toolbar and its icons, mainPager,
     * bottomTabs and the settings title view.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Runs before the content view is set: only the injection and the shared parts.
     */
    @Override
    protected void initViews() {
        // Injection runs first, so the injected fields are set before anything else in setup
        // touches them.
        getActivityComponent().inject(this);
        // The lunar day screen opens on a tapped reminder's day, and on today otherwise.
        AppSettings.setStartTimeMillis(getIntent().getLongExtra("screen_start_time", 0L));

        // All four managers are read from the component here. setupViews and the interface methods
        // then use them directly, so initViews must run before either.
        playlistManager = NavamsaApplication.from(this).getComponent().playlistManager();
        navigationManager = NavamsaApplication.from(this).getComponent().mantrasNavigationManager();
        settingsNavigator = NavamsaApplication.from(this).getComponent().settingsNavigationManager();
        globalFunctions = NavamsaApplication.from(this).getComponent().globalFunctions();

        // The activity is attached now, but the service is only bound in setupViews, after the
        // pager and the tabs exist.
        audioManager = AudioServiceClient.getInstance(this);
        audioManager.attachActivity(this);
    }

    /**
     * Runs after the content view is set: the toolbar, the pager and its tabs and the audio
     * service.
     */
    @Override
    protected void setupViews() {
        // setSupportActionBar must come before any getSupportActionBar call in this class. Until
        // then that call returns null, and setToolbarState and onMainPageSelected would skip the
        // title.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The settings screens write their titles through the navigator into the toolbar's title view.
        settingsNavigator.setTitleView(findViewById(R.id.tvSettingsTitle));
        // The toolbar's up arrow behaves exactly like the system back key, so onBackPressed
        // handles both.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        infoButton = findViewById(R.id.ivToolbarInfo);

        mainPager = findViewById(R.id.mainPager);
        bottomTabs = findViewById(R.id.bottomTabs);

        sectionsPagerAdapter = new LockedSectionsPagerAdapter(getSupportFragmentManager(), getLifecycle(), this);
        // Assigned before the adapter is attached to the pager, so the navigation manager is in
        // place before the pager creates any page.
        sectionsPagerAdapter.navigationManager = navigationManager;
        // The pages are switched by the tabs only, and all five stay alive so that every page
        // hears subscription changes.
        mainPager.setUserInputEnabled(false);
        // With five pages the limit is 4. Every page therefore stays created, and getCalendarPage,
        // getMantrasPage and the other getters can return a live fragment even for tabs that are
        // not shown.
        mainPager.setOffscreenPageLimit(sectionsPagerAdapter.getItemCount() - 1);
        mainPager.setAdapter(sectionsPagerAdapter);
        // Every page change, whether from a tab tap or from setCurrentItem in code, goes through
        // onMainPageSelected, which refreshes the tabs and the toolbar.
        mainPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onMainPageSelected(position);
            }
        });
        // Built after setAdapter because the tabs read the item count and the titles from the
        // adapter.
        buildTabs();
        // The pager already starts on page 0, and selecting the page already shown may not report
        // a selection. That is why the tab highlight is also set directly.
        mainPager.setCurrentItem(PAGE_CALENDAR, false);
        updateTabs(PAGE_CALENDAR);

        // Paired with unbind in onDestroy.
        audioManager.bind();

        // The radio server: log in (trying each base URL in turn) and fetch the school banner.
        app.norridor.radio.NorridorRequests.loginWithServer(0, this);
        app.norridor.radio.NorridorRequests.loadBanners(this);

        PurchaseHelper.INSTANCE.syncAdaptyProfile(this);
        PurchaseHelper.INSTANCE.updateOfferAttribute();
        // Two paywall placements are queried. Each product they return that appears in PRICE_KEYS
        // gets its localized price stored under that key.
        updateStorePrices("gp_fab_premium");
        updateStorePrices("gp_png");
    }

    /**
     * Stores the prices the store reports for the products of a placement, and whether the year
     * plan offers a trial; the paywall and the premium screens show them.
     */
    private void updateStorePrices(String placement) {
        // A failed query is ignored, so the prices stored by an earlier run stay as they were.
        PurchaseHelper.INSTANCE.queryProductDetails(placement, null,
                error -> Unit.INSTANCE,
                products -> {
                    for (AdaptyPaywallProduct product : products) {
                        // Example: a product whose vendor id is panchanga stores its localized
                        // price under price_panchang. An id that is not in the map stores nothing.
                        String key = PRICE_KEYS.get(product.getVendorProductId());
                        if (key != null) {
                            AppSettings.setPrice(key, product.getPrice().getLocalizedString());
                        }
                        // Checked apart from the map lookup, because this one product also records
                        // whether its offer includes a trial.
                        if ("gold1year2023_10".equals(product.getVendorProductId())) {
                            AppSettings.setGoldYearTrialAvailable(PurchaseHelper.INSTANCE.hasTrial(product, this));
                        }
                    }
                    // The callbacks are Kotlin functions, so they must return Unit.
                    return Unit.INSTANCE;
                });
    }

    /**
     * Runs on create and on every resume.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        // audioManager is null only if initViews never ran. The service is unbound before
        // super.onDestroy, while the activity is still whole.
        if (audioManager != null) {
            audioManager.unbind();
        }
        super.onDestroy();
    }

    // ---- pager and tabs ----

    /**
     * One tab per page, each with the page's icon and title from the adapter.
     */
    private void buildTabs() {
        // Clearing first means a rebuild yields exactly one tab per page and never appends a
        // second set.
        bottomTabs.removeAllViews();
        for (int i = 0; i < sectionsPagerAdapter.getItemCount(); i++) {
            LinearLayout tab = new LinearLayout(this);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            // The icon is left empty here. updateTabs sets it, and setupViews calls updateTabs
            // right after building the tabs.
            ImageView icon = new ImageView(this);
            // Every tab reuses the same two ids. updateTabs searches inside each tab, so the
            // repeated ids never clash.
            icon.setId(R.id.tabIcon);
            TextView title = new TextView(this);
            title.setId(R.id.tabTitle);
            title.setGravity(Gravity.CENTER);
            title.setText(sectionsPagerAdapter.getTitle(this, i));
            tab.addView(icon);
            tab.addView(title);
            final int page = i;
            // A tap only changes the pager's page. The highlight and the toolbar follow through
            // the page-change callback.
            tab.setOnClickListener(v -> mainPager.setCurrentItem(page, false));
            // Width 0 with weight 1 gives each tab an equal share of the bar, so with five tabs
            // each takes a fifth.
            bottomTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * The current page's tab shows its active icon and colour, the others the plain ones.
     */
    private void updateTabs(int current) {
        // Assumes child i is the tab of page i, which holds because buildTabs adds the tabs in
        // page order.
        for (int i = 0; i < bottomTabs.getChildCount(); i++) {
            View tab = bottomTabs.getChildAt(i);
            boolean active = i == current;
            ((ImageView) tab.findViewById(R.id.tabIcon)).setImageResource(active
                    ? sectionsPagerAdapter.getActiveIconResId(i) : sectionsPagerAdapter.getIconResId(i));
            ((TextView) tab.findViewById(R.id.tabTitle)).setTextColor(getColor(active
                    ? R.color.tab_active : R.color.tab_inactive));
        }
    }

    /**
     * Runs on every page change. It refreshes the tabs and hides the info button, then lets the
     * calendar or planner page set its own toolbar, while the other pages get their tab title with
     * no back arrow.
     */
    private void onMainPageSelected(int position) {
        updateTabs(position);
        showInfoBtn(false);
        ImageView mark = findViewById(R.id.ivToolbarEvent);
        // The dot's drawable is kept while other pages are shown, so returning to the calendar tab
        // shows the last mark again without recomputing it.
        mark.setVisibility(position == PAGE_CALENDAR && mark.getDrawable() != null ? View.VISIBLE : View.GONE);
        switch (position) {
            case PAGE_CALENDAR:
            case PAGE_PLANNER:
                // The pager already reports the new position here, so this is the calendar page or
                // the planner page to match position.
                CalendarMainFragment page = currentCalendarPage();
                // The planner opens on its categories; later it keeps the screen it was left on
                if (page != null && position == PAGE_PLANNER && page.getDisplayedChild() == 0) {
                    page.showPlanner();
                } else if (page != null) {
                    page.updateToolbar();
                }
                break;
            default:
                // The mantras, affirmations and settings pages start from their tab title, with no
                // back arrow and no calendar buttons. showRootButtons(-1) inside setToolbarState
                // hides those buttons.
                setToolbarState(sectionsPagerAdapter.getTitle(this, position), false);
                break;
        }
        // The settings screens keep their title in their own view, set through the navigator. The
        // action bar title is blanked so that view is the only title shown.
        boolean settings = position == PAGE_SETTINGS;
        findViewById(R.id.tvSettingsTitle).setVisibility(settings ? View.VISIBLE : View.GONE);
        if (settings && getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * The calendar page or the planner page, whichever is shown; the calendar page otherwise.
     */
    private CalendarMainFragment currentCalendarPage() {
        // Null before setupViews has created the adapter. Every caller must check the result.
        if (sectionsPagerAdapter == null) {
            return null;
        }
        // Any page other than the planner, mantras and settings included, falls back to the
        // calendar page.
        if (mainPager != null && mainPager.getCurrentItem() == PAGE_PLANNER) {
            return sectionsPagerAdapter.getPlannerPage();
        }
        return sectionsPagerAdapter.getCalendarPage();
    }

    /**
     * Returns early until setupViews has set the toolbar. This method leaves the toolbar's text
     * action alone, so callers that need a different one call setPlaylistAction afterwards.
     */
    private void setToolbarState(String title, boolean showBack) {
        if (toolbar == null) {
            return;
        }
        // -1 matches no state in showRootButtons. The calendar button, the calculator button and
        // the info button are therefore all hidden.
        showRootButtons(-1);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    private void setToolbarState(int titleId, boolean showBack) {
        setToolbarState(getString(titleId), showBack);
    }

    private void showInfoBtn(boolean show) {
        if (infoButton != null) {
            infoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Back goes one step back inside the current page, as the page's own navigation says, and
     * leaves the app from a page's root screen.
     */
    @Override
    public void onBackPressed() {
        // Before the pager exists, back is handled as if the calendar page were shown.
        int position = mainPager != null ? mainPager.getCurrentItem() : PAGE_CALENDAR;
        if (position == PAGE_CALENDAR || position == PAGE_PLANNER) {
            CalendarMainFragment page = currentCalendarPage();
            // child is the flipper page the calendar page shows, or -1 when there is no page.
            int child = page != null ? page.getDisplayedChild() : -1;
            // root is the screen from which back leaves the app. On the calendar tab it is the
            // stored back target, which the calendar button sets to 0 or 1. On the planner it is
            // the categories screen, 2.
            int root = position == PAGE_CALENDAR ? AppSettings.getCalendarStateToBack() : 2;
            // Child 4 is the calculator, which has back steps of its own, so back is handed to it
            // entirely.
            if (page != null && child == 4 && page.getCalculationFragment() != null) {
                page.getCalculationFragment().handleBack();
                return;
            }
            // Example: on the planner showing child 1 (root 2), back returns to the categories. On
            // the calendar tab, children 0 and 1 always leave the app. Any higher child on the
            // calendar tab calls restoreView instead.
            if (page != null && child >= 0 && child != root && !(position == PAGE_CALENDAR && child <= 1)) {
                if (position == PAGE_CALENDAR) {
                    page.restoreView();
                } else {
                    page.showPlanner();
                }
                return;
            }
        } else if (position == PAGE_SETTINGS) {
            // A settings subscreen goes back one level through the navigator. Only from the root
            // settings screen does back reach the activity.
            if (settingsNavigator != null && !settingsNavigator.isRootScreen()) {
                settingsNavigator.navigateBack(this);
                return;
            }
        } else if (position == PAGE_MANTRAS) {
            // From the information of a mantra back to the screen under it; from any other
            // screen but the categories list back to that list.
            MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
            // The screen shown in the mantras page's own container. It is null when the page is
            // not yet added, and back then leaves the app.
            androidx.fragment.app.Fragment shown = page != null && page.isAdded()
                    ? page.getChildFragmentManager().findFragmentById(R.id.frameCont) : null;
            if (shown instanceof paladin.com.mantra.ui.mantras.MantraInfoFragment) {
                navigationManager.syncFromFragmentTag();
                return;
            }
            // The categories list (PlaylistFragment) is the root of the mantras page, so back from
            // it leaves the app. The keyboard is hidden first so it does not stay open over the
            // screen shown next.
            if (shown != null && !(shown instanceof PlaylistFragment)) {
                hideKeyboard();
                page.handleNavigation(MantrasNavigationManager.NavigationTab.BACK);
                return;
            }
        }
        // Reached from a page's root screen, or when no page handled back. On the affirmations
        // page, back always ends here.
        super.onBackPressed();
    }

    /**
     * 201: location (asked by GlobalFunctions) — once granted, the location is fetched again and
     * the calendar follows it. 202: notifications (asked by the notification settings) — the
     * settings controls follow the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's answer is read. An empty result counts as a refusal, as when
        // the request was interrupted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 201) {
            if (granted) {
                // updateCalendar runs once a location arrives. A refusal leaves the calendar as it
                // was.
                globalFunctions.requestCurrentLocation(this, this::updateCalendar);
            }
        } else if (requestCode == 202) {
            // The settings page may not have opened its notification screen yet, and then there is
            // nothing to update.
            SettingsFragment settingsPage = sectionsPagerAdapter.getSettingsPage();
            NotificationSettingsFragment fragment = settingsPage != null ? settingsPage.getNotificationFragment() : null;
            if (fragment != null) {
                fragment.updateTouchListeners();
            }
        }
    }

    // ---- MainActivityInterface: playback and radio ----

    @Override
    public MantraPlaylistManager.PlayState getCurrentPlayStatus() {
        return playlistManager.getPlayState();
    }

    @Override
    public MantraPlaylistManager.MantraCategory getCurrentListType() {
        return sectionsPagerAdapter.getMantrasPage().getPlayMode();
    }

    @Override
    public AudioServiceClient getAudioManager() {
        return audioManager;
    }

    @Override
    public FragmentManager getNorridorFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public MediaControllerCompat getNorridorMediaController() {
        // Null until a media controller has been set on this activity.
        return MediaControllerCompat.getMediaController(this);
    }

    @Override
    public void setMantrasPlaylistToTop() {
        // The categories list opens at its first row next time.
        AppSettings.setPendingCount(0);
    }

    @Override
    public void setPlayerStateStopped() {
        // Only the playlist manager's stored state changes. The audio service itself is not told
        // here.
        playlistManager.setPlayState(MantraPlaylistManager.PlayState.PAUSE);
    }

    @Override
    public boolean checkIsPremiumMantraLoaded(Mantra mantra) {
        // A shipped mantra (type other than 0) is always there; a premium one only once its file
        // is in its folder whole, its length equal to the mantra's size.
        if (mantra.getType() != 0) {
            return true;
        }
        // Example: folder F and name N give F/N.mp3. A file still downloading is shorter than
        // getFileSize and so counts as not loaded.
        java.io.File file = new java.io.File(mantra.getFolder() + "/" + mantra.getName() + ".mp3");
        // The empty-folder test is part of the returned value, so a premium mantra with no folder
        // is never reported as loaded, whatever the file length.
        return !android.text.TextUtils.isEmpty(mantra.getFolder()) && file.length() == mantra.getFileSize();
    }

    @Override
    public void finishedPlaylistActivities() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            // The mantras page decides what happens when playback reaches the end of the list.
            page.onTrackEnded();
        }
    }

    /**
     * True when the download dialog had to be shown (the caller then waits for the download).
     */
    @Override
    public boolean controlMantrasDownloadDialog() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        return page != null && page.checkDownloadRequired();
    }

    @Override
    public void playAudioWithShuffle(final MantraCategory item, final int shufflePlayPosition,
                                     final MantraPlaylistManager.MantraCategory currentCat) {
        // Shuffle playback goes through the same path as plain playback. The shuffle position is
        // passed as the category index, with selection mode reset.
        playList(item, shufflePlayPosition, currentCat, true);
    }

    @Override
    public void cancelNotifications() {
        // An inherited field. When it is null, notifications are left as they are.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    public void toastRadioRequiresInternetAndStop() {
        // Order matters. The user is told first, then playback stops and the on-air label stops
        // blinking, and finally both channel buttons redraw from the now stopped service.
        Toast.makeText(this, R.string.radio_requires_internet, Toast.LENGTH_SHORT).show();
        audioManager.stop();
        setBlinkingOnline(false);
        radioSetPlayButton();
    }

    @Override
    public void radioGetMantraFailure(boolean showmessage) {
        // With showmessage false, the buttons are redrawn with no toast.
        if (showmessage) {
            Toast.makeText(this, R.string.radio_requires_internet, Toast.LENGTH_SHORT).show();
        }
        radioSetPlayButton();
    }

    /**
     * Radio mode hides the track controls of the player and shows its blinking "on air" label.
     */
    @Override
    public void setPlayerRadioMode(final boolean mode, final String radioUrl) {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.setTrackError(mode, radioUrl);
        }
    }

    /**
     * Both channels' play buttons in the categories header follow the audio service's state.
     */
    @Override
    public void radioSetPlayButton() {
        // The boolean picks a channel, so the two calls redraw both channels' buttons. Nothing
        // changes until the categories list exists.
        paladin.com.mantra.ui.mantras.PlaylistFragment playlistFragment = navigationManager.getPlaylistFragment();
        if (playlistFragment != null) {
            playlistFragment.radioSetPlayButton_(true);
            playlistFragment.radioSetPlayButton_(false);
        }
    }

    @Override
    public void radioSetPlayButton_(final boolean showNotification) {
        radioSetPlayButton();
    }

    @Override
    public void radioOnlineCountUpdate() {
        paladin.com.mantra.ui.mantras.PlaylistFragment playlistFragment = navigationManager.getPlaylistFragment();
        if (playlistFragment != null) {
            // Only the categories list shows listener counts. While it does not exist there is
            // nothing to update.
            playlistFragment.updateUsersCounts();
        }
    }

    @Override
    public void setBlinkingOnline(boolean isStreaming) {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.setPlayerPlaying(isStreaming);
        }
    }

    @Override
    public void showMantrasMain() {
        // The categories, gods and planets screens show the page's title without a back arrow.
        // All pages stay alive behind the shown one, so only the shown page sets the toolbar.
        if (mainPager != null && mainPager.getCurrentItem() == PAGE_MANTRAS) {
            setToolbarState(sectionsPagerAdapter.getTitle(this, PAGE_MANTRAS), false);
            // Also clears any edit or save action a playlist screen left in the toolbar.
            setPlaylistAction(0, null);
        }
    }

    @Override
    public void hidePlayer() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.hidePlayerLayout();
        }
    }

    @Override
    public void showPlayer() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.showPlayerLayout();
        }
    }

    @Override
    public void stopAnimation() {
        // TODO(mantras)
    }

    @Override
    public void playList(final MantraCategory mantraCategory,
                         final int currentCategory,
                         final MantraPlaylistManager.MantraCategory listType) {
        // The three-argument form always resets selection mode.
        playList(mantraCategory, currentCategory, listType, true);
    }

    @Override
    public void playList(final MantraCategory mantraCategory,
                         final int currentCategory, final MantraPlaylistManager.MantraCategory listType,
                         final boolean resetSelectionMode) {
        // Every playback start goes through the mantras page. If that page does not exist, the
        // request has no effect.
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.playTrack(mantraCategory, currentCategory, listType, resetSelectionMode);
        }
    }

    @Override
    public void setSeekBarProgress(long time, long duration) {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.updateProgress(time, duration);
        }
    }

    @Override
    public void showMantrasInfo(String title) {
        // Mantra information screens get a back arrow and lose both the info button and any text
        // action.
        setToolbarState(title, true);
        showInfoBtn(false);
        setPlaylistAction(0, null);
    }

    @Override
    public void rewind() {
        audioManager.playPrevious();
    }

    @Override
    public void forward() {
        audioManager.playNext();
    }

    @Override
    public void playOrPause() {
        // The service's toggle: the source that plays pauses, a paused one plays.
        audioManager.setStreamSource(audioManager.getStreamSource());
    }

    @Override
    public void clearNameAndMediaPlayer() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.pausePlayer();
        }
    }

    @Override
    public void updateAllMantrasLists() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.refreshNavigation();
        }
    }

    @Override
    public void updateCurrentAudioFragment() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.onPlaylistChanged();
        }
    }

    @Override
    public void setPlayerButtons() {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            // The page redraws its buttons from the service's live status and source, not from the
            // play state stored in playlistManager.
            page.setTrackState(audioManager.getPlaybackStatus(), audioManager.getStreamSource());
        }
    }

    @Override
    public void successChangeMantraCategory(final MantraCategory item) {
        // The edited playlist is shown with its new name and order.
        hideKeyboard();
        navigationManager.showSubCategory(item);
    }

    @Override
    public void removeMantraCategory() {
        // The deleted playlist is gone from the categories list shown next.
        hideKeyboard();
        navigationManager.showPlaylistFragment(false);
    }

    @Override
    public void startAddPlaylist() {
        navigationManager.showAddTracksFragment();
    }

    @Override
    public void startAddPlaylist(final MantraCategory item) {
        navigationManager.showAddPlaylistFragment(item);
    }

    @Override
    public void successAddOldPlaylist(final MantraCategory playlist) {
        // Mantras added to a playlist being edited: back to its editor.
        hideKeyboard();
        // The editor's toolbar gets the playlist name, a back arrow and a save action. The editor
        // is looked up when save is tapped, not now, so it is the editor shown just before.
        navigationManager.showChangePlaylistFragment(playlist);
        setToolbarState(playlist.getName(), true);
        setPlaylistAction(R.string.mantras_save, () -> navigationManager.getChangePlaylistFragment().savePlaylist());
    }

    @Override
    public void successAddNewPlaylist(final MantraCategory playlist) {
        // The new playlist is listed among the categories.
        hideKeyboard();
        navigationManager.showPlaylistFragment(false);
    }

    @Override
    public void setAddTrack() {
        setToolbarState(R.string.mantras_add_mantras, true);
        showInfoBtn(false);
        // Removes any save or edit action left by the previous screen.
        setPlaylistAction(0, null);
    }

    @Override
    public void catAdapterNotifyDataSetChanged_() {
        // Guarded because navigationManager is only set in initViews.
        if (navigationManager != null) {
            navigationManager.updateCurrentAdapter();
        }
    }

    @Override
    public void showSubCat(MantraCategory mantraCategory) {
        // Called by the tracks screen once it shows a category: its name and a back arrow, and
        // for the user's own playlists the way to edit it.
        if (mainPager != null && mainPager.getCurrentItem() == PAGE_MANTRAS) {
            setToolbarState(mantraCategory.getName(), true);
            if (mantraCategory.getType() == 4) {
                // Tapping edit opens the editor and turns the same toolbar slot into save.
                // setPlaylistAction clears the menu first, so at most one action is ever shown.
                setPlaylistAction(R.string.mantras_edit, () -> {
                    navigationManager.showChangePlaylistFragment(mantraCategory);
                    setPlaylistAction(R.string.mantras_save, () -> navigationManager.getChangePlaylistFragment().savePlaylist());
                });
            } else {
                setPlaylistAction(0, null);
            }
        }
    }

    /**
     * A row of the categories list, today's category or the "new playlist" row (a category
     * without an id) was chosen.
     */
    @Override
    public void selCat(MantraCategory cat) {
        // A null id is the only mark of the new-playlist row, and it opens the playlist editor
        // with no playlist.
        if (cat.getId() == null) {
            navigationManager.showAddPlaylistFragment(null);
        } else {
            navigationManager.showSubCategory(cat);
        }
    }

    /**
     * Puts one text action at the end of the toolbar (0 removes it): edit for the user's own
     * playlist, save in the playlist editors.
     */
    private void setPlaylistAction(int titleId, Runnable action) {
        if (toolbar == null) {
            return;
        }
        // Clearing first means each call replaces the previous action rather than adding another
        // item.
        toolbar.getMenu().clear();
        if (titleId != 0) {
            // Precondition: a non-zero titleId needs a non-null action, because the listener runs
            // it unchecked. Each call's action runs on every tap until the next call replaces it.
            toolbar.getMenu().add(titleId)
                    .setShowAsActionFlags(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener(item -> {
                        action.run();
                        return true;
                    });
        }
    }

    @Override
    public void hideInfoBtn() {
        showInfoBtn(false);
    }

    @Override
    public void setAudioName(String track) {
        // Of the player's three text lines, the track name fills the one the page calls artist.
        // setAudioLeng fills the title line and setAudioTime fills the subtitle line.
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.setTrackArtist(track);
        }
    }

    @Override
    public void setAudioLeng(final String durationString) {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.setTrackTitle(durationString);
        }
    }

    @Override
    public void setAudioTime(final String positionString) {
        MantrasFragment2 page = sectionsPagerAdapter.getMantrasPage();
        if (page != null) {
            page.setTrackSubtitle(positionString);
        }
    }

    @Override
    public void showAddPlaylistToolbar() {
        setToolbarState(R.string.add_playlist, true);
        showInfoBtn(false);
        // The add-playlist editor is looked up only when save is tapped.
        setPlaylistAction(R.string.mantras_save, () -> navigationManager.getAddPlaylistFragment().savePlaylist());
    }

    // ---- MainActivityInterface: account answers ----

    @Override
    /**
     * The account is forgotten on this device, and with it its promo subscription.
     */
    public void logoutAnswerDetected(String answer) {
        AppSettings.setAccountId(0);
        AppSettings.setPromoEmail("");
        // An empty JSON object, not an empty string, so the stored answer still parses as JSON.
        AppSettings.setPromoSubsServerAnswer("{}");
        app.moon.AppUtils.notifyRadioStatus(new ui.RadioStatus("error", 0), this);
    }

    /**
     * The server's account answers are JSON: "status" "ok" or "error", with a "message" to show
     * when it is an error. An "ok" answer goes to ok; an error, or an answer that can't be read,
     * is shown in red in the dialog through error.
     */
    private void onAccountAnswer(String answer, java.util.function.Consumer<org.json.JSONObject> ok,
                                 java.util.function.Consumer<String> error) {
        // Any exception in the try block lands in the catch and shows the internet message. That
        // covers malformed JSON and also anything thrown inside ok.
        try {
            org.json.JSONObject json = new org.json.JSONObject(answer);
            if ("ok".equals(json.optString("status"))) {
                ok.accept(json);
            } else {
                // optString returns an empty string when there is no message, so error can receive
                // an empty text.
                error.accept(json.optString("message"));
            }
        } catch (Exception e) {
            error.accept(getString(R.string.error_check_internet));
        }
    }

    /**
     * An accepted code shows what it activated; a refused one is shown in the promo dialog.
     */
    @Override
    public void promoAnswerDetected(String answer, Dialog dialog) {
        onAccountAnswer(answer, json -> {
            // optInt gives 0 when the answer has no promocode_id.
            AppSettings.setUpdatedPromocodeId(json.optInt("promocode_id"));
            // The request dialog is cancelled before the result dialog opens.
            dialog.cancel();
            app.moon.PromoDialogs.showPromoActivated(this, this, json);
        }, message -> app.moon.PromoDialogs.showPromoOrError(this, this, dialog, message));
    }

    /**
     * A signed-in account is kept (its id and e-mail, and the server's activation flag when the
     * answer has one) and the next dialog shows its promo subscription, or that it has none; a
     * refused sign-in is shown in the dialog.
     */
    @Override
    public void signinAnswerDetected(final String answer, final String email, Dialog dialog) {
        onAccountAnswer(answer, json -> {
            AppSettings.setAccountId(json.optInt("account_id"));
            AppSettings.setPromoEmail(email);
            // The current setting is the fallback, so an answer with no activation_required leaves
            // it unchanged.
            AppSettings.setAccountActivationRequired(json.optInt("activation_required", AppSettings.getAccountActivationRequired()));
            dialog.cancel();
            // parseSubscriptions reads the subscription from the same answer. A first part equal
            // to error picks the dialog for an account with no subscription.
            util.GroupEntry subscription = app.moon.PromoDialogs.parseSubscriptions(json);
            if ("error".equals(subscription.first)) {
                app.moon.PromoDialogs.showAuthWithoutSubscription(this, this);
            } else {
                app.moon.PromoDialogs.showAuthWithSubscription(this, this, subscription);
            }
        }, message -> app.moon.PromoDialogs.showAuthorizationOrError(this, this, dialog, message));
    }

    /**
     * A new account is signed in at once, as after signinAnswerDetected; a refused sign-up is
     * shown in the dialog.
     */
    @Override
    public void signupAnswerDetected(final String answer, final String email, Dialog dialog) {
        // An accepted sign-up answer is parsed a second time by signinAnswerDetected, which stores
        // account_id from it. A sign-up answer must therefore carry the same fields as a sign-in
        // answer.
        onAccountAnswer(answer, json -> signinAnswerDetected(answer, email, dialog),
                message -> app.moon.PromoDialogs.showRegistrationOrError(this, this, dialog, message));
    }

    @Override
    public void restoreAnswerDetected(String s, Dialog dialog) {
        // Only the status is used; nothing else in the answer is read.
        onAccountAnswer(s, json -> {
            dialog.cancel();
            app.moon.PromoDialogs.showPasswordSent(this, this);
        }, message -> app.moon.PromoDialogs.showPasswordRestoreOrError(this, this, dialog, message));
    }

    @Override
    public void resetNavamshaSchoolBanner() {
        // Does nothing until the calendar page has its lunar day screen.
        app.calendar.LunarCalendarFragment lunar = lunarDayFragment();
        if (lunar != null) {
            lunar.reloadDescription();
        }
    }

    // ---- MainActivityInterface: calendar, planner and toolbar states ----

    @Override
    public ExpandableDataProvider getExpandDataProvider() {
        // Built by the first caller and reused afterwards, so its state lasts as long as this
        // activity.
        if (expandDataProvider == null) {
            expandDataProvider = new CategoryExpandableAdapter(this);
        }
        return expandDataProvider;
    }

    @Override
    public void selectCategoryWithDate(final CategoryExpandableAdapter.CategoryGroup group,
                                       final boolean restoreExpand,
                                       final Calendar date) {
        // The planner tab is selected first, without smooth scrolling, so currentCalendarPage
        // inside selectCategory already resolves to the planner page.
        mainPager.setCurrentItem(PAGE_PLANNER, false);
        selectCategory(group, restoreExpand);
        CalendarMainFragment page = sectionsPagerAdapter.getPlannerPage();
        DayScoreFragment2 grid = page != null ? page.getCalendarFragment() : null;
        // The date jump comes after the category reload, so the grid ends up on that date's month
        // for the new category.
        if (grid != null && date != null) {
            grid.showDate(date);
        }
    }

    /**
     * The planner shows the month grid for the picked category.
     */
    @Override
    public void selectCategory(final CategoryExpandableAdapter.CategoryGroup group,
                               final boolean restoreExpand) {
        selectedCategory = group;
        // The grid reads the picked category from the settings: the group's id and its chosen
        // child's id (0 and 0 for the standard calendar).
        CategoryExpandableAdapter.CategoryChild child = group.getSelectedChild();
        // Example: a group with id 3 whose chosen child has id 7 stores 3 and 7. A group with no
        // chosen child stores 0 for the child. Both long ids are cast to int.
        AppSettings.setCallbackValue((int) group.getId());
        AppSettings.setCallbackValueSafe(child != null ? (int) child.getId() : 0);
        CalendarMainFragment page = currentCalendarPage();
        // A page reporting a child below 0 keeps its screen, but the grid still reloads for the
        // new category.
        if (page != null && page.getDisplayedChild() >= 0) {
            page.showCalendar();
        }
        DayScoreFragment2 grid = page != null ? page.getCalendarFragment() : null;
        if (grid != null) {
            grid.reloadCurrentMonth();
        }
    }

    @Override
    public void updateCalendar() {
        // Always the calendar page's grid, even while the planner is shown.
        CalendarMainFragment page = sectionsPagerAdapter.getCalendarPage();
        DayScoreFragment2 grid = page != null ? page.getCalendarFragment() : null;
        if (grid != null) {
            grid.reloadCurrentMonth();
        }
        // The lunar day pages follow the new place and time zone
        redrawWeekCalendar();
    }

    @Override
    public void redrawWeekCalendar() {
        app.calendar.LunarCalendarFragment lunar = lunarDayFragment();
        // Redraws around the day already selected, so the user stays on it. With no selected date,
        // nothing is redrawn.
        if (lunar != null && lunar.getSelectedDate() != null) {
            lunar.refreshCalendar(lunar.getSelectedDate());
        }
    }

    @Override
    public void redrawMonthCalendar() {
        // Unlike updateCalendar, this targets the shown page, so on the planner it rebuilds the
        // planner's grid.
        CalendarMainFragment page = currentCalendarPage();
        DayScoreFragment2 grid = page != null ? page.getCalendarFragment() : null;
        if (grid != null) {
            grid.recreateCalendarView();
        }
    }

    @Override
    public void jumpToLunarDate(Calendar date) {
        // Stores the lunar day (0) as the calendar tab's root screen. The calendar button does the
        // same when it switches from the month grid to the lunar day.
        AppSettings.setCalendarStateToBack(0);
        // Tab first, then screen, then date: the date is handed to the lunar fragment only after
        // the page has been asked to show it.
        mainPager.setCurrentItem(PAGE_CALENDAR, false);
        CalendarMainFragment page = sectionsPagerAdapter.getCalendarPage();
        if (page != null) {
            page.showLunarCalendar();
        }
        app.calendar.LunarCalendarFragment lunar = lunarDayFragment();
        if (lunar != null && date != null) {
            lunar.setDate(date);
        }
    }

    @Override
    public void moveToNextDay() {
        app.calendar.LunarCalendarFragment lunar = lunarDayFragment();
        if (lunar != null) {
            lunar.nextDay();
        }
    }

    @Override
    public void moveToPreviousDay() {
        app.calendar.LunarCalendarFragment lunar = lunarDayFragment();
        if (lunar != null) {
            lunar.previousDay();
        }
    }

    @Override
    public void showBiorhythmInfoSheet() {
        // Always for today's date.
        showInfoSheet(R.drawable.bs_header_biorhythm, "Biorhythm", Calendar.getInstance(), "calendar/c_periods.html");
    }

    @Override
    public void showPersonalRecommendationsSheet() {
        BottomSheetDialogUtils.createInstance();
        // The first action switches to the settings tab. The second has an empty body.
        BottomSheetDialogUtils.getInstance().createBottomSheet(this, R.layout.bottom_sheet_action, R.drawable.bs_header_personal,
                R.string.personal_recommendations_title, R.string.personal_recommendations_description,
                R.string.sheet_action_birth_data, R.string.sheet_okay,
                () -> mainPager.setCurrentItem(PAGE_SETTINGS, false), () -> {
                }, "PersonalRecommendations", Calendar.getInstance(), null).show();
    }

    @Override
    public void showCalculationsInfo() {
        showInfoSheet(R.drawable.bs_header_accuracy, "CalculationAccuracy", Calendar.getInstance(), "settings/calculation accuracy.html");
    }

    @Override
    public void showEkadashiMainInfo(Calendar calendar) {
        showInfoSheet(R.drawable.bs_header_ekadashi, "MainEkadashi", calendar, "calendar/c_ekadashi.html");
    }

    @Override
    public void showEkadashiCurrentInfo(Calendar calendar) {
        showInfoSheet(R.drawable.bs_header_ekadashi, "CurrentEkadashi", calendar, null);
    }

    /**
     * Both pages are rebuilt around today, e.g. after a page was asked for before it had its
     * views.
     */
    @Override
    public void resetMainPager() {
        if (sectionsPagerAdapter != null) {
            sectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCategoryHelpToolbar() {
        setToolbarState(R.string.planner, true);
    }

    @Override
    public void updateShareScreen(Context context, Calendar calendar, int week_index, int dayIfoxDay_) {
        // Inflated once, with no parent, and reused by later calls.
        if (shareScreenView == null) {
            shareScreenView = getLayoutInflater().inflate(R.layout.moon_share_screen, null);
        }
        updateShareScreen(shareScreenView, context, calendar, week_index, dayIfoxDay_);
    }

    @Override
    public void updateShareScreen(View calendarView, Context context, Calendar calendar, int week_index, int dayIfoxDay_) {
        // init runs before getInstance on every call, so the share screen instance exists before
        // populate.
        app.moon.MoonShareScreen.init();
        app.moon.MoonShareScreen.getInstance().populate(calendarView, context, calendar, week_index, dayIfoxDay_);
        updateShareScreen(calendarView);
    }

    @Override
    public void updateShareScreen(View calendarView) {
        // The share view is drawn off screen, at the size of its layout (360 x 640 dp)
        shareScreenView = calendarView;
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 3 the view is laid out at 1080 by 1920 pixels.
        int width = (int) (360 * density);
        int height = (int) (640 * density);
        // A view that is not attached to a window gets no size from the system. Without this
        // measure and layout pass it would have no size to capture.
        calendarView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        calendarView.layout(0, 0, width, height);
    }

    @Override
    public Uri getShareImageFileUri(final Context context) {
        // The share view as last filled by updateShareScreen, as a PNG; null before the first
        return shareScreenView != null ? app.moon.AppUtils.captureView(context, shareScreenView, true) : null;
    }

    @Override
    public void setLunarTopbarDrawables(int existType, LunarCalendar.LunarDay day) {
        // The day's event (eclipse, ekadashi, full or new moon, as VedicCalendar.addEvent stores it)
        // as the month grid marks it, none for other days; it shows on the calendar page only
        int[] colors = {NavamsaApplication.solarEclipseDayColor, 0, NavamsaApplication.lunarEclipseDayColor,
                NavamsaApplication.ekadashiDayColor, NavamsaApplication.fullMoonDayColor, NavamsaApplication.newMoonDayColor};
        ImageView mark = findViewById(R.id.ivToolbarEvent);
        // Example: existType 3 takes ekadashiDayColor and draws its dot. existType 1, whose entry
        // is 0, a negative value, or anything from 6 up all clear the mark.
        mark.setImageDrawable(existType >= 0 && existType < colors.length && colors[existType] != 0
                ? app.calendar.EventDecorator.createDot(colors[existType]) : null);
        // Same rule as in onMainPageSelected: the mark shows at once only when the calendar tab is
        // current.
        mark.setVisibility(mainPager.getCurrentItem() == PAGE_CALENDAR && mark.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDateInfoToolbar() {
        setToolbarState(R.string.space_n_calendar, true);
    }

    @Override
    public void setDateInfoToolbar(Calendar currentDate, String shareStatus, boolean isToStart) {
        // shareStatus is the ekadashi's name; empty when the date has none
        setToolbarState(isToStart ? shareStatus : getString(R.string.ekadashi), true);
    }

    @Override
    public void showDateAboutToolbar() {
        // The about page has just set its title (setDateAboutToolbar): it stays, with a back button
        setToolbarState(toolbar != null ? String.valueOf(toolbar.getTitle()) : "", true);
    }

    @Override
    public void showCalculationToolbar() {
        setToolbarState(R.string.planner, true);
        // Same toolbar as showCalculationDataToolbarState: planner title, back arrow, and the
        // calendar button that opens the date pickers.
        showRootButtons(4);
    }

    @Override
    public void showDateAboutData(Calendar dateForScreeenshot, DateAboutFragment.DateType type) {
        CalendarMainFragment page = currentCalendarPage();
        if (page != null) {
            page.showDateAbout(dateForScreeenshot, type);
        }
    }

    @Override
    public void setDateAboutToolbar(Calendar currentDate, String shareStatus, DateAboutFragment.DateType type) {
        // shareStatus is the page's title
        setToolbarState(shareStatus, true);
    }

    /**
     * Opens the paywall; place tells where it was opened from.
     */
    @Override
    public void scrollToPremium(String place) {
        showPaywallSheet(place);
    }

    @Override
    public void scrollToCalendar() {
        // As in jumpToLunarDate, the tab is selected before the page is asked to change its
        // screen.
        mainPager.setCurrentItem(PAGE_CALENDAR, false);
        CalendarMainFragment page = sectionsPagerAdapter.getCalendarPage();
        if (page != null) {
            page.showCalendar();
        }
    }

    @Override
    public void scrollToLunarInfo() {
        mainPager.setCurrentItem(PAGE_CALENDAR, false);
        CalendarMainFragment page = sectionsPagerAdapter.getCalendarPage();
        if (page != null) {
            page.showLunarCalendar();
        }
    }

    @Override
    public void showLunarCalendarToolbar() {
        setToolbarState(R.string.space_n_calendar, false);
        showRootButtons(0);
    }

    @Override
    public void showDateInfoData(Calendar currentDate, int mode) {
        CalendarMainFragment page = currentCalendarPage();
        if (page != null) {
            page.showDateInfo(currentDate);
        }
    }

    @Override
    public void showCategorySelectToolbar() {
        setToolbarState(R.string.planner, false);
        showRootButtons(2);
    }

    @Override
    public void showSelectCategoryData() {
        CalendarMainFragment page = currentCalendarPage();
        if (page != null) {
            page.showPlanner();
        }
    }

    @Override
    public void jumpToSpecificMonth(Calendar currentDate) {
        // scrollToCalendar has already switched the tab and shown the grid, so the date jump lands
        // on a visible grid.
        scrollToCalendar();
        CalendarMainFragment page = sectionsPagerAdapter.getCalendarPage();
        DayScoreFragment2 grid = page != null ? page.getCalendarFragment() : null;
        if (grid != null) {
            grid.showDate(currentDate);
        }
    }

    @Override
    public void showCalendarToolbar() {
        setToolbarState(R.string.space_n_calendar, false);
        showRootButtons(1);
    }

    @Override
    public void showCalculationDataToolbarState() {
        setToolbarState(R.string.planner, true);
        showRootButtons(4);
    }

    @Override
    public void showCalculationSelectDateToolbarState() {
        setToolbarState(R.string.planner, true);
        // State 8 keeps the calendar button visible, and inside the date pickers it resets them to
        // today.
        showRootButtons(8);
    }

    @Override
    public void showCalculationBuyToolbar() {
        // No root buttons, because setToolbarState hides them.
        setToolbarState(R.string.planner, true);
    }

    // ---- MainActivityInterface: purchases ----

    @Override
    public void showSilverToGoldSheet() {
        BottomSheetDialogUtils.createInstance();
        // Both action bodies are empty.
        BottomSheetDialogUtils.getInstance().createBottomSheet(this, R.layout.bottom_sheet_action, R.drawable.bs_header_gold,
                R.string.now_you_have_gold, R.string.silver_to_gold_description, R.string.sheet_action_ok, R.string.sheet_okay,
                () -> {
                }, () -> {
                }, "SilverToGold", Calendar.getInstance(), null).show();
    }

    @Override
    public void showPaywallSheet(String title) {
        // ensureInstance runs before getInstance so the dialog instance exists. The same title is
        // then reported to PurchaseHelper.
        PaywallDialog.ensureInstance();
        PaywallDialog.getInstance().showPaywall(this, title).show();
        PurchaseHelper.INSTANCE.showPaywall(title);
    }

    /**
     * The panchanga purchase unlocks the calculation on the calendar pages.
     */
    @Override
    public void buyCalculation() {
        // Stored before the pages are told, so from now on the calculator button in
        // showRootButtons opens the calculator instead of the buy page.
        AppSettings.enableBuyCalculation();
        CalendarMainFragment page = currentCalendarPage();
        if (page != null) {
            // Only the shown calendar or planner page is told directly.
            page.buyCalculation();
        }
    }

    /**
     * Buys sku on the paywall of placement. A purchase the store reports done is applied through
     * setPurchaseDetected, a subscription with its purchase token; a failure is shown; a cancelled
     * or pending one reports nothing.
     */
    @Override
    public void makeAdaptyPurchase(String placement, String sku) {
        PurchaseHelper.INSTANCE.purchaseProduct(this, placement, sku,
                error -> {
                    // The results can arrive off the main thread, so both the toast and applying
                    // the purchase are posted to it.
                    runOnUiThread(() -> Toast.makeText(this, error, Toast.LENGTH_LONG).show());
                    return Unit.INSTANCE;
                },
                info -> {
                    runOnUiThread(() -> applyPurchase(info));
                    return Unit.INSTANCE;
                });
    }

    private void applyPurchase(AstroInfo info) {
        // Every type other than IN_APP is handled as a subscription.
        if (info.getType() == ProductType.IN_APP) {
            buyCalculation();
        } else {
            AppSettings.setPurchaseToken(info.getPurchaseToken());
            // An absent end time is stored as 0.
            setPurchaseDetected(info.getProductId(), info.getEndTime() != null ? info.getEndTime() : 0L);
        }
    }

    /**
     * Asks the store for the active subscriptions and applies the first one with its purchase
     * token; with nothing active only the token is cleared.
     */
    @Override
    public void queryPurchases(boolean showToast) {
        // Only subscriptions are queried; the in-app calculation unlock is not looked up here.
        PurchaseHelper.INSTANCE.getActivePurchases(this, ProductType.SUBSCRIPTION,
                purchases -> {
                    runOnUiThread(() -> applyActivePurchases(purchases, showToast));
                    return Unit.INSTANCE;
                },
                error -> {
                    // With showToast false, an error is silent and everything stored stays as it
                    // was.
                    if (showToast) {
                        runOnUiThread(() -> Toast.makeText(this, error, Toast.LENGTH_LONG).show());
                    }
                    return Unit.INSTANCE;
                });
    }

    private void applyActivePurchases(List<? extends AstroInfo> purchases, boolean showToast) {
        // Only the token is cleared here. The product, expiry and flag stored by an earlier
        // setPurchaseDetected are not touched.
        if (purchases.isEmpty()) {
            AppSettings.setPurchaseToken("");
            if (showToast) {
                Toast.makeText(this, R.string.no_purchases_to_restore, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // When the store reports several active subscriptions, only the first is applied.
        AstroInfo info = purchases.get(0);
        AppSettings.setPurchaseToken(info.getPurchaseToken());
        setPurchaseDetected(info.getProductId(), info.getEndTime() != null ? info.getEndTime() : 0L);
    }

    /**
     * Stores the subscription, then every page updates its gates.
     */
    @Override
    public void setPurchaseDetected(String productId, long expirationTime) {
        // The previous product is read before it is overwritten, so an upgrade can be detected
        // below.
        String previous = AppSettings.getGoldYearSkuId();
        AppSettings.setGoldYearSkuId(productId);
        AppSettings.setPurchaseSkuExpiry(expirationTime);
        AppSettings.setPurchaseFlag(true);
        if (sectionsPagerAdapter != null) {
            // All pages stay created (offscreen limit), so every page updates its gates now, not
            // only the shown one.
            sectionsPagerAdapter.refreshSubscriptions();
        }
        // Example: going from a product whose id starts with silver to one starting with gold
        // shows the upgrade sheet. Gold to gold, or anything to silver, shows nothing.
        if (previous.startsWith("silver") && productId.startsWith("gold")) {
            showSilverToGoldSheet();
        }
    }

    /**
     * Restores purchases from the store and applies what is active.
     */
    @Override
    public void restoreSubscriptions(boolean showToast) {
        // Results are handled exactly as in queryPurchases; the only difference is that the store
        // is asked to restore first.
        PurchaseHelper.INSTANCE.restorePurchases(this, ProductType.SUBSCRIPTION,
                purchases -> {
                    runOnUiThread(() -> applyActivePurchases(purchases, showToast));
                    return Unit.INSTANCE;
                },
                error -> {
                    if (showToast) {
                        runOnUiThread(() -> Toast.makeText(this, error, Toast.LENGTH_LONG).show());
                    }
                    return Unit.INSTANCE;
                });
    }

    // ---- calendar screens (calday) ----

    // The share image's view, filled by updateShareScreen
    private View shareScreenView;

    // The lunar day screen of the calendar page; null before the page has it
    private app.calendar.LunarCalendarFragment lunarDayFragment() {
        CalendarMainFragment page = sectionsPagerAdapter != null ? sectionsPagerAdapter.getCalendarPage() : null;
        return page != null ? page.getLunarCalendarFragment() : null;
    }

    /**
     * Opens an information sheet with a page: descriptionHtml is its asset under the info path
     * (the current ekadashi's sheet finds its pages from the date).
     */
    private void showInfoSheet(int headerId, String type, Calendar date, String descriptionHtml) {
        BottomSheetDialogUtils.createInstance();
        // The info sheet takes no title, description or action texts and no callbacks, only its
        // header, type, date and page.
        BottomSheetDialogUtils.getInstance().createBottomSheet(this, R.layout.bottom_sheet_info, headerId,
                0, 0, 0, 0, null, null, type, date, descriptionHtml).show();
    }

    // ---- month grid, planner and calculator routes (calmonth) ----

    /**
     * The toolbar buttons of the calendar pages' screens; state is the shown flipper page, or 8
     * for the calculator's date pickers. The calendar button switches the calendar tab's lunar
     * day (0) and month grid (1), opens the calculator's date pickers (4) and, there, goes back
     * to today (8). The planner's categories (2) lead to the calculator, or to its buy page
     * without the panchanga purchase, and through the info button to the category help. Other
     * states hide the buttons.
     */
    private void showRootButtons(int state) {
        View calendar = findViewById(R.id.ivToolbarCalendar);
        View calculation = findViewById(R.id.ivToolbarCalculation);
        // If the toolbar lacks either button, nothing is changed, listeners included.
        if (calendar == null || calculation == null) {
            return;
        }
        // With no pager, it counts as the calendar tab.
        boolean calendarTab = mainPager == null || mainPager.getCurrentItem() == PAGE_CALENDAR;
        // Example: state 1 shows the button on the calendar tab but not on the planner. States 4
        // and 8 show it on either tab. State 2 hides it.
        calendar.setVisibility(state >= 4 || calendarTab && (state == 0 || state == 1) ? View.VISIBLE : View.GONE);
        // The listener captures state, so each call replaces it with one for the screen now shown.
        calendar.setOnClickListener(v -> {
            CalendarMainFragment page = currentCalendarPage();
            if (state == 4) {
                page.getCalculationFragment().showSelectDayPage();
            } else if (state == 8) {
                page.getCalculationFragment().resetToToday();
            } else {
                // Stores the screen being switched to as the back target. Lunar day (0) to grid
                // stores 1, and grid to lunar day stores 0.
                AppSettings.setCalendarStateToBack(state == 0 ? 1 : 0);
                if (state == 0) {
                    scrollToCalendar();
                } else {
                    scrollToLunarInfo();
                }
            }
        });
        calculation.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        calculation.setOnClickListener(v -> {
            // The unlock flag is read at tap time, so a purchase made after this call takes effect
            // at once.
            if (AppSettings.isBuyCalculationEnabled()) {
                currentCalendarPage().showCalculation();
            } else {
                currentCalendarPage().showPaywall();
            }
        });
        showInfoBtn(state == 2);
        // A listener is set only for state 2. Other states hide the button but leave its last
        // listener in place.
        if (state == 2 && infoButton != null) {
            infoButton.setOnClickListener(v -> currentCalendarPage().showCategoryHelp());
        }
    }

    /**
     * A reminder tapped while the app runs: the lunar day screen opens on the reminder's day.
     */
    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // 0 means the intent has no start time, and only a positive value jumps. Without
        // setIntent, getIntent still returns the launch intent.
        long startTime = intent.getLongExtra("screen_start_time", 0L);
        if (startTime > 0) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(startTime);
            // At launch the start time is only stored for the lunar screen to read. A running app
            // instead jumps straight to the lunar day screen.
            jumpToLunarDate(date);
        }
    }
}
