/*
 * Provider that builds a MantraPlaylistManager from a context and an AudioPlayer taken from two
 * other providers. Each get call passes both values through newInstance and builds a new manager.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;

import audio.AudioPlayer;

import javax.inject.Provider;

public final class MantraPlaylistManagerFactory implements Provider
{
    private final Provider contextProvider;
    private final Provider settingsProvider;

    public MantraPlaylistManagerFactory(Provider contextProvider, Provider settingsProvider)
    {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }


    @Override
    public MantraPlaylistManager get()
    {
        // The first provider must yield the application object, because the manager's constructor
        // casts the context to NavamsaApplication. A value of the wrong type from either provider
        // fails at these casts.
        return newInstance((Context) contextProvider.get(), (AudioPlayer) settingsProvider.get());
    }

    public static MantraPlaylistManagerFactory create(Provider contextProvider, Provider settingsProvider)
    {
        return new MantraPlaylistManagerFactory(contextProvider, settingsProvider);
    }

    public static MantraPlaylistManager newInstance(Context context, AudioPlayer settings)
    {
        return new MantraPlaylistManager(context, settings);
    }


}
