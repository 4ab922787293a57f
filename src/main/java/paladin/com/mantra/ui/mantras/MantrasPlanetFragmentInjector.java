/*
 * Static helpers that write the repository, playlist manager and audio adapter straight into
 * MantrasPlanetFragment's protected fields.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class MantrasPlanetFragmentInjector
{
	public static void injectRepository(MantrasPlanetFragment fragment, AudioPlayer repository) {
		fragment.repository = repository;
	}

	public static void injectPlaylistManager(MantrasPlanetFragment fragment, MantraPlaylistManager playlistManager) {
		fragment.playlistManager = playlistManager;
	}

	/**
	 * The adapter comes in as Object and is cast, so anything other than a MantraAudioAdapter
	 * fails here with a ClassCastException.
	 */
	public static void injectAdapter(MantrasPlanetFragment fragment, Object adapter) {
		fragment.adapter = (MantraAudioAdapter)adapter;
	}
}
