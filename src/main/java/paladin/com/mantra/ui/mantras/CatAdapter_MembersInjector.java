/*
 * Static setters that write an AudioPlayer and a MantraPlaylistManager straight into a
 * CatAdapter's fields. The instance is cast, so any other type throws ClassCastException.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class CatAdapter_MembersInjector  {
  public static void injectHost(Object instance, AudioPlayer host) {
    ((CatAdapter) instance).host = host;
  }

  public static void injectPlaybackController(Object instance, MantraPlaylistManager playbackController) {
    ((CatAdapter) instance).playbackController = playbackController;
  }
}
