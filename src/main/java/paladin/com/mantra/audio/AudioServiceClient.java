package paladin.com.mantra.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import hi.c_2;

import java.util.ArrayList;

import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import ui.Mantra;

@SuppressWarnings("WeakerAccess")
public class AudioServiceClient {
    /**
     * Static, so it is shared by every caller and outlives this client; it stays null until the
     * first connection completes.
     */
    private static AudioService service;
    private static AudioServiceClient instance;
    private Context context;

    private boolean bound;
    private MainActivityInterface activity;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Passes the activity attached before the connection completed; calling attachActivity
            // afterwards does not reach the service.
            service = ((AudioService.LocalBinder) binder).getService();
            service.attachActivity(activity);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    private AudioServiceClient(Context context) {
        this.context = context;
        bound = false;
    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static AudioServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new AudioServiceClient(context);
        }
        return instance;
    }

    public void bind() {
        Intent intent = new Intent(context, AudioService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, so on the very first bind this step is skipped; it
        // runs only when an earlier connection already set the service.
        if (service != null) {
            c_2.b().g(service.getStreamUrl());
        }
    }

    public Mantra getCurrentMedia() {
        return service != null ? service.getCurrentMedia() : null;
    }

    public MantraPlaylistManager.StreamSource getRadioStatus() {
        // With no connected service this reports NORADIO instead of null.
        return service != null ? service.getRadioStatus() : MantraPlaylistManager.StreamSource.NORADIO;
    }

    public int getPosition() {
        return service != null ? service.getPosition() : 0;
    }

    public String getStreamUrl() {
        return service.getStreamUrl();
    }

    public boolean isPaused() {
        return service != null && service.isPaused();
    }

    public boolean isActive() {
        return service != null && service.isActive();
    }

    public boolean isLoading() {
        return service != null && service.isLoading();
    }

    public void setRadioType(MantraPlaylistManager.StreamSource streamSource) {
        service.play(streamSource);
    }

    public void playPlaylist(MantraPlaylistManager.StreamSource streamSource, ArrayList<Mantra> playlist, int startIndex) {
        // Does nothing when no service is connected. Index and list are handed over before play so
        // play sees the new values.
        if (service != null) {
            service.setStartIndex(startIndex);
            service.setPlaylist(playlist);
            service.play(streamSource);
        }
    }

    public void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public void seekTo(int position) {
        service.seekTo(position);
    }

    public void setVolume(int vol) {
        service.setVolume(vol);
    }

    public void attachActivity(MainActivityInterface activity) {
        this.activity = activity;
    }

    public void skipForward() {
        if (service != null) {
            service.skipForward();
        }
    }

    public void skipBackward() {
        if (service != null) {
            service.skipBackward();
        }
    }

    public void unbind() {
        // Uses the same connection object that bind passed to bindService.
        context.unbindService(connection);
    }
}
