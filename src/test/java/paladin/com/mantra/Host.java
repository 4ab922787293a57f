package paladin.com.mantra;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import paladin.com.mantra.audio.AudioService;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: Android creates a bound service and hands its
 * binder to the client; here the app's audio service is created and its binder registered for
 * every bindService call. Then the launcher activity starts as Android starts it.
 */
public final class Host {

    private Host() {
    }

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AudioService.class);
        AudioService service = Robolectric.buildService(AudioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(intent));
    }

    /** Starts MainActivity as the launcher does, with the host's services, and lets it settle. */
    public static MainActivity startMainActivity() {
        bindServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
