/*
 * javax.inject Provider that assembles a MantrasNavigationManager. get() builds a new instance
 * with the no-argument constructor and then fills its repository and playback controller through
 * MantrasNavigationManager_MembersInjector, taking the values from the two providers given at
 * construction. Because the providers are untyped, their results are cast, and a provider
 * returning the wrong type fails with ClassCastException. Nothing is cached, so each get() yields
 * a separate manager that asks each provider once.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

import javax.inject.Provider;

public final class MantrasNavigationManagerFactory implements Provider {
  private final Provider mantraRepositoryProvider;

  private final Provider playbackControllerProvider;

  public MantrasNavigationManagerFactory(
      Provider mantraRepositoryProvider,
      Provider playbackControllerProvider) {
    this.mantraRepositoryProvider = mantraRepositoryProvider;
    this.playbackControllerProvider = playbackControllerProvider;
  }

  @Override
  public MantrasNavigationManager get() {
    MantrasNavigationManager instance = newInstance();
    MantrasNavigationManager_MembersInjector.injectMantraRepository(instance, (AudioPlayer) mantraRepositoryProvider.get());
    MantrasNavigationManager_MembersInjector.injectPlaybackController(instance, (MantraPlaylistManager) playbackControllerProvider.get());
    return instance;
  }

  public static MantrasNavigationManagerFactory create(
      Provider mantraRepositoryProvider,
      Provider playbackControllerProvider) {
    return new MantrasNavigationManagerFactory(mantraRepositoryProvider, playbackControllerProvider);
  }

  public static MantrasNavigationManager newInstance() {
    return new MantrasNavigationManager();
  }
}
