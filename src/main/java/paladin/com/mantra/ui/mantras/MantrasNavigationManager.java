/*
 * Tracks which mantra screen is showing and swaps fragments into the frameCont container through a
 * FragmentManager that must be given via setFragmentManager, since showFragment does nothing while
 * it is null. Each show method records a NavigationScreen, keeps the new fragment as
 * updatableFragment so updateCurrentAdapter can refresh it, and replaces the container under a
 * fixed tag. The info screens save the previous updatable fragment in currentFragment.
 * syncFromFragmentTag later maps that fragment's tag back to a screen and rebuilds it through
 * restoreCurrentScreen.
 */
package paladin.com.mantra.ui.mantras;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import paladin.com.mantra.R;

import app.moon.AppUtils;

import audio.AudioPlayer;

import ui.Mantra;
import ui.MantraCategory;

public class MantrasNavigationManager {

    /**
     * Mantra whose info screen was last opened; showCurrentInfo rebuilds from it and
     * syncFromFragmentTag clears it.
     */
    Mantra selectedMantra;
    private FragmentManager fragmentManager;
    private NavigationScreen currentScreen = NavigationScreen.PLAYLIST;
    private MantraCategory selectedCategory = null;
    private IMantrasNeedToUpdateFragment updatableFragment = null;
    private int selectedIndex = 0;
    /**
     * Fragment that was on screen before the first info screen of a chain opened; read and reset
     * to null by syncFromFragmentTag.
     */
    private Fragment currentFragment;
    private PlaylistFragment playlistFragment;
    protected MantraPlaylistManager playbackController;
    protected AudioPlayer mantraRepository;
    private GodMantrasFragment godFragment;
    private MantrasPlanetFragment planetFragment;
    private AddPlaylistFragment addPlaylistFragment;
    private ChangePlaylistFragment changePlaylistFragment;
    private String currentTitle = "";
    /**
     * Passed to every new MantraInfoFragment and, through setInfoOffset, to the one already
     * showing.
     */
    private int infoOffset = 8;

    /**
     * Tries a normal replacement first and, if that throws, repeats it allowing state loss so the
     * screen still changes.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (fragmentManager != null) {
            try {
                AppUtils.replaceFragment(fragmentManager, R.id.frameCont, fragment, tag, null, fragment.toString());
            } catch (Exception ex) {
                AppUtils.replaceFragmentAllowingStateLoss(fragmentManager, R.id.frameCont, fragment, tag, null, fragment.toString(), true);
            }
        }
    }

    /**
     * Maps the saved fragment's tag to a screen: "PlaylistFragment" gives PLAYLIST,
     * "AudioFragment" SUB_CATEGORY, "GodFragment" GOD, "PlanetFragment" PLANET, and any other tag,
     * such as "AudioInfo", falls back to PLAYLIST. Title and selected mantra are cleared first, so
     * the info state does not carry over.
     */
    public void syncFromFragmentTag() {
        if (currentFragment != null) {
            currentTitle = "";
            selectedMantra = null;
            String tag = currentFragment.getTag();
            currentScreen = NavigationScreen.PLAYLIST;

            if (tag.equals("PlaylistFragment")) {
                currentScreen = NavigationScreen.PLAYLIST;
            }
            if (tag.equals("AudioFragment")) {
                currentScreen = NavigationScreen.SUB_CATEGORY;
            }
            if (tag.equals("GodFragment")) {
                currentScreen = NavigationScreen.GOD;
            }
            if (tag.equals("PlanetFragment")) {
                currentScreen = NavigationScreen.PLANET;
            }
            // currentFragment is cleared only after the rebuild, so the next info screen records a
            // fresh previous fragment.
            restoreCurrentScreen();
            currentFragment = null;
        }
    }

    public AddPlaylistFragment getAddPlaylistFragment() {
        return addPlaylistFragment;
    }

    public ChangePlaylistFragment getChangePlaylistFragment() {
        return changePlaylistFragment;
    }

    MantraCategory getSelectedCategory() {
        return selectedCategory;
    }

    NavigationScreen getCurrentScreen() {
        return currentScreen;
    }

