package paladin.com.mantra.ui.mantras;

import data.AudioPlayer;

import vg.a_2;

/**
 * Each call wraps the given player in a new adapter.
 */
public abstract class AddPlaylistAdapterFactory implements a_2 {

    public static AddPlaylistAdapter createAdapter(AudioPlayer manager) {
        return new AddPlaylistAdapter(manager);
    }

}
