/*
 * Robolectric tests that start MainActivity, open the affirmations tab by clicking its bottom-tab
 * child, and read the shown text, the background drawable's resource name and the used-index JSON
 * lists in AppSettings. A day change is simulated by moving the stored last-check time back one
 * day rather than by moving the clock. revisit switches tabs and back so that the page is shown
 * again and runs its day check.
 */
package app.affirmations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.AppSettings;
import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The affirmations page, opened from the main screen's bottom navigation as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class AffirmationsFragmentTest {

    /**
     * Child index of the affirmations tab inside bottomTabs; openPage clicks that child.
     */
    private static final int PAGE_AFFIRMATIONS = 3;

    private static void openPage(MainActivity activity, int page) {
        ((LinearLayout) activity.findViewById(R.id.bottomTabs)).getChildAt(page).performClick();
        // Runs the main looper's queued work so the page is built before any assertion reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the page and comes back, as a user does later in the day. */
    private static void revisit(MainActivity activity) {
        openPage(activity, 4);
        openPage(activity, PAGE_AFFIRMATIONS);
    }

    /** The last visit of the page moves to yesterday: the next visit is on a new day. */
    private static void lastVisitYesterday() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0);
        // Subtracting 24 * 3600 * 1000 = 86,400,000 ms from the current stored value puts the last
        // check exactly one day earlier; commit writes it synchronously.
        prefs.edit().putLong("last_affirm_check", AppSettings.getLastAffirmCheck() - 24 * 3600 * 1000L).commit();
    }

    private static List<String> affirmations() {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.affirmation_strings));
    }

    private static int backgroundIndex(MainActivity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.ivShareBgrMain)).getDrawable();
        assertNotNull(drawable);
        Resources resources = activity.getResources();
        // The resource name is recovered from the id the drawable was created from; for example
        // affirm_bgr_11 passes the prefix check and gives background index 11 below.
        String name = resources.getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
        assertTrue(name, name.startsWith("affirm_bgr_"));
        return Integer.parseInt(name.substring("affirm_bgr_".length()));
    }

    private static String text(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvAffirmations)).getText().toString();
    }

    @Test
    public void todaysAffirmationStaysTheSameDayAndChangesTheNextDay() throws Exception {
        MainActivity activity = Host.startMainActivity();
        openPage(activity, PAGE_AFFIRMATIONS);

        String first = text(activity);
        int firstBackground = backgroundIndex(activity);
        assertTrue(first, affirmations().contains(first));
        assertEquals(first, ((TextView) activity.findViewById(R.id.tvAffirmationsShare)).getText().toString());

        // The same day, in this visit and in a new start of the app.
        revisit(activity);
        assertEquals(first, text(activity));
        // A second activity is built from scratch and must show the same text and background, so
        // the choice has to survive an app restart, not only a tab switch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPage(again, PAGE_AFFIRMATIONS);
        assertEquals(first, text(again));
        assertEquals(firstBackground, backgroundIndex(again));

        // The next day: another text and background, each not used before in the cycle.
        lastVisitYesterday();
        revisit(again);
        String second = text(again);
        assertNotEquals(first, second);
        assertNotEquals(firstBackground, backgroundIndex(again));
        // The used-text list must hold exactly the two shown indexes, first then second, so each
        // new day appends one index in order.
        assertEquals(Arrays.asList(affirmations().indexOf(first), affirmations().indexOf(second)),
                toList(new JSONArray(AppSettings.getUsedAffirmTextIndexes())));
    }

    @Test
    public void aCycleUsesEveryAffirmationOnceThenStartsAgain() throws Exception {
        // All texts but index 7 and all backgrounds but index 11 were shown; the last visit was
        // yesterday.
        JSONArray texts = new JSONArray();
        for (int i = 39; i >= 0; i--) {
            if (i != 7) {
                texts.put(i);
            }
        }
        JSONArray backgrounds = new JSONArray();
        for (int i = 0; i < 35; i++) {
            if (i != 11) {
                backgrounds.put(i);
            }
        }
        AppSettings.setUsedAffirmTextIndexes(texts.toString());
        AppSettings.setUsedAffirmBgrIndexes(backgrounds.toString());
        // Sets the last check to now first, so lastVisitYesterday moves back one day from a real
        // stored value.
        AppSettings.setLastAffirmCheckNow();
        lastVisitYesterday();

        MainActivity activity = Host.startMainActivity();
        openPage(activity, PAGE_AFFIRMATIONS);
        // With one text and one background left unused, the choice is forced to text index 7 and
        // background 11.
        assertEquals(affirmations().get(7), text(activity));
        assertEquals(11, backgroundIndex(activity));

        // Every one was shown: a new cycle starts, without repeating the last one.
        lastVisitYesterday();
        revisit(activity);
        // Once the last unused index has been shown, the next day resets the used list to just the
        // new pick, so its size is 1.
        List<Integer> used = toList(new JSONArray(AppSettings.getUsedAffirmTextIndexes()));
        assertEquals(1, used.size());
        assertNotEquals(7, (int) used.get(0));
        assertEquals(affirmations().get(used.get(0)), text(activity));
        assertNotEquals(11, backgroundIndex(activity));
    }

    @Test
    public void shareSendsTheAffirmationAsAnImage() throws Exception {
        MainActivity activity = Host.startMainActivity();
        openPage(activity, PAGE_AFFIRMATIONS);

        Set<String> sent = new HashSet<>();
        // Both share buttons are checked the same way; either may start a chooser that wraps the
        // real send intent or start a direct send.
        for (int button : new int[]{R.id.btShareOtherAffirm, R.id.btShareInstaAffirm}) {
            activity.findViewById(button).performClick();
            // Advances the main looper by 600 ms so that work the click posts with a delay up to
            // that long has run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            // A chooser is unwrapped to the send intent it carries in EXTRA_INTENT; a plain send
            // is checked as it is.
            Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                    ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/png", send.getType());
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("paladin.com.mantra.fileprovider", image.getAuthority());
            assertTrue(image.getPath(), image.getPath().endsWith(".png"));
            // The provider's "share" root is the cache's share/ folder: the image is a PNG there.
            byte[] header = new byte[4];
            try (FileInputStream in = new FileInputStream(new File(activity.getCacheDir(), image.getPath()))) {
                assertEquals(4, in.read(header));
            }
            // A PNG file starts with one byte followed by the ASCII letters P, N and G, so bytes 1
            // to 3 of the header must read PNG.
            assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
            // A send with no target package is recorded as any, so the set shows whether some
            // button addressed a specific app.
            sent.add(send.getPackage() == null ? "any" : send.getPackage());
        }
        assertTrue(sent.toString(), sent.contains("com.instagram.android"));
    }

    /**
     * Copies a JSON array of ints into a fixed-size List, keeping their order; a non-integer
     * element makes getInt throw.
     */
    private static List<Integer> toList(JSONArray array) throws Exception {
        Integer[] values = new Integer[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getInt(i);
        }
        return Arrays.asList(values);
    }
}
