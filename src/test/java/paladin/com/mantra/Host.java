/*
 * Supplies the services and startup that Robolectric leaves to the device. bindServices builds
 * AudioService, registers its binder for bindService, and keeps it in a static field that
 * audioService returns. startMainActivity binds services first and then runs the activity through
 * setup. startMainActivityForPlayback changes animation handling and then does the same. The field
 * is replaced each time services are bound, so audioService gives the service of the latest start.
 */
package paladin.com.mantra;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import paladin.com.mantra.audio.AudioService;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: Android creates a bound service and hands its
 * binder to the client; here the app's audio service is created and its binder registered for
 * every bindService call. Then the launcher activity starts as Android starts it.
 */
public final class Host {

    /**
     * Static, so it outlives a test; each bindServices call replaces it.
     */
    private static AudioService audioService;

    private Host() {
    }

    /** The audio service the host created for the current test's app. */
    public static AudioService audioService() {
        return audioService;
    }

    public static void bindServices() {
        // Must run before the app first touches Retrofit, or Retrofit's platform is already fixed.
        mainThreadAnswers();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AudioService.class);
        audioService = Robolectric.buildService(AudioService.class, intent).create().get();
        // Every bindService call for this component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(intent));
    }

    /**
     * On Android, Retrofit hands a call's answer to the main thread; it tells Android by the VM's
     * name, which here is the host's. Its platform is chosen once, when its class is first used,
     * so it is made to see Android's VM name while that happens.
     */
    private static void mainThreadAnswers() {
        String vm = System.getProperty("java.vm.name");
        // Set only for the length of the class's initialization.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // forName initializes the class, running the static code that chooses the platform.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the JVM's own name comes back even when loading fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts MainActivity as the launcher does, with the host's services, and lets it settle. */
    public static MainActivity startMainActivity() {
        bindServices();
        // setup runs the activity through create, start, resume and becoming visible, and idling
        // then runs the work it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts MainActivity for playback tests. Robolectric runs an animation to its end at once,
     * moving the clock on by its length (the blinking "on air" label alone by half a minute): view
     * animations run as a device runs them, with the drawing of the screen, and animators are off,
     * as the developer option turns them off.
     */
    public static MainActivity startMainActivityForPlayback() {
        // Real view animations advance as the screen is drawn, instead of finishing at once.
        ShadowView.setUseRealViewAnimations(true);
        // A duration scale of 0 makes animators end at once without moving the clock.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        return startMainActivity();
    }
}
