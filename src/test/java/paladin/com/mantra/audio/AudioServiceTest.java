/*
 * Drives the real app: a MainActivity started for playback, the bound AudioService, and the UI and
 * notification it updates, with ExoPlayer writing to HostAudioTrack and transport commands passing
 * through HostMediaSession. Each test calls start, then playFirstCategory, which opens the mantras
 * tab and taps the first category's play icon. It then advances host time with HostAudioTrack.play
 * or playUntil and reads the service state, the mini player's TextViews and the last foreground
 * notification. Time moves only while those helpers run; idle here runs only main-looper work that
 * is already due.
 */
package paladin.com.mantra.audio;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.moon.AppUtils;
import paladin.com.mantra.Host;
import paladin.com.mantra.HostAudioTrack;
import paladin.com.mantra.HostMediaSession;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import ui.Mantra;
import ui.MantraCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing mantras from the app's start: the categories list of the mantras tab, the mini player,
 * the audio service with its engine on the host's audio output, and its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAudioTrack.class, HostMediaSession.class, HostMediaSession.Controls.class},
        instrumentedPackages = "com.google.android.exoplayer2")
public class AudioServiceTest {

    private static final String PLAYING = "PlaybackStatus_PLAYING";
    /** Loading runs on real threads: the host's time allowed for it. */
    private static final long LOAD_MS = 20000;

    private MainActivity activity;
    private AudioService service;
    private List<Integer> categoryMantras;

    @Before
    public void setUp() {
        // The paid state is reset before and after each test, so a purchase in one test cannot
        // unlock next in another.
        Adapty.resetTestState();
    }

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    @Test
    public void aCategoryPlaysItsFirstMantraAndPauseHoldsIt() {
        start();
        playFirstCategory();
        String first = mantraName(0);
        assertEquals(first, service.getCurrentMantra().getName());
        assertEquals(first, text(R.id.textAudioName));
        assertEquals(first, notificationName());

        HostAudioTrack.play(1200);
        assertEquals("00:01", text(R.id.textAudioTime));
        assertEquals("-00:02", text(R.id.textAudioLeng));

        // Paused, the position stays where it was (running on, the track would have ended and
        // gone back to 00:00).
        activity.findViewById(R.id.imageAudioPlay).performClick();
        idle();
        assertEquals("PlaybackStatus_PAUSED", service.getPlaybackStatus());
        String paused = text(R.id.textAudioTime);
        HostAudioTrack.play(2000);
        assertEquals("PlaybackStatus_PAUSED", service.getPlaybackStatus());
        assertEquals(paused, text(R.id.textAudioTime));
        // The position must not be 00:00, or the equality above would also hold for a track that
        // had already ended.
        assertTrue(paused, !"00:00".equals(paused));

        // Resuming goes on from there to the end of the track, where an unpaid list stops.
        activity.findViewById(R.id.imageAudioPlay).performClick();
        // The wait ends once the service reports paused again at the end of the track, or after
        // 5000 ms of host time.
        HostAudioTrack.playUntil(() -> "PlaybackStatus_PAUSED".equals(service.getPlaybackStatus()), 5000);
        assertEquals("00:00", text(R.id.textAudioTime));
        assertEquals(first, service.getCurrentMantra().getName());
    }

    @Test
    public void nextNeedsPremiumAndRepeatOneReplaysAtTheEnd() {
        start();
        playFirstCategory();
        // Unpaid, next starts the same mantra again.
        activity.findViewById(R.id.imageAudioForward).performClick();
        idle();
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), LOAD_MS);
        assertEquals(mantraName(0), service.getCurrentMantra().getName());

        // The test flag makes the purchase count as paid; idle runs what it posted to the main
        // looper before next is tapped.
        Adapty.setTestPaid(true);
        activity.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        idle();
        activity.findViewById(R.id.imageAudioForward).performClick();
        idle();
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), LOAD_MS);
        assertEquals(mantraName(1), service.getCurrentMantra().getName());
        assertEquals(mantraName(1), text(R.id.textAudioName));
        assertEquals(mantraName(1), notificationName());

        // Off -> all -> one.
        activity.findViewById(R.id.imageAudioRepeat).performClick();
        activity.findViewById(R.id.imageAudioRepeat).performClick();
        assertEquals(1, service.getRepeatMode());
        // The first wait is for the mantra to stop at its end, the second for the same mantra to
        // start again; checking only for PLAYING would pass without any replay.
        HostAudioTrack.playUntil(() -> !PLAYING.equals(service.getPlaybackStatus()), 5000);
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), LOAD_MS);
        assertEquals(PLAYING, service.getPlaybackStatus());
        assertEquals(mantraName(1), service.getCurrentMantra().getName());

        // Repeat off: at the end the list moves on to the third mantra.
        activity.findViewById(R.id.imageAudioRepeat).performClick();
        assertEquals(0, service.getRepeatMode());
        // The first wait ends on the name change to the third mantra, the second once that mantra
        // is playing.
        HostAudioTrack.playUntil(() -> mantraName(2).equals(service.getCurrentMantra().getName()), 5000);
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), LOAD_MS);
        assertEquals(mantraName(2), text(R.id.textAudioName));
    }

    private void start() {
        activity = Host.startMainActivityForPlayback();
        service = Host.audioService();
        idle();
        // The service is read before idle and checked after it, so a null from Host.audioService
        // fails here rather than at first use.
        assertNotNull(service);
    }

    /** The mantras tab, then the play icon of the first category row. */
    private void playFirstCategory() {
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        idle();
        ListView list = activity.findViewById(R.id.listCat);
        // Row 0 is the radio header.
        categoryMantras = ((MantraCategory) list.getItemAtPosition(1)).getMantraIds();
        // getChildAt counts visible rows, so child 1 is list position 1 only while the list is
        // unscrolled, as it is right after opening.
        list.getChildAt(1).findViewById(R.id.imageCatPlay).performClick();
        // Loading runs on real threads, so the wait uses playUntil with LOAD_MS rather than a
        // fixed play.
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), LOAD_MS);
        assertEquals(PLAYING, service.getPlaybackStatus());
    }

    /** The name of the category's mantra at index, from the app's catalogue (ids count from 1). */
    private String mantraName(int index) {
        List<Mantra> all = AppUtils.loadAllMantras(activity);
        // Worked: a mantra id of 5 reads all.get(4).
        return all.get(categoryMantras.get(index) - 1).getName();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String notificationName() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Context host = RuntimeEnvironment.getApplication();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout with the
        // application context, so the text can be read as from a normal view.
        View view = notification.contentView.apply(host, new FrameLayout(host));
        return ((TextView) view.findViewById(R.id.textAudioName)).getText().toString();
    }

    private static void idle() {
        // Moves no clock and leaves the playback thread alone.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
