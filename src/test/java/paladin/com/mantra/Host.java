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
        mainThreadAnswers();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AudioService.class);
        AudioService service = Robolectric.buildService(AudioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(intent));
    }

    /**
     * On Android, Retrofit hands a call's answer to the main thread; it tells Android by the VM's
     * name, which here is the host's. Its platform is chosen once, when its class is first used,
     * so it is made to see Android's VM name while that happens.
     */
    private static void mainThreadAnswers() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts MainActivity as the launcher does, with the host's services, and lets it settle. */
    public static MainActivity startMainActivity() {
        bindServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
