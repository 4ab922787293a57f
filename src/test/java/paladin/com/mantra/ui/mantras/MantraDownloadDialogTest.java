/*
 * Runs the premium download flow end to end for a paying user. It starts TestServer, reports
 * external storage as mounted, starts MainActivity, binds AudioService to keep a handle on the
 * player, and records a test purchase through Adapty. It then walks the mantras tab to the first
 * god whose list holds a premium mantra (type 0), taps that mantra, confirms the download dialog
 * and polls in real time until the dialog goes away. Finally it checks every premium file's size
 * in the Navamsha folder, the stored path, and that a second tap plays the mantra from that
 * folder.
 */
package paladin.com.mantra.ui.mantras;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.moon.AppUtils;
import paladin.com.mantra.Host;
import paladin.com.mantra.HostAudioTrack;
import paladin.com.mantra.HostMediaSession;
import paladin.com.mantra.R;
import paladin.com.mantra.TestServer;
import paladin.com.mantra.audio.AudioService;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import ui.Mantra;
import ui.MantraCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading the premium mantras' audio from the server replacement, for a paying user: a god's
 * premium mantra that isn't on the device opens the download dialog, and once downloaded it plays
 * from its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAudioTrack.class, HostMediaSession.class, HostMediaSession.Controls.class},
        instrumentedPackages = "com.google.android.exoplayer2")
public class MantraDownloadDialogTest {

    // Set by the connection callback in bindAudioService; it stays null until the main looper has
    // delivered the bind.
    private AudioService service;

    @After
    public void tearDown() {
        Adapty.resetTestState();
    }

    @Test
    public void downloadsThePremiumMantrasIntoTheFolderAndPlaysFromThere() throws Exception {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Host.startMainActivity();
        bindAudioService();
        Adapty.setTestPaid(true);
        activity.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        idle();

        // The gods of the mantras tab: the first god whose list holds a premium mantra.
        ((ViewGroup) activity.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        idle();
        activity.findViewById(R.id.tabGods).performClick();
        idle();
        List<Mantra> all = AppUtils.loadAllMantras(activity);
        List<MantraCategory> gods = AppUtils.loadPlaylists(activity, 1);
        // Because of the pre-increment, the first god checked is index 1, not 0. For each god, row
        // becomes the position in its list of the first mantra whose type is 0; mantra ids are
        // 1-based, hence the minus one when indexing all. The loop has no bound, so if no god
        // after the first holds a premium mantra it ends with an IndexOutOfBoundsException.
        int god = 0;
        int row = -1;
        while (row < 0) {
            List<Integer> ids = gods.get(++god).getMantraIds();
            for (int i = 0; i < ids.size() && row < 0; i++) {
                if (all.get(ids.get(i) - 1).getType() == 0) {
                    row = i;
                }
            }
        }
        Mantra premium = all.get(gods.get(god).getMantraIds().get(row) - 1);
        // God views are looked up by name, linGod followed by the god's index, so the index found
        // above selects the matching view.
        activity.findViewById(getId("linGod" + god)).performClick();
        idle();
        ListView tracks = activity.findViewById(R.id.listAudioTracks);
        // The row from the search is used directly as the list position, so this relies on the
        // list showing the god's mantras in getMantraIds order with no header row.
        tracks.performItemClick(null, row, 0);
        idle();

        MantraDownloadDialog dialog = (MantraDownloadDialog) activity.getFragmentManager().findFragmentByTag("download");
        assertNotNull("a premium mantra not on the device opens the download dialog", dialog);
        dialog.getDialog().findViewById(R.id.btnDownload).performClick();
        // The download does not finish within one looper pass, so the wait mixes real sleeps with
        // virtual looper time; it gives up after 20 s of wall time, and the assertNull below then
        // reports the dialog as still open.
        long end = System.currentTimeMillis() + 20000;
        while (activity.getFragmentManager().findFragmentByTag("download") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull("the dialog closes when all is downloaded", activity.getFragmentManager().findFragmentByTag("download"));

        // The only storage is chosen: each premium mantra is whole in its folder, and the paths
        // are kept.
        File folder = new File(activity.getExternalFilesDir(null), "Navamsha");
        List<Mantra> downloaded = new ArrayList<>();
        for (Mantra mantra : all) {
            // Only type 0 mantras are checked, and each file must have exactly the size its mantra
            // lists, so a partial file fails with the mantra's name as the message.
            if (mantra.getType() == 0) {
                File file = new File(folder, mantra.getName() + ".mp3");
                assertEquals(mantra.getName(), mantra.getFileSize(), file.length());
                downloaded.add(mantra);
            }
        }
        assertTrue(downloaded.size() >= 2);
        String paths = activity.getSharedPreferences("quick_setting", Context.MODE_PRIVATE).getString("sound_path", "");
        // The trailing bar requires a separator right after the folder path in the stored string,
        // so a longer path that only starts with it does not pass.
        assertTrue(paths, paths.contains(folder.getAbsolutePath() + "|"));

        // Now it plays from the file, without the dialog.
        tracks.performItemClick(null, row, 0);
        // The player loads the file on a thread of its own: up to 15 s of real time for that.
        end = System.currentTimeMillis() + 15000;
        // playUntil is called in short steps until the service reports playing or 15 s of wall
        // time have passed; the asserts after the loop then show which condition ended it.
        while (!"PlaybackStatus_PLAYING".equals(service.getPlaybackStatus()) && System.currentTimeMillis() < end) {
            HostAudioTrack.playUntil(() -> "PlaybackStatus_PLAYING".equals(service.getPlaybackStatus()), 100);
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("download"));
        assertEquals("PlaybackStatus_PLAYING", service.getPlaybackStatus());
        assertEquals(premium.getName(), service.getCurrentMantra().getName());
        assertEquals(folder.getAbsolutePath(), service.getCurrentMantra().getFolder());
    }

    private void bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        // BIND_AUTO_CREATE creates the service if needed; the connection callback only runs once
        // the main looper is idled, which is why idle() comes before the not-null check.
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
        assertNotNull(service);
    }

    private static int getId(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier resolves the id by name at run time and returns 0 when no such id exists;
        // findViewById then returns null and the following click throws.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
