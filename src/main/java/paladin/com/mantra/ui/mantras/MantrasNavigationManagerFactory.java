package paladin.com.mantra.ui.mantras;

import data.AudioPlayer;

import vg.a_2;

/**
 * Builds a new manager on every get and fills its two fields from the providers.
 */
public final class MantrasNavigationManagerFactory implements a_2 {
  private final a_2 mantraRepositoryProvider;

  private final a_2 playbackControllerProvider;

  public MantrasNavigationManagerFactory(
      a_2 mantraRepositoryProvider,
      a_2 playbackControllerProvider) {
    this.mantraRepositoryProvider = mantraRepositoryProvider;
    this.playbackControllerProvider = playbackControllerProvider;
  }

  /**
   * The provider results are cast, so a provider of the wrong type fails here with a
   * ClassCastException.
   */
  @Override
  public MantrasNavigationManager get() {
    MantrasNavigationManager instance = newInstance();
    MantrasNavigationManager_MembersInjector.injectFirst(instance, (AudioPlayer) mantraRepositoryProvider.get());
    MantrasNavigationManager_MembersInjector.injectSecond(instance, (MantraPlaylistManager) playbackControllerProvider.get());
    return instance;
  }

  public static MantrasNavigationManagerFactory create(
      a_2 mantraRepositoryProvider,
      a_2 playbackControllerProvider) {
    return new MantrasNavigationManagerFactory(mantraRepositoryProvider, playbackControllerProvider);
  }

  public static MantrasNavigationManager newInstance() {
    return new MantrasNavigationManager();
  }
}
