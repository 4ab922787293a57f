/*
 * Builds a MantraAudioAdapter from the navigation and playlist managers passed in, returning a new
 * adapter on each call to create.
 */
package paladin.com.mantra.ui.mantras;

import javax.inject.Provider;

public abstract class MantraAudioAdapterFactory implements Provider
{
    public static MantraAudioAdapter create(MantrasNavigationManager navigationManagerProvider, MantraPlaylistManager playlistManagerProvider)
    {
        return new MantraAudioAdapter(navigationManagerProvider, playlistManagerProvider);
    }
}
