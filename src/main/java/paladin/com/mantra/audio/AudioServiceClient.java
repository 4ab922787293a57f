/*
 * Keeps one process-wide client that binds to AudioService and forwards playback commands and
 * queries to it. bind starts an asynchronous connection, and when it completes the callback stores
 * the service in a static field and hands it the activity attached so far. attachActivity hands
 * over any later activity. Until a service is set, every query returns a default (null mantra,
 * NORADIO, 0, "PlaybackStatus_IDLE", false) and every command does nothing. unbind must follow a
 * bind on the same context.
 */
package paladin.com.mantra.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import ui.Mantra;

@SuppressWarnings("WeakerAccess")
public class AudioServiceClient {
    /**
     * This field is static and never reset: onServiceDisconnected only clears bound, so after a
     * disconnect the forwarding methods keep using the last service object.
     */
    private static AudioService service;
    private static AudioServiceClient instance;
    private Context context;

    private boolean bound;
    private MainActivityInterface activity;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Passes the activity attached before the connection completed; attachActivity passes
            // a later one on itself.
            service = ((AudioService.LocalBinder) binder).getService();
            service.setActivity(activity);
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
     * The Context given on the first call is kept for good, and later calls return the same
     * instance and ignore their argument.
     */
    public static AudioServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new AudioServiceClient(context);
        }
        return instance;
    }

    public void bind() {
        Intent intent = new Intent(context, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
        // get one.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, so on the very first bind this step is skipped; it
        // runs only when an earlier connection already set the service and it has a URL (the bus
        // takes no null event).
        if (service != null && AudioService.getCurrentUrl(service) != null) {
            EventBus.getDefault().post(AudioService.getCurrentUrl(service));
        }
    }

    public Mantra getCurrentMantra() {
        return service != null ? service.getCurrentMantra() : null;
    }

    /**
     * The list rows ask for the same mantra under this name.
     */
    public Mantra getCurrentAudio() {
        return getCurrentMantra();
    }

    public MantraPlaylistManager.StreamSource getStreamSource() {
        return service != null ? service.getRadioType() : MantraPlaylistManager.StreamSource.NORADIO;
    }

    public int getRepeatMode() {
        return service != null ? service.getRepeatMode() : 0;
    }

    public String getPlaybackStatus() {
        return service != null ? service.getPlaybackStatus() : "PlaybackStatus_IDLE";
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public boolean isRadioActive() {
        return service != null && service.isRadioPlaying();
    }

    public boolean isNorridorStream() {
        return service != null && service.isNorridorRadio();
    }

    /**
     * Plays the given source, or pauses it when it is the one already playing (the service's
     * toggle rule).
     */
    public void setStreamSource(MantraPlaylistManager.StreamSource streamSource) {
        if (service != null) {
            service.setRadioType(streamSource);
        }
    }

    /**
     * The index and playlist are handed over first and setRadioType last, because setRadioType is
     * the call that, per setStreamSource, starts or toggles playback.
     */
    public void play(MantraPlaylistManager.StreamSource streamSource, ArrayList<Mantra> playlist, int startIndex) {
        if (service != null) {
            service.setPlaylistIndex(startIndex);
            service.setPlaylist(playlist);
            service.setRadioType(streamSource);
        }
    }

    public void stop() {
        if (service != null) {
            service.stopPlayback();
        }
    }

    public void seekTo(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public void setRepeatMode(int repeatMode) {
        if (service != null) {
            service.setRepeatMode(repeatMode);
        }
    }

    public void attachActivity(MainActivityInterface activity) {
        // The activity is stored even when there is no service yet, so onServiceConnected can pass
        // it on when the connection completes.
        this.activity = activity;
        if (service != null) {
            service.setActivity(activity);
        }
    }

    public void playNext() {
        if (service != null) {
            service.fastForward();
        }
    }

    public void playPrevious() {
        if (service != null) {
            service.rewind();
        }
    }

    public void unbind() {
        // This does not check bound, and the framework throws IllegalArgumentException if this
        // connection is not bound on this context.
        context.unbindService(connection);
    }
}
