package app.norridor.radio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapty.Adapty;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    private static final String SERVER = "http://127.0.0.1:" + TestServer.PORT + "/";
    private static final String PLAYING = "PlaybackStatus_PLAYING";

    private MainActivity activity;
    private AudioService service;

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    @Test
    public void aChannelPlaysTheServersMantrasCountsListenersAndSendsStatistics() throws Exception {
        TestServer.start();
        // Another listener of the Navamsha channel.
        get("cp/v001/getMantra.php?radio_id=0&user_id=radio-test-listener");

        Adapty.setTestPaid(true);
        start();
        activity.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        idle();

        // The header shows the listeners the server counts.
        int online = new JSONObject(get("cp/v001/online.txt")).getJSONArray("radio").getJSONObject(0).getInt("online");
        TextView count = activity.findViewById(R.id.textNorridorUsersCount);
        waitFor(() -> count.getText().toString().startsWith(online + " "), 10000);
        assertTrue(count.getText().toString().startsWith(online + " "));

        // A listener who listened before: the channel goes on from the stored seeds.
        AppSettings.setRadioInitialSeed("7");
        AppSettings.setRadioSeed("7");
        AppSettings.setRadioAdjunct("0");
        String first = serverMantra("7", "7", "0");
        activity.findViewById(R.id.imageRadioNorridorPlay).performClick();
        HostAudioTrack.playUntil(() -> PLAYING.equals(service.getPlaybackStatus()), 5000);
        assertEquals(PLAYING, service.getPlaybackStatus());
        assertEquals(first, text(R.id.textAudioName));

        // At its end the app asks for the next one with the seeds the answer brought.
        String next = serverMantra(AppSettings.getRadioInitialSeed(), AppSettings.getRadioSeed(), AppSettings.getRadioAdjunct());
        HostAudioTrack.playUntil(() -> "2".equals(AppSettings.getRadioAdjunct()) && PLAYING.equals(service.getPlaybackStatus()), 6000);
        assertEquals("2", AppSettings.getRadioAdjunct());
        assertEquals(next, text(R.id.textAudioName));

        // The first mantra's listening record is queued, sent and removed from the queue.
        String user = AppSettings.getRadioUserId();
        waitFor(() -> {
            try {
                return get("cp/v001/radioStat.php").contains("\"user_id\":\"" + user + "\"")
                        && NavamsaApplication.getInstance().getDatabase().getRadioStatDao().getAll().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        String stored = get("cp/v001/radioStat.php");
        assertTrue(stored, stored.contains("\"user_id\":\"" + user + "\""));
        assertTrue(stored, stored.contains("\"name\":\"" + first + "\""));
        assertTrue(NavamsaApplication.getInstance().getDatabase().getRadioStatDao().getAll().isEmpty());
    }

    private void start() {
        activity = Host.startMainActivity();
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, AudioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((AudioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
    }

    /** The mantra the server draws for these seeds (asked as another listener). */
    private static String serverMantra(String initialSeed, String seed, String adjunct) throws Exception {
        String answer = get("cp/v001/getMantra.php?initialSeed=" + initialSeed + "&seed=" + seed + "&adjunct=" + adjunct
                + "&radio_id=0&user_id=radio-test-listener");
        return new JSONObject(answer).getJSONObject("mantraData").getString("name");
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(SERVER + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Real time for the app's network threads, the main looper idled in between. */
    private static void waitFor(BooleanSupplier done, long maxMs) throws InterruptedException {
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
