/*
 * Static helpers that each write one collaborator straight into a field of AddPlaylistFragment, so
 * the fragment's fields are filled from outside rather than in its constructor.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class AddPlaylistFragmentInjector
{
    public static void injectRepository(AddPlaylistFragment fragment, AudioPlayer playlistManager) {
        fragment.playlistManager = playlistManager;
    }

    public static void injectPlaylistManager(AddPlaylistFragment fragment, MantraPlaylistManager appSettings) {
        fragment.appSettings = appSettings;
    }
    
    /**
     * Both adapter setters take the same adapter type: this one fills planetAdapter and the next
     * one fills godAdapter.
     */
    public static void injectPlaylistAdapter(AddPlaylistFragment fragment, AddPlaylistAdapter adapter) {
        fragment.planetAdapter = adapter;
    }
    
    public static void injectMantrasAdapter(AddPlaylistFragment fragment, AddPlaylistAdapter adapter) {
        fragment.godAdapter = adapter;
    }
}
