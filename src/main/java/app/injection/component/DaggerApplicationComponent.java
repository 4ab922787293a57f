/*
 * Hands out the app-wide objects: each accessor builds its object on the first call and returns
 * the stored instance afterwards. Every lazy accessor is synchronized on the component, so two
 * threads asking at once still share one instance. Nested calls, such as playlistManager asking
 * for audioPlayer, run under the same lock, which Java monitors let the same thread take again.
 * The playlist manager is built on the shared AudioPlayer and the mantras navigation manager on
 * both, so all three work with one player.
 */
package app.injection.component;

import android.app.Application;
import android.content.Context;

import app.horoscope.ui.HoroscopeNavigator;
import app.horoscope.ui.HoroscopeNavigatorProvider;
import audio.AudioPlayer;
import model.ActivityModel;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.injection.component.ApplicationComponent;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import paladin.com.mantra.ui.mantras.MantraPlaylistManagerFactory;
import paladin.com.mantra.ui.mantras.MantrasNavigationManager;
import paladin.com.mantra.ui.mantras.MantrasNavigationManagerFactory;
import paladin.com.mantra.ui.objects.CityGeocoder;
import paladin.com.mantra.ui.objects.GlobalFunctions;
import paladin.com.mantra.ui.objects.GlobalFunctionsBinder;
import paladin.com.mantra.ui.objects.PlacesTimeZoneHelper;
import settings.SettingsNavigator;
import settings.SettingsNavigatorProvider;

/**
 * The application component: each object is built on first use and the same instance is returned
 * from then on, so every screen shares it.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {

  /**
   * The application serves as both the Context and the Application the component returns.
   */
  private final NavamsaApplication application;
  private ActivityModel activityModel;
  private AudioPlayer audioPlayer;
  private GlobalFunctions globalFunctions;
  private HoroscopeNavigator horoscopeNavigator;
  private SettingsNavigator settingsNavigator;
  private MantraPlaylistManager playlistManager;
  private MantrasNavigationManager mantrasNavigationManager;

  public DaggerApplicationComponent(NavamsaApplication application) {
    this.application = application;
  }

  @Override
  public Context context() {
    return application;
  }

  @Override
  public Application application() {
    return application;
  }

  @Override
  public synchronized ActivityModel activityModel() {
    // The null check and the assignment sit under the method's lock, so only the first caller
    // creates the model.
    if (activityModel == null) {
      activityModel = new ActivityModel();
    }
    return activityModel;
  }

  @Override
  public synchronized AudioPlayer audioPlayer() {
    if (audioPlayer == null) {
      audioPlayer = new AudioPlayer(application);
    }
    return audioPlayer;
  }

  // Joined to its geocoder and time zone helper, which it needs before its first lookup.
  @Override
  public synchronized GlobalFunctions globalFunctions() {
    if (globalFunctions == null) {
      globalFunctions = new GlobalFunctions(application);
      // Both helpers are bound inside the null branch, under the lock, so no caller ever receives
      // a GlobalFunctions without them.
      GlobalFunctionsBinder.setCityGeocoder(globalFunctions, new CityGeocoder(application));
      GlobalFunctionsBinder.setPlacesTimeZoneHelper(globalFunctions, new PlacesTimeZoneHelper(application));
    }
    return globalFunctions;
  }

  @Override
  public synchronized HoroscopeNavigator horoscopeNavigationManager() {
    if (horoscopeNavigator == null) {
      horoscopeNavigator = HoroscopeNavigatorProvider.create();
    }
    return horoscopeNavigator;
  }

  @Override
  public synchronized SettingsNavigator settingsNavigationManager() {
    if (settingsNavigator == null) {
      settingsNavigator = SettingsNavigatorProvider.createNavigator();
    }
    return settingsNavigator;
  }

  // Built on the application itself, which the manager's constructor requires.
  @Override
  public synchronized MantraPlaylistManager playlistManager() {
    if (playlistManager == null) {
      // Calls audioPlayer() rather than reading the field, so the player is built here if nothing
      // has asked for it yet.
      playlistManager = MantraPlaylistManagerFactory.newInstance(application, audioPlayer());
    }
    return playlistManager;
  }

  // Gets the shared repository and playlist manager.
  @Override
  public synchronized MantrasNavigationManager mantrasNavigationManager() {
    if (mantrasNavigationManager == null) {
      // The accessors go in as method references, so anything the factory asks them for is this
      // component's single instance and never a second one.
      mantrasNavigationManager = MantrasNavigationManagerFactory.create(this::audioPlayer, this::playlistManager).get();
    }
    return mantrasNavigationManager;
  }
}
