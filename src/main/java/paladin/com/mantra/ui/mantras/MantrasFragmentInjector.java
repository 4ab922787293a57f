/*
 * Static helpers assign a player, an adapter and a playlist manager straight into MantrasFragment
 * fields; injectAdapter casts its Object argument, so any other non-null type throws
 * ClassCastException.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class MantrasFragmentInjector {
    public static void injectAudioPlayer(MantrasFragment target, AudioPlayer player) {
        target.player = player;
    }

    public static void injectAdapter(MantrasFragment target, Object adapter) {
        target.adapter = (RecyclerViewAudioAdapter) adapter;
    }

    public static void injectMantraList(MantrasFragment target, MantraPlaylistManager mantraList) {
        target.playlistManager = mantraList;
    }
}
