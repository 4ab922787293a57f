/*
 * Writes the playlist manager into the fragment's field, which bindData later dereferences.
 */
package paladin.com.mantra.ui.mantras;

public abstract class AddTracksMembersInjector
{
    public static void injectPlaylistManager(AddTracksFragment fragment, MantraPlaylistManager playlistManager)
    {
        fragment.playlistManager = playlistManager;
    }
}
