/*
 * Static setters that assign the AudioPlayer repository and the MantraPlaylistManager controller
 * directly to a MantrasNavigationManager's fields.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class MantrasNavigationManager_MembersInjector  {
  public static void injectMantraRepository(MantrasNavigationManager instance, AudioPlayer mantraRepository) {
    instance.mantraRepository = mantraRepository;
  }

  public static void injectPlaybackController(MantrasNavigationManager instance, MantraPlaylistManager playbackController) {
    instance.playbackController = playbackController;
  }
}
