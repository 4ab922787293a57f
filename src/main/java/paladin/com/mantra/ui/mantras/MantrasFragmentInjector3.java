/*
 * Static setters that store the navigation and playlist managers in MantrasFragment2's
 * package-private fields, which its navigation and playback methods then read.
 */
package paladin.com.mantra.ui.mantras;

public abstract class MantrasFragmentInjector3 {
	public static void injectNavigationManager(MantrasFragment2 mantrasFragment2, MantrasNavigationManager navigationManager) {
		mantrasFragment2.navigationManager = navigationManager;
	}

	public static void injectPlaylistManager(MantrasFragment2 mantrasFragment2, MantraPlaylistManager playlistManager) {
		mantrasFragment2.playlistManager = playlistManager;
	}
}
