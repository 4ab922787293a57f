/*
 * Routes MediaController transport commands to the matching MediaSession inside the test process.
 * Each session constructor, whichever form is used, records the session in a static map keyed by
 * its token's binder. Controls looks up the controller's token binder in that map and invokes the
 * session's callback stub by reflection, passing the command name and the caller's package, pid
 * and uid. A session must therefore be constructed through these shadows before its controller
 * sends anything; a command for a session not in the map is dropped.
 */
package paladin.com.mantra;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's media session service, which Robolectric leaves out: a controller's transport
 * commands (play, pause, stop, next, previous) reach the session they were made for, through the
 * session's own callback stub, as Android's system service passes them on. Tests use it with
 * {@code @Config(shadows = {HostMediaSession.class, HostMediaSession.Controls.class})}.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {

    /** Each session by its token's binder. */
    private static final Map<Object, MediaSession> SESSIONS = new WeakHashMap<>();

    @RealObject
    private MediaSession session;

    @Override
    @Implementation
    protected void __constructor__(Context context, String tag) {
        // The superclass constructor runs first, so the session token read on the next line is
        // already set; the map holds its keys weakly, so an entry goes once nothing else
        // references that binder.
        super.__constructor__(context, tag);
        SESSIONS.put(binder(session.getSessionToken()), session);
    }

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        // The @Direct reflector call runs the real three-argument constructor rather than this
        // shadow method, so it does not come back here.
        reflector(SessionReflector.class, session).__constructor__(context, tag, sessionInfo);
        SESSIONS.put(binder(session.getSessionToken()), session);
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void __constructor__(Context context, String tag, Bundle sessionInfo);
    }

    /**
     * getBinder is called by reflection; keying on the binder lets a controller's token find the
     * session's entry whenever both tokens carry the same binder.
     */
    private static Object binder(MediaSession.Token token) {
        return ReflectionHelpers.callInstanceMethod(token, "getBinder");
    }

    /** A controller's transport controls, delivered to its session's callback stub. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {

        @RealObject
        private MediaController.TransportControls controls;

        private void send(String command) {
            // this$0 is the synthetic field Java gives an inner class for its outer instance, here
            // the controller that made these controls.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            MediaSession session = SESSIONS.get(binder(controller.getSessionToken()));
            // With no registered session the command is silently dropped.
            if (session != null) {
                Object stub = ReflectionHelpers.getField(session, "mCbStub");
                // The stub method is found by command name with a (String, int, int) signature:
                // the controller's package, then this process's pid and uid.
                ReflectionHelpers.callInstanceMethod(stub, command,
                        ReflectionHelpers.ClassParameter.from(String.class, controller.getPackageName()),
                        ReflectionHelpers.ClassParameter.from(int.class, Process.myPid()),
                        ReflectionHelpers.ClassParameter.from(int.class, Process.myUid()));
            }
        }

        /**
         * Each transport method maps to the stub method of the same action: play to onPlay,
         * skipToNext to onNext, skipToPrevious to onPrevious.
         */
        @Implementation
        protected void play() {
            send("onPlay");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void stop() {
            send("onStop");
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }
    }
}
