/*
 * Hosts the mantras screen, which has a tab row that drives MantrasNavigationManager, a content
 * frame for the current sub-screen and a slide-in player panel. The child PlayerFragment in that
 * panel receives most playback calls. The navigation and playlist managers are injected into
 * package fields. bindData then wires the child fragment manager, restores the current screen and,
 * if the playlist manager reports PLAY, reopens the panel and resumes playback. Track folders and
 * the shuffle flag persist in the quick_setting preferences: loadSettings copies them onto the
 * playlist manager's tracks, verifyTracks checks each file, and saveSettings writes them back.
 * checkDownloadRequired ties these steps together and opens MantraDownloadDialog when a track
 * fails the check.
 */
package paladin.com.mantra.ui.mantras;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.io.File;
import java.util.ArrayList;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.norridor.radio.NorridorRequests;
import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;

import ui.Mantra;
import ui.MantraCategory;

public class MantrasFragment2 extends BaseFragment implements BuySubscriptionInterface {
    protected FrameLayout frameLayout;
    protected LinearLayoutCompat playerLayout;
    /**
     * Set by MantrasFragmentInjector3; it holds the track list and shuffle flag that the settings
     * methods read and write.
     */
    MantraPlaylistManager playlistManager;
    MantrasNavigationManager navigationManager;
    /**
     * Opened lazily by loadSettings and again in bindData; saveSettings assumes it is already
     * open, which holds when verifyTracks calls it after loadSettings.
     */
    private SharedPreferences preferences;
    private MantraDownloadDialog downloadDialog;
    /**
     * Preference key for all track folders joined by '|', one slot per track in playlist order.
     */
    private final String  soundPathKey = "sound_path";
    /**
     * Preference key for the playlist manager's shuffle flag, stored as the text form of a
     * boolean.
     */
    private final String statusSizeKey = "status_size";

    /**
     * Copies saved folders onto tracks by position and restores the shuffle flag; an empty slot
     * leaves that track's current path untouched.
     */
    private void loadSettings(){
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("quick_setting", Context.MODE_PRIVATE);
        }

        if(preferences.contains(soundPathKey)){
            String value = preferences.getString(soundPathKey, null);
            if (value != null) {
                // Java's split drops trailing empty strings, so the '|' after the last path adds
                // no slot: "a||b|" gives [a, "", b], and track 1 keeps its path.
                String [] paths = value.split("\\|");
                for (int i = 0; i < paths.length; i++) {
                    if (!TextUtils.isEmpty(paths[i])) {
                        ((Mantra) playlistManager.getAllTracks().get(i)).setPath(paths[i]);
                    }
                }
            }
        }

