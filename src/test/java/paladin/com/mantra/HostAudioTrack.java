/*
 * Makes the playback head advance with Robolectric's uptime clock at the track's sample rate,
 * instead of jumping to whatever was written. native_start, native_pause, native_stop and flush
 * keep two fields: the frames played so far and the clock time at which counting restarted.
 * getPlaybackHeadPosition adds the time elapsed since then and caps the result at the frames
 * written. The static play and playUntil helpers drive that clock: they advance the main looper in
 * 10 ms steps and then run the playback looper and the main looper, so queued work sees the new
 * time.
 */
package paladin.com.mantra;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's audio output as a device has it: Robolectric's AudioTrack reports everything written
 * as played at once; this one plays at the track's sample rate on Robolectric's clock, stops while
 * paused and never gets ahead of what was written. Tests that play audio use it with
 * {@code @Config(shadows = HostAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")}
 * (instrumented, the player's own clock readings follow Robolectric's clock as a device's follow
 * its own) and let time pass with {@link #play(long)}.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;

    /** Frames played up to playingSince. */
    private long playedFrames;
    /** Clock time the track last started or caught up, -1 while it is not playing. */
    private long playingSince = -1;

    @Implementation
    protected void native_start() {
        playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        // The head must be read before playingSince is cleared, because getPlaybackHeadPosition
        // counts elapsed time only while playingSince is set; the frames reached stay frozen until
        // the next start.
        playedFrames = getPlaybackHeadPosition();
        playingSince = -1;
    }

    @Implementation
    protected void native_stop() {
        // Stopping freezes the head exactly as a pause does.
        native_pause();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        // super.flush drops the written frames, so the played count restarts at 0; a playing track
        // also restarts its clock now, or time from before the flush would count against the new
        // data.
        playedFrames = 0;
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        int written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        long frames = playedFrames;
        if (playingSince >= 0) {
            // Worked: at 44100 Hz, 250 ms since playingSince and 1000 frames before give 1000 +
            // 250 * 44100 / 1000 = 12025 frames; multiplying before dividing keeps
            // whole-millisecond precision and truncates only the remainder.
            frames += (now - playingSince) * track.getSampleRate() / 1000;
        }
        // Strictly less: a head that reaches written exactly takes the capped path below.
        if (frames < written) {
            return (int) frames;
        }
        // Ran out of data: the head waits at the end of what was written.
        playedFrames = written;
        if (playingSince >= 0) {
            // Rebasing the start here is why this getter changes state: time spent starved is not
            // counted once new data arrives, so a write after a 500 ms gap does not make the head
            // jump ahead by 500 ms of frames.
            playingSince = now;
        }
        return written;
    }

    /**
     * Lets ms of the host's time pass in 10 ms steps; after each step the player's own thread
     * (ExoPlayer's playback looper) and then the main looper run what became due.
     */
    public static void play(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass advances 10 ms, so ms is rounded up to a multiple of 10 (15 gives two steps,
        // 20 ms), and ms of 0 or less does nothing.
        for (long t = 0; t < ms; t += 10) {
            // idleFor moves Robolectric's clock forward and runs the main-looper work that falls
            // due on the way.
            main.idleFor(Duration.ofMillis(10));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                Thread thread = looper.getThread();
                // The isAlive check skips loopers whose threads have ended; only threads named
                // with the ExoPlayer playback prefix are idled.
                if (thread.isAlive() && thread.getName().startsWith("ExoPlayer:Playback")) {
                    shadowOf(looper).idle();
                }
            }
            // The main looper runs again to handle what the playback thread just posted to it.
            main.idle();
        }
    }

    /**
     * Lets the host's time pass, as {@link #play(long)}, until done holds or at most maxMs have
     * passed. Each step also gives the player's loading threads (real ones) 2 ms of real time.
     */
    public static void playUntil(BooleanSupplier done, long maxMs) {
        // done is checked before every step, so a condition that already holds returns without
        // advancing time; a maxMs of 20000 allows up to 2000 steps and about 4 s of real sleep.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 10) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early, which can leave the condition unmet
                // for the caller's assertions.
                Thread.currentThread().interrupt();
                return;
            }
            play(10);
        }
    }
}
