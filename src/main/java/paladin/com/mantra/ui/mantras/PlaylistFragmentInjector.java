/*
 * Static setters that fill PlaylistFragment's repository, adapter and playback-controller fields;
 * the adapter arrives as Object and is cast to CatAdapter, so any other type throws
 * ClassCastException.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class PlaylistFragmentInjector {
	public static void injectService(PlaylistFragment playlistFragment, AudioPlayer mantraRepository) {
		playlistFragment.mantraRepository = mantraRepository;
	}

	public static void injectAdapter(PlaylistFragment playlistFragment, Object catAdapter) {
		playlistFragment.catAdapter = (CatAdapter) catAdapter;
	}

	public static void injectPlaylistManager(PlaylistFragment playlistFragment, MantraPlaylistManager playlistManager) {
		playlistFragment.playbackController = playlistManager;
	}
}