    public PlaylistFragment getPlaylistFragment() {
        return playlistFragment;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Planet and god are shown with fromRestore true so new instances are built. SUB_CATEGORY
     * reuses selectedCategory, and INFO does nothing if no mantra is selected.
     */
    public void restoreCurrentScreen() {
        switch (currentScreen) {
            case PLAYLIST:
                showPlaylistFragment(false);
                break;
            case PLANET:
                showPlanetFragment(true);
                break;
            case GOD:
                showGodFragment(true);
                break;
            case SUB_CATEGORY:
                showSubCategory(getSelectedCategory());
                break;
            case INFO:
                showCurrentInfo();
                break;
            default:
                showPlaylistFragment(false);
        }
    }

    public void requestPlaylistScrollRestore() {
        if (playlistFragment != null) {
            playlistFragment.preserveScrollPosition();
        }
    }

    /**
     * The stored value is used by later info screens. When INFO is showing, updatableFragment was
     * set to a MantraInfoFragment by showInfo or showCurrentInfo, so the cast holds and the change
     * reaches it at once.
     */
    public void setInfoOffset(int infoOffset) {
        this.infoOffset = infoOffset;
        if (currentScreen == NavigationScreen.INFO) {
            ((MantraInfoFragment) updatableFragment).setPlayerVisibility(infoOffset);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void showAddPlaylistFragment(MantraCategory category) {
        addPlaylistFragment = (AddPlaylistFragment) AddPlaylistFragment.newInstance(category);
        showFragment(addPlaylistFragment, "AddPlaylistFragment");
    }

    public void showAddTracksFragment() {
        showFragment(AddTracksFragment.newInstance(), "AddTracksFragment");

    }

    public void showChangePlaylistFragment(MantraCategory category) {
        changePlaylistFragment = (ChangePlaylistFragment) ChangePlaylistFragment.newInstance(category.getId());
        showFragment(changePlaylistFragment, "ChangePlaylistFragment");
    }

    /**
     * Reuses the cached god fragment unless a restore asks for a new one or none exists yet.
     */
    public void showGodFragment(boolean fromRestore) {
        currentScreen = NavigationScreen.GOD;
        if (fromRestore || godFragment == null) {
            godFragment = GodMantrasFragment.newInstance();
        }
        updatableFragment = godFragment;
        showFragment(godFragment, "GodFragment");
    }

    /**
     * Rebuilds the info screen from selectedMantra; with no mantra selected nothing changes.
     */
    void showCurrentInfo() {
        if (selectedMantra != null) {
            currentScreen = NavigationScreen.INFO;
            currentTitle = selectedMantra.getTitle();

            MantraInfoFragment fragment = MantraInfoFragment.newInstance(selectedMantra.getTitle(), selectedMantra.getText(), infoOffset);

            // Only the first info screen in a chain saves the previous fragment, so opening info
            // from info keeps the original screen to return to.
            if (currentFragment == null) {
                currentFragment = (Fragment) updatableFragment;
            }

            updatableFragment = fragment;
            showFragment(fragment, "AudioInfo");
        }
    }

    void showInfo(Mantra mantra) {
        // Opening a mantra's info resets the selected index to 0.
        selectedIndex = 0;
        currentScreen = NavigationScreen.INFO;

        currentTitle = mantra.getTitle();
        selectedMantra = mantra;
        MantraInfoFragment fragment = MantraInfoFragment.newInstance(mantra.getTitle(), mantra.getText(), infoOffset);

        if (currentFragment == null) {
            currentFragment = (Fragment) updatableFragment;
        }

        updatableFragment = fragment;
        showFragment(fragment, "AudioInfo");
    }

    void showPlanetFragment(boolean fromRestore) {
        currentScreen = NavigationScreen.PLANET;
        if (fromRestore || planetFragment == null) {
            planetFragment = MantrasPlanetFragment.newInstance();
        }
        updatableFragment = planetFragment;
        showFragment(planetFragment, "PlanetFragment");
    }

    /**
     * Builds a new PlaylistFragment on each call, whatever fromRestore is.
     */
    public void showPlaylistFragment(boolean fromRestore) {
        currentScreen = NavigationScreen.PLAYLIST;
        playlistFragment = PlaylistFragment.newInstance();
        updatableFragment = playlistFragment;
        showFragment(playlistFragment, "PlaylistFragment");
    }

    public void showSubCategory(MantraCategory category) {
        currentScreen = NavigationScreen.SUB_CATEGORY;
        selectedCategory = category;

        MantrasFragment fragment = MantrasFragment.newInstance(category);

        updatableFragment = fragment;
        showFragment(fragment, "AudioFragment");
    }

    /**
     * Does not replace the container. It marks the playlist screen, creating the fragment if none
     * exists, and asks it to select today's category, which reaches the host through selCat.
     */
    public void reopenPlaylistFragment() {
        currentScreen = NavigationScreen.PLAYLIST;
        if (playlistFragment == null) {
            playlistFragment = PlaylistFragment.newInstance();
        }
        updatableFragment = playlistFragment;
        playlistFragment.selectTodayCategory();
    }

    public void updateCurrentAdapter() {
        if (updatableFragment != null) updatableFragment.updateAdapter();
    }

    /**
     * Refreshes the cached planet and god fragments even when neither is the current screen.
     */
    public void updateSubFragmentAdapters() {
        if (planetFragment != null) planetFragment.updateAdapter();
        if (godFragment != null)    godFragment.updateAdapter();
    }

    public enum NavigationScreen {
        PLAYLIST,
        PLANET,
        GOD,
        SUB_CATEGORY,
        INFO
    }

    public interface NavigationListener {
        void onBackstackChanged();
    }

    public enum NavigationTab {
        TODAY,
        GODS,
        PLANETS,
        BACK
    }

}
