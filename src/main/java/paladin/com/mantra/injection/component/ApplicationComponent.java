/*
 * Provision methods that expose app-wide objects to code holding this component: the Context
 * tagged ApplicationContext, the Application, the activity model, the audio player, shared helper
 * functions, the horoscope and settings navigators, and the mantra playlist and navigation
 * managers.
 */
package paladin.com.mantra.injection.component;

import android.app.Application;
import android.content.Context;

import app.horoscope.ui.HoroscopeNavigator;

import settings.SettingsNavigator;

import paladin.com.mantra.injection.ApplicationContext;
import paladin.com.mantra.ui.mantras.MantrasNavigationManager;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import paladin.com.mantra.ui.objects.GlobalFunctions;

import model.ActivityModel;

import audio.AudioPlayer;

public interface ApplicationComponent {
    @ApplicationContext
    Context context();

    Application application();

    ActivityModel activityModel();

    AudioPlayer audioPlayer();

    GlobalFunctions globalFunctions();

    HoroscopeNavigator horoscopeNavigationManager();

    SettingsNavigator settingsNavigationManager();

    MantraPlaylistManager playlistManager();

    MantrasNavigationManager mantrasNavigationManager();
}
