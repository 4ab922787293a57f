/*
 * Exercises the user's own playlists from the app's start. Before each test a playlist named Saved
 * holding mantras 3 and 4 is written through AudioPlayer, MainActivity is started on the mantras
 * tab, and a test purchase unlocks the locked categories. Tests then use the list's footer row,
 * the toolbar action and the playlist editor, and check the result both on screen and in that same
 * AudioPlayer store. Each step is followed by a one-second looper advance so fragment changes
 * finish before the next read, while the drag helper feeds raw touch events and runs looper tasks
 * one at a time.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.adapty.Adapty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import audio.AudioPlayer;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import ui.MantraCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own playlists, from the app's start, for a subscriber (the categories from the sixth
 * on, the user's playlists among them, are locked without one): create, edit, delete, and what is
 * left after a restart. Each test starts with one saved playlist, "Saved" (mantras 3 and 4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class UserPlaylistsTest {

    private MainActivity activity;
    private AudioPlayer store;
    /**
     * Kept so a test can look the playlist up again by its id after editing it.
     */
    private MantraCategory saved;

    @Before
    public void startSubscribed() {
        store = new AudioPlayer(RuntimeEnvironment.getApplication());
        // The 4 here is the type later counted with getCategoriesOfType(4), so this playlist is
        // the one that type already holds when a test starts.
        saved = new MantraCategory(null, "Saved", 4, new ArrayList<>(Arrays.asList(3, 4)), "");
        // Saved before the activity starts, so the first categories list already includes it.
        store.saveCategory(saved);
        activity = start();
        Adapty.setTestPaid(true);
        activity.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        idle();
    }

    @After
    public void resetBilling() {
        Adapty.resetTestState();
    }

    private static MainActivity start() {
        MainActivity started = Host.startMainActivity();
        ((ViewGroup) started.findViewById(R.id.bottomTabs)).getChildAt(2).performClick();
        idle();
        return started;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View screen() {
        return activity.findViewById(R.id.frameCont);
    }

    private ListView categories() {
        return screen().findViewById(R.id.listCat);
    }

    // The toolbar's one action: edit on a user's playlist, save in the playlist editors.
    private void tapToolbarAction() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The action is found as menu item 0 and run through the menu, not by clicking a toolbar
        // view.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        idle();
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                result.add(text.getText().toString());
            }
        }
        return result;
    }

    private List<String> categoryNames() {
        return texts(categories(), R.id.textNameCat);
    }

    private String lastCategoryName() {
        List<String> names = categoryNames();
        // The footer row lacks textNameCat, so the last collected name is the last category; an
        // empty list would make this throw.
        return names.get(names.size() - 1);
    }

    // Opens the last category of the list (the user's playlists come last), then its editor.
    private RecyclerView editLastPlaylist() {
        // getCount() minus 1 is the footer that starts a new playlist, so minus 2 is the last
        // category just above it.
        categories().performItemClick(null, categories().getCount() - 2, 0);
        idle();
        tapToolbarAction();
        // Fails here, not later, if the toolbar action on the opened playlist does not lead to
        // ChangePlaylistFragment.
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof ChangePlaylistFragment);
        return screen().findViewById(R.id.recyclerView);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event carries coordinates relative to the list, because it is dispatched to the list
        // itself.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags a row by its sort handle one and a half rows down. The drag manager scrolls on every
     * frame while dragging, so the looper runs a few tasks per move instead of idling.
     */
    private static void dragDown(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(R.id.imageSortTrack);
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(handleAt);
        list.getLocationInWindow(listAt);
        // Converts the handle's centre from window coordinates to the list's own; for example, a
        // handle at window y 500 in a list at window y 200, 40 pixels high, gives y = 500 - 200 +
        // 20 = 320.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 0.15 row each reach 1.5 rows, the same point the ACTION_UP uses; running
        // only three tasks per move lets the drag react while an idle() here might keep running
        // reposted work instead of returning.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() * 0.15f);
            for (int k = 0; k < 3; k++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.5f * row.getHeight());
        // After the release, 30 single tasks let the drop settle before the final idle.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        idle();
    }

    @Test
    public void createdPlaylistIsListedAndStillThereAfterARestart() {
        // The footer row starts a new playlist.
        categories().performItemClick(null, categories().getCount() - 1, 0);
        idle();
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof AddPlaylistFragment);
        EditText name = screen().findViewById(R.id.editNewPlaylist);
        assertEquals("My playlist", name.getText().toString());

        RecyclerView gods = screen().findViewById(R.id.recyclerViewAddPlaylistGod);
        // Tapping the first two rows of the god list is what leads to mantra ids 1 and 2 in the
        // playlist checked below.
        gods.findViewHolderForAdapterPosition(0).itemView.performClick();
        gods.findViewHolderForAdapterPosition(1).itemView.performClick();

        // An empty name is refused: nothing is saved and the editor stays.
        name.setText("");
        tapToolbarAction();
        assertEquals(activity.getString(R.string.sound_editplaylist_text_failed), ShadowToast.getTextOfLatestToast());
        // Still one playlist of type 4, the one from setup, so the refused save stored nothing.
        assertEquals(1, store.getCategoriesOfType(4).size());
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof AddPlaylistFragment);

        name.setText("Evening walk");
        tapToolbarAction();
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof PlaylistFragment);
        assertEquals("Evening walk", lastCategoryName());
        assertEquals(Arrays.asList(1, 2), store.findCategoryByName("Evening walk").getMantraIds());

        // The new playlist is now the last category, so it opens at getCount() minus 2.
        categories().performItemClick(null, categories().getCount() - 2, 0);
        idle();
        assertEquals(Arrays.asList("Om Namo Narayanaya", "Vishnu Gayatri"),
                texts(screen().findViewById(R.id.recyclerView), R.id.textNamePlay));

        // A new activity comes back to the screen last shown, the playlist's tracks; back from
        // there, the list has the playlist again, and its play icon plays it.
        activity.finish();
        idle();
        activity = start();
        assertEquals("Evening walk", ((TextView) screen().findViewById(R.id.textDay)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals("Evening walk", lastCategoryName());
        // It is the play icon on the row, not the row itself, that starts playback; the test sees
        // it through linPlayerMain becoming visible with the first mantra's name.
        categories().getChildAt(categories().getCount() - 2).findViewById(R.id.imageCatPlay).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linPlayerMain).getVisibility());
        assertEquals("Om Namo Narayanaya",
                ((TextView) activity.findViewById(R.id.textAudioName)).getText().toString());
    }

    @Test
    public void playlistIsReorderedAndRenamed() {
        RecyclerView rows = editLastPlaylist();
        assertEquals(Arrays.asList("Om Namah Shivaya", "Maha Mrityunjaya"), texts(rows, R.id.textNameTrack));

        // Adapter position 1 is the first track row, as the swapped order in the next assert
        // shows, so it is dropped below the second track.
        dragDown(rows, 1);
        assertEquals(Arrays.asList("Maha Mrityunjaya", "Om Namah Shivaya"), texts(rows, R.id.textNameTrack));
        ((EditText) screen().findViewById(R.id.editNewPlaylist)).setText("Shiva at night");
        tapToolbarAction();

        // Saved, and shown as its tracks under the new name.
        MantraCategory stored = store.getCategoryById(saved.getId());
        assertEquals("Shiva at night", stored.getName());
        // The order is stored as mantra ids, so the swap turns the saved 3, 4 into 4, 3.
        assertEquals(Arrays.asList(4, 3), stored.getMantraIds());
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof MantrasFragment);
        assertEquals("Shiva at night", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Maha Mrityunjaya", "Om Namah Shivaya"),
                texts(screen().findViewById(R.id.recyclerView), R.id.textNamePlay));
    }

    @Test
    public void playlistEmptiedAndSavedIsDeleted() {
        RecyclerView rows = editLastPlaylist();
        // Position 1 is tapped twice because removing the first track moves the next one into
        // position 1.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageRemoveTrack).performClick();
        idle();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageRemoveTrack).performClick();
        idle();
        assertEquals(new ArrayList<String>(), texts(rows, R.id.textNameTrack));

        tapToolbarAction();
        // Saving a playlist with no tracks removes it from the store instead of keeping it empty,
        // and the list's last row falls back to the wisdom category.
        assertNull(store.getCategoryById(saved.getId()));
        assertTrue(MantrasPageTest.shownScreen(activity) instanceof PlaylistFragment);
        assertEquals(activity.getString(R.string.mantras_cat_wisdom), lastCategoryName());
    }
}
