package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

/**
 * Assigns fields directly, so those fields must not be private to MantrasNavigationManager.
 */
public abstract class MantrasNavigationManager_MembersInjector  {
  public static void injectFirst(MantrasNavigationManager instance, AudioPlayer mantraRepository) {
    instance.mantraRepository = mantraRepository;
  }

  public static void injectSecond(MantrasNavigationManager instance, MantraPlaylistManager playbackController) {
    instance.playbackController = playbackController;
  }
}