        if(preferences.contains(statusSizeKey)){
            String status = preferences.getString(statusSizeKey, null);
            if (status != null) {
                // parseBoolean ignores case and yields false for anything but "true", so an
                // unreadable value turns shuffle off.
                playlistManager.setShuffleEnabled(Boolean.parseBoolean(status));
            } else {
                playlistManager.setShuffleEnabled(false);
            }
        }
    }

    /**
     * When a purchase update is running and the shared activity reference is set, the activity
     * moves the mantras playlist to the top before the fragment is created.
     */
    public static MantrasFragment2 newInstance() {
        if (AppSettings.isUpdatePurchaseInProcess() && mainActivity != null) {
            mainActivity.setMantrasPlaylistToTop();
        }
        return new MantrasFragment2();
    }

    /**
     * Appends every track's path followed by '|', so three tracks give "p0|p1|p2|", which
     * loadSettings splits back into three slots; apply writes asynchronously.
     */
    private void saveSettings(){
        SharedPreferences.Editor ed = preferences.edit();
        String str = getString(R.string.empty);
        for (int i = 0; i < playlistManager.getTrackCount(); i++) {
            str = str + playlistManager.getAllTracks().get(i).getPath() + "|";
        }
        ed.putString(soundPathKey, str);
        ed.putString(statusSizeKey, String.valueOf(playlistManager.isShuffleEnabled()));
        ed.apply();
    }

    public boolean isDownloadDialogShowing() {
        return downloadDialog != null && downloadDialog.isShowing();
    }

    public void clearNavigation() {
        navigationManager.restoreCurrentScreen();
    }

    /**
     * Always passes true as the final argument to playMantraNoRadio, while playTrackWithOptions
     * lets the caller choose it.
     */
    public void playTrack(MantraCategory track, int position, MantraPlaylistManager.MantraCategory category, boolean play) {
        PlayerFragment player = getPlayerFragment();
        if (player != null) {
            player.playMantraNoRadio(track, position, category, play, true);
        }
    }

    public void playTrackWithOptions(MantraCategory track, int position,
                                     MantraPlaylistManager.MantraCategory category, boolean fromService, boolean skipDownloadCheck) {
        PlayerFragment player = getPlayerFragment();
        if (player != null) {
            player.playMantraNoRadio(track, position, category, fromService, skipDownloadCheck);
        }
    }

    /**
     * Does nothing until the navigation manager is injected. GODS and PLANETS reset the pending
     * index to 0 before opening their screen, and BACK shows the playlist and asks it to restore
     * its scroll position.
     */
    public void handleNavigation(MantrasNavigationManager.NavigationTab direction) {
        if (navigationManager != null) {
            switch (direction) {
                case TODAY:
                    navigationManager.reopenPlaylistFragment();
                    break;
                case BACK:
                    navigationManager.showPlaylistFragment(true);
                    navigationManager.requestPlaylistScrollRestore();
                    break;
                case GODS:
                    AppSettings.setPendingIndex(0);
                    navigationManager.showGodFragment(true);
                    break;
                case PLANETS:
                    AppSettings.setPendingIndex(0);
                    navigationManager.showPlanetFragment(true);
                    break;
            }
        }
    }

    public void setTrackTitle(String title) {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setRemainingText(title);
    }

    public void setTrackArtist(String artist) {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setTitle(artist);
    }

    public void setTrackSubtitle(String subtitle){
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setElapsedText(subtitle);
    }

    public void setPlayerPlaying(boolean isPlaying) {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setOnlineVisibility(isPlaying);
    }

    public void setTrackState(String msg, MantraPlaylistManager.StreamSource source){
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setTrackState(msg, source);
    }

    public void setTrackError(boolean showError, String errorMessage) {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.setTrackError(showError, errorMessage);
    }

    public void onTrackEnded() {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.onTrackEnded();
    }

    public void updateProgress(long current, long total) {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.updateProgress(current, total);
    }

    /**
     * Runs only when a gold-year SKU id is set. Returns true exactly when the download dialog was
     * shown, and keeps the dialog in downloadDialog so isDownloadDialogShowing can report on it.
     */
    public boolean checkDownloadRequired() {
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            // Remove damaged files and make sure every track is downloaded
            if (playlistManager != null && !playlistManager.isShuffleEnabled()) {
                cleanupMissingFiles();
                // Once cleanup has run the shuffle flag is set true, so later calls skip cleanup
                // until the flag is cleared again.
                playlistManager.setShuffleEnabled(true);
            }
            if (!verifyTracks()) {
                downloadDialog = new MantraDownloadDialog();
                downloadDialog.show(getActivity().getFragmentManager(), "download");
                return true;
            }
        }
        return false;
    }

    public void showPlayerInfo() {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.showInfo();
    }

    /**
     * The panel starts shifted down by dimen_124 and moves back by the same amount over 500 ms,
     * ending at zero. It stays GONE until the animation starts, and at the end the content frame
     * is laid out above the panel.
     */
    public void showPlayerLayout() {
        if (playerLayout != null && playerLayout.getVisibility() == View.GONE) {
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_open");
            final int TRANSLATION_Y = getResources().getDimensionPixelSize(R.dimen.dimen_124);
            playerLayout.setTranslationY(TRANSLATION_Y);
            playerLayout.setVisibility(View.GONE);
            playerLayout.animate()
                    .translationYBy(-TRANSLATION_Y)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (playerLayout != null) {
                                playerLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (playerLayout != null) {
                                playerLayout.setVisibility(View.VISIBLE);
                            }
                            // The info offset is 0 while the panel is shown; hidePlayerLayout sets
                            // it again when the panel goes away.
                            navigationManager.setInfoOffset(0);

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                            params.addRule(RelativeLayout.ABOVE, R.id.linPlayerMain);
                            frameLayout.setLayoutParams(params);
                        }
                    }).start();
        }
    }

    public void refreshNavigation() {
        navigationManager.updateSubFragmentAdapters();
        navigationManager.updateCurrentAdapter();
    }

    public void onPlaylistChanged() {
        PlayerFragment player = getPlayerFragment();
        if (player != null) {
            player.refreshPlaylist();
        }
    }

    /**
     * Each view is looked up on every call, so a recreated view is bound again.
     */
    @Override
    protected void setupViews(View rootView) {
        // A null root leaves frameLayout and playerLayout null; the show and hide methods check
        // playerLayout for that case.
        if (rootView != null) {
            frameLayout = rootView.findViewById(R.id.frameCont);
            playerLayout = rootView.findViewById(R.id.linPlayerMain);
            // The row above the screens: today's mantras, the gods, the planets.
            rootView.findViewById(R.id.tabToday).setOnClickListener(v -> handleNavigation(MantrasNavigationManager.NavigationTab.TODAY));
            rootView.findViewById(R.id.tabGods).setOnClickListener(v -> handleNavigation(MantrasNavigationManager.NavigationTab.GODS));
            rootView.findViewById(R.id.tabPlanets).setOnClickListener(v -> handleNavigation(MantrasNavigationManager.NavigationTab.PLANETS));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mantres_fragment;
    }

    @Override
    protected void bindData() {
        // The navigation manager gets the child fragment manager first, so it is in place when
        // restoreCurrentScreen runs below.
        navigationManager.setFragmentManager(getChildFragmentManager());
        preferences = getActivity().getSharedPreferences("quick_setting", Context.MODE_PRIVATE);

        clearNavigation();
        MantraPlaylistManager.PlayState state = playlistManager.getPlayState();
        // Only the PLAY state reopens the panel and resumes the player; any other state leaves the
        // panel as laid out.
        if (state == MantraPlaylistManager.PlayState.PLAY) {
            showPlayerLayout();
            PlayerFragment player = getPlayerFragment();
            if(player != null)
                player.resumePlayback();
        }

        NorridorRequests.startRadio(mainActivity);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Only type 0 tracks are checked, and any other type counts as present. A type 0 track passes
     * when its folder is non-empty and folder + "/" + name + ".mp3" exists and is readable; folder
     * /x and name om give /x/om.mp3.
     */
    public Boolean checkTrackFile(Mantra track) {
        boolean res = true;
        if (track.getType() == 0) {
            String folder = track.getPath();
            if (TextUtils.isEmpty(folder)) {
                res = false;
            } else {
                File file = new File(folder + "/" + track.getName() + ".mp3");
                if (!file.exists() || !file.canRead()) {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * Reloads saved paths. For each type 0 track whose file exists, it deletes the file when its
     * length differs from the track's expected size and replaces the path with the R.string.empty
     * resource. Missing files and tracks without a folder are left alone.
     */
    public void cleanupMissingFiles() {
        loadSettings();

        ArrayList<Mantra> tracks = playlistManager.getAllTracks();

        for (int i = 0; i < playlistManager.getTrackCount(); i++) {
            if (tracks.get(i).getType() == 0) {
                String folder = tracks.get(i).getPath();
                if (!TextUtils.isEmpty(folder)) {
                    File file = new File(folder + "/" + tracks.get(i).getName() + ".mp3");
                    if (!file.exists()) {
                        continue;
                    }

                    // A file whose size differs from the expected one is incomplete
                    if (file.length() != tracks.get(i).getSize()) {
                        file.delete();
                        tracks.get(i).setPath(getString(R.string.empty));
                    }
                }
            }
        }
    }

    /**
     * Reloads saved paths, checks each track with checkTrackFile and ends by saving paths and
     * shuffle flag, even after an early break, so the preferences match the playlist manager.
     */
    public Boolean verifyTracks() {
        Boolean res = true;

        loadSettings();

        ArrayList<Mantra> tracks = playlistManager.getAllTracks();

        for (int i = 0; i < playlistManager.getTrackCount(); i++) {
            // res turns false at the first failing track and stays false. The scan stops early at
            // the first failing track whose path is empty.
            if (!checkTrackFile(tracks.get(i))) {
                res = false;
                if (TextUtils.isEmpty(tracks.get(i).getPath())) {
                    break;
                }
            }
        }

        saveSettings();

        return res;
    }

    public void pausePlayer() {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.stopAndReset();
    }

    /**
     * Closes the player only while it is attached to an activity, and reloads saved paths when a
     * gold-year SKU id is set. Unless the INFO screen is showing, the fragment in frameCont must
     * implement IMantrasNeedToUpdateFragment, since it is cast and told to refresh its adapter.
     */
    @Override
    public void updateSubscription() {
        PlayerFragment player = getPlayerFragment();
        if (player != null && player.getActivity() != null) {
            player.closePlayer();

            if (!AppSettings.getGoldYearSkuId().equals("")) {
                loadSettings();
            }
        }

        if (navigationManager != null && navigationManager.getCurrentScreen() != MantrasNavigationManager.NavigationScreen.INFO) {
            ((IMantrasNeedToUpdateFragment) getChildFragmentManager().findFragmentById(R.id.frameCont)).updateAdapter();
        }
    }

    public MantraPlaylistManager.MantraCategory getPlayMode() {
        return playlistManager.getCurrentCategory();
    }

    public MantraPlaylistManager.PlayState getPlayState() {
        return playlistManager.getPlayState();
    }

    /**
     * Returns null while detached. Otherwise it finds the player in fragPlayer or creates one and
     * commits it synchronously, so the returned fragment is already added and each delegating
     * method here creates the player on first use.
     */
    public PlayerFragment getPlayerFragment() {
        PlayerFragment player = null;
        if (getActivity() != null) {
            player = (PlayerFragment) getChildFragmentManager().findFragmentById(R.id.fragPlayer);
            if (player == null) {
                player = PlayerFragment.newInstance();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragPlayer, player, PlayerFragment.class.getSimpleName())
                        .commitNowAllowingStateLoss();
            }
        }
        return player;
    }

    public void stopPlayer() {
        PlayerFragment player = getPlayerFragment();
        if(player != null)
            player.stopPlayback();
    }

    /**
     * Mirrors showPlayerLayout: the content frame stops being laid out above the panel as the
     * animation starts, and the panel slides down by dimen_124 over 500 ms and ends GONE.
     */
    public void hidePlayerLayout() {
        if (playerLayout != null && playerLayout.getVisibility() == View.VISIBLE) {
            final int TRANSLATION_Y = getResources().getDimensionPixelSize(R.dimen.dimen_124);
            playerLayout.setTranslationY(0);
            playerLayout.setVisibility(View.GONE);
            playerLayout.animate()
                    .translationYBy(TRANSLATION_Y)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                            params.removeRule(RelativeLayout.ABOVE);
                            frameLayout.setLayoutParams(params);

                            if (playerLayout != null) {
                                playerLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (playerLayout != null) {
                                playerLayout.setVisibility(View.GONE);
                            }

                            navigationManager.setInfoOffset(View.GONE);
                        }
                    }).start();
        }
    }
}
