/*
 * Plays the radio end to end against TestServer. First one extra listener is registered over HTTP.
 * Then the app starts with a paid Adapty test state and the audio and media session shadows, and
 * the test compares what the app shows with answers fetched straight from the server. The server
 * picks each mantra from the initialSeed, seed and adjunct values, so serverSequence replays the
 * same chain of requests under another user id to learn which name the app should show. waitFor
 * lets real time pass for the app's network threads and drains the main looper between checks.
 */
package app.norridor.radio;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapty.Adapty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.HostAudioTrack;
import paladin.com.mantra.HostMediaSession;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.audio.AudioService;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio from the app's start, against the server replacement: the channel plays the mantras
 * the server draws, the header shows the server's count of listeners, and the listening records
 * queued in the database reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAudioTrack.class, HostMediaSession.class, HostMediaSession.Controls.class},
        instrumentedPackages = "com.google.android.exoplayer2")
public class NorridorRequestsTest {

    // Base URL of TestServer on the local host at its fixed port.
    private static final String SERVER = "http://127.0.0.1:" + TestServer.PORT + "/";
    // The value AudioService.getPlaybackStatus returns while playing.
    private static final String PLAYING = "PlaybackStatus_PLAYING";

    private MainActivity activity;
    private AudioService service;

    @After
    public void tearDown() {
        // Adapty's paid flag is static, so it is cleared after each test.
        Adapty.resetTestState();
    }

    @Test
    public void aChannelPlaysTheServersMantrasCountsListenersAndSendsStatistics() throws Exception {
        TestServer.start();
        // Another listener of the Navamsha channel.
        get("cp/v001/getMantra.php?radio_id=0&user_id=radio-test-listener");

        Adapty.setTestPaid(true);
        start();
        // Completes a purchase through the activity while the test state is paid, so the gates are
        // open before the radio is used.
        activity.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        idle();

        // The header shows the listeners the server counts.
        int online = new JSONObject(get("cp/v001/online.txt")).getJSONArray("radio").getJSONObject(0).getInt("online");
        TextView count = activity.findViewById(R.id.textNorridorUsersCount);
        // waitFor doesn't fail on timeout; the assertion after it reports the failure.
        waitFor(() -> count.getText().toString().startsWith(online + " "), 10000);
        assertTrue(count.getText().toString().startsWith(online + " "));

        // A listener who listened before: the channel goes on from the stored seeds.
        AppSettings.setRadioInitialSeed("7");
        AppSettings.setRadioSeed("7");
        AppSettings.setRadioAdjunct("0");
        String first = serverSequence(1);
        activity.findViewById(R.id.imageRadioNorridorPlay).performClick();
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), 20000);
        assertEquals(PLAYING, service.getPlaybackStatus());
        assertEquals(first, text(R.id.textAudioName));

        // At its end the app asks again, sending the seeds the last answer brought: what it plays
        // is the server's mantra of that sequence after as many requests.
        HostAudioTrack.playUntil(() -> Integer.parseInt(AppSettings.getRadioAdjunct()) >= 2
                && PLAYING.equals(service.getPlaybackStatus())
                && text(R.id.textAudioName).equals(mantraData().optString("name")), 20000);
        int requests = Integer.parseInt(AppSettings.getRadioAdjunct());
        assertTrue(requests >= 2);
        // Replaying the chain from 7/7/0 the same number of times must give the shown name.
        assertEquals(serverSequence(requests), text(R.id.textAudioName));

        // The first mantra's listening record is queued, sent and removed from the queue.
        String user = AppSettings.getRadioUserId();
        // Up to 15 seconds for the server to hold the record and for the app's queue to empty.
        waitFor(() -> storedRecord(user) != null && queued() == 0, 15000);
        JSONObject record = storedRecord(user);
        assertEquals(first, record.getJSONObject("mantra").getString("name"));
        // Radio id 0 is the channel the app requested.
        assertEquals("0", record.getString("radio_id"));
        assertTrue(record.getDouble("listened") > 0);
        assertEquals(0, queued());
    }

    /** Records in the app's queue, read off the main thread as Room requires. */
    private static int queued() {
        try {
            // Room refuses queries on the main thread, so the count runs on the common pool and
            // get blocks until it is done.
            return CompletableFuture.supplyAsync(() ->
                    NavamsaApplication.getInstance().getDatabase().getRadioStatDao().getAll().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The listening record the server stored for this user, or null. */
    private static JSONObject storedRecord(String user) {
        try {
            JSONArray events = new JSONObject(get("cp/v001/radioStat.php")).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                // Each event is itself a JSON string and is parsed again.
                JSONObject record = new JSONObject(events.getString(i));
                if (user.equals(record.getString("user_id"))) {
                    return record;
                }
            }
        } catch (Exception e) {
            // Not there yet.
        }
        return null;
    }

    private void start() {
        activity = Host.startMainActivityForPlayback();
        service = Host.audioService();
        idle();
    }

    /** The n-th mantra the server draws from the seeds 7/7/0, asked as another listener. */
    private static String serverSequence(int n) throws Exception {
        String seed = "7";
        String adjunct = "0";
        String name = null;
        for (int i = 0; i < n; i++) {
            // Each answer's seed and adjunct feed the next request, so n = 1 returns the first
            // name and n = 3 the third in the chain.
            JSONObject answer = new JSONObject(get("cp/v001/getMantra.php?initialSeed=7&seed=" + seed
                    + "&adjunct=" + adjunct + "&radio_id=0&user_id=radio-test-listener"));
            seed = answer.getString("seed");
            adjunct = answer.getString("adjunct");
            name = answer.getJSONObject("mantraData").getString("name");
        }
        return name;
    }

    private static JSONObject mantraData() {
        try {
            return new JSONObject(AppSettings.getRadioMantraData());
        } catch (Exception e) {
            // An empty object makes optString give "", which matches no shown name.
            return new JSONObject();
        }
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(SERVER + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, and the loop stops on any count not above 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Real time for the app's network threads, the main looper idled in between. */
    private static void waitFor(BooleanSupplier done, long maxMs) throws InterruptedException {
        // Only the sleeps are counted, not wall time, so a slow idle stretches the wait past
        // maxMs.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
