/*
 * Assigns a PlayerFragment's playerManager and navigation fields; the parameter named flipper is
 * the MantraPlaylistManager stored as playerManager.
 */
package paladin.com.mantra.ui.mantras;

public abstract class PlayerFragmentInjector {
    public static void setFlipper(final PlayerFragment playerFragment, final MantraPlaylistManager flipper) {
        playerFragment.playerManager = flipper;
    }

    public static void setNavigationManager(final PlayerFragment playerFragment, final MantrasNavigationManager navigationManager) {
        playerFragment.navigation = navigationManager;
    }
}
