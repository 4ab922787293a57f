/*
 * Static helpers that store the audio player, playlist adapter, navigation manager and playlist
 * manager into the matching fields of a ChangePlaylistFragment. Each one only assigns its own
 * field and affects no other, so they can be called in any order.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class MantrasMembersInjector
{
    public static void injectSettings(ChangePlaylistFragment fragment, AudioPlayer repo)
    {
        fragment.repository = repo;
    }

    public static void injectAdapter(ChangePlaylistFragment frag, ChangePlaylistAdapter chPlAdapter)
    {
        frag.playlistAdapter = chPlAdapter;
    }

    public static void injectNavigationManager(ChangePlaylistFragment fragment, MantrasNavigationManager navigationManager)
    {
        fragment.navigationManager = navigationManager;
    }

    public static void injectPlaylistManager(ChangePlaylistFragment fragment, MantraPlaylistManager playlistManager)
    {
        fragment.playlistManager = playlistManager;
    }


}
