/*
 * Declares what a main activity offers the rest of the app, judging by its method signatures.
 * These cover playback state and controls, category and playlist selection, calendar navigation
 * and redraws, switching toolbars and sheets, share-screen rendering, account and purchase
 * callbacks, and radio mode. Callers depend only on these signatures, so any implementation must
 * supply every method, including each overload.
 */
package paladin.com.mantra.ui.mainactivity;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.calendar.DateAboutFragment;

import java.util.Calendar;

import paladin.com.mantra.audio.AudioServiceClient;
import paladin.com.mantra.ui.category.CategoryExpandableAdapter;
import paladin.com.mantra.ui.category.ExpandableDataProvider;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;

import ui.Mantra;
import ui.MantraCategory;
import app.lunar.LunarCalendar;

public interface MainActivityInterface {
    /**
     * Playback state and the active list type are reported with types nested in
     * MantraPlaylistManager, so callers compare against those rather than raw values.
     */
    MantraPlaylistManager.PlayState getCurrentPlayStatus();
    MantraPlaylistManager.MantraCategory getCurrentListType();
    AudioServiceClient getAudioManager();
    ExpandableDataProvider getExpandDataProvider();
    FragmentManager getNorridorFragmentManager();
    void setMantrasPlaylistToTop();
    void setPlayerStateStopped();
    /**
     * One of two ways to choose a category group: this one also carries a Calendar date, while
     * selectCategory below takes only the group and the restoreExpand flag.
     */
    void selectCategoryWithDate(final CategoryExpandableAdapter.CategoryGroup group,
                                final boolean restoreExpand,
                                final Calendar date);
    void selectCategory(final CategoryExpandableAdapter.CategoryGroup group,
                        final boolean restoreExpand);
    MediaControllerCompat getNorridorMediaController();
    void updateCalendar();
    boolean checkIsPremiumMantraLoaded(Mantra mantra);
    void finishedPlaylistActivities();
    boolean controlMantrasDownloadDialog();
    /**
     * Receives the item to play, the starting position within it and the category kind of the list
     * it belongs to.
     */
    void playAudioWithShuffle(final MantraCategory item, final int shufflePlayPosition,
                              final MantraPlaylistManager.MantraCategory currentCat);
    void cancelNotifications();
    void redrawWeekCalendar();
    void redrawMonthCalendar();
    void toastRadioRequiresInternetAndStop();
    void radioGetMantraFailure(boolean showmessage);
    void setPlayerRadioMode(final boolean mode, final String radioUrl);
    /**
     * The underscore variant differs only in taking a showNotification flag.
     */
    void radioSetPlayButton();
    void radioSetPlayButton_(final boolean showNotification);
    void radioOnlineCountUpdate();
    void setBlinkingOnline(boolean isStreaming);
    void showMantrasMain();
    void hidePlayer();
    void showPlayer();
    void stopAnimation();
    /**
     * The two playList overloads share the first three parameters; the second adds
     * resetSelectionMode.
     */
    void playList(final MantraCategory mantraCategory,
                  final int currentCategory,
                  final MantraPlaylistManager.MantraCategory listType);
    void playList(final MantraCategory mantraCategory,
                  final int currentCategory, final MantraPlaylistManager.MantraCategory listType,
                  final boolean resetSelectionMode);
    /**
     * Position and total length arrive together in one call, both as longs.
     */
    void setSeekBarProgress(long time, long duration);
    void showMantrasInfo(String title);
    void rewind();
    void forward();
    void playOrPause();
    void showSilverToGoldSheet();
    void clearNameAndMediaPlayer();
    /**
     * The logout, promo, sign-in, sign-up and restore callbacks each receive the answer as a raw
     * String. Those that take a Dialog also receive the dialog that started the request.
     */
    void logoutAnswerDetected(String answer);
    void promoAnswerDetected(String answer,
                             Dialog dialog);
    /**
     * The server's answer arrives with the e-mail the dialog sent.
     */
    void signinAnswerDetected(final String answer,
                              final String email,
                              Dialog dialog);
    void signupAnswerDetected(final String answer,
                              final String email,
                              Dialog dialog);
    void jumpToLunarDate(Calendar date);
    void moveToNextDay();
    void moveToPreviousDay();
    void updateAllMantrasLists();
    void showBiorhythmInfoSheet();
    void updateCurrentAudioFragment();
    void showPersonalRecommendationsSheet();
    void resetMainPager();
    void showCategoryHelpToolbar();
    void setPlayerButtons();
    void successChangeMantraCategory(final MantraCategory item);
    void removeMantraCategory();
    void startAddPlaylist();
    void startAddPlaylist(final MantraCategory item);
    void successAddOldPlaylist(final MantraCategory playlist);
    void successAddNewPlaylist(final MantraCategory playlist);
    void setAddTrack();
    /**
     * Three share-screen overloads: one without a view, one with a calendar view plus date
     * details, and one with only the view.
     */
    void updateShareScreen(Context context,
                           Calendar calendar,
                           int week_index,
                           int dayIfoxDay_);
    void updateShareScreen(View calendarView,
                           Context context,
                           Calendar calendar,
                           int week_index,
                           int dayIfoxDay_);
    void updateShareScreen(View calendarView);
    void resetNavamshaSchoolBanner();
    void catAdapterNotifyDataSetChanged_();
    /**
     * Needs a Context to resolve where the share image lives, and hands the result back as a Uri.
     */
    Uri getShareImageFileUri(final Context context);
    void setLunarTopbarDrawables(int existType, LunarCalendar.LunarDay day);
    void showDateInfoToolbar();
    /**
     * Takes the date to show, a share status string and an isToStart flag.
     */
    void setDateInfoToolbar(Calendar currentDate, String shareStatus,
                            boolean isToStart);
    void showDateAboutToolbar();
    void showCalculationToolbar();
    /**
     * The date-about data and toolbar methods both take a DateAboutFragment.DateType alongside the
     * Calendar to select which kind of date is described.
     */
    void showDateAboutData(Calendar dateForScreeenshot, DateAboutFragment.DateType type);
    void setDateAboutToolbar(Calendar currentDate, String shareStatus, DateAboutFragment.DateType type);
    void scrollToPremium(String place);
    void scrollToCalendar();
    void scrollToLunarInfo();
    void showLunarCalendarToolbar();
    void showAddPlaylistToolbar();
    void showDateInfoData(Calendar currentDate, int mode);
    void showPaywallSheet(String title);
    void buyCalculation();
    void showCalculationsInfo();
    void showEkadashiMainInfo(Calendar calendar);
    void showEkadashiCurrentInfo(Calendar calendar);
    void showCategorySelectToolbar();
    void showSelectCategoryData();
    void jumpToSpecificMonth(Calendar currentDate);
    void showCalendarToolbar();
    /**
     * Starts a purchase of the product sku on the paywall of the given placement.
     */
    void makeAdaptyPurchase(String placement, String sku);
    /**
     * queryPurchases and restoreSubscriptions share a showToast flag that controls whether the
     * result is announced to the user.
     */
    void queryPurchases(boolean showToast);
    /**
     * Takes a product id together with an expiration time as a long.
     */
    void setPurchaseDetected(String productId, long expirationTime);
    void showSubCat(MantraCategory mantraCategory);
    void restoreSubscriptions(boolean showToast);
    void restoreAnswerDetected(String s, Dialog dialog);
    void hideInfoBtn();
    /**
     * Track name, duration and position are passed as already-formatted strings rather than
     * numbers.
     */
    void setAudioName(String track);
    void setAudioLeng(final String durationString);
    void setAudioTime(final String positionString);
    void showCalculationDataToolbarState();
    void showCalculationSelectDateToolbarState();
    void showCalculationBuyToolbar();
}
