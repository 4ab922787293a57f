/*
 * Static helper that builds an AddPlaylistAdapter around a given AudioPlayer, creating a new
 * adapter on every call.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

import javax.inject.Provider;

public abstract class AddPlaylistAdapterFactory implements Provider {

    public static AddPlaylistAdapter createAdapter(AudioPlayer manager) {
        return new AddPlaylistAdapter(manager);
    }

}
