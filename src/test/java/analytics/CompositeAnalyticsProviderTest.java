/*
 * Robolectric tests of the analytics router obtained from AnalyticsManager.getInstance(). setUp
 * adds two fresh Recorder providers to it. Each test then sends one plain event and one event with
 * a Bundle and compares both recorders' lists as whole ordered lists.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import analytics2.BaseAnalyticsProvider;
import app.prefs.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The router the app starts (with its Firebase and Amplitude providers) hands each event to every
 * provider once, and to none while a purchase update is in process.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeAnalyticsProviderTest {

    private CompositeAnalyticsProvider router;
    private Recorder first;
    private Recorder second;

    /** A provider that keeps the names of the events it gets. */
    private static class Recorder extends BaseAnalyticsProvider {
        /**
         * Filled in the order events are sent, so the list equality in the tests checks both order
         * and count, not just presence.
         */
        final List<String> events = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override
        public void sendEvent(String eventName) {
            events.add(eventName);
        }

        @Override
        public void sendEvent(String eventName, Bundle bundle) {
            // Writes the name, a space and the Bundle's place value; a Bundle without that key
            // gives the text null after the space.
            events.add(eventName + " " + bundle.getString("place"));
        }

        @Override
        public void sendUserProperty(String property, String value) {
        }
    }

    @Before
    public void setUp() {
        router = AnalyticsManager.getInstance().getRouter();
        // The app's own providers are joined at start; they know the user by an id.
        assertFalse(router.getUuid().isEmpty());
        first = new Recorder(RuntimeEnvironment.getApplication());
        second = new Recorder(RuntimeEnvironment.getApplication());
        // Both recorders are added on top of whatever providers the router already has, so only
        // what reaches these two is checked.
        router.addProvider(first);
        router.addProvider(second);
    }

    @Test
    public void anEventReachesEveryProviderOnce() {
        Bundle bundle = new Bundle();
        bundle.putString("place", "calendar");
        router.sendEvent("premium_fab_tap");
        router.sendEvent("paywall_view", bundle);

        // The Bundle event is expected as its name plus the place value, the form Recorder writes.
        List<String> expected = Arrays.asList("premium_fab_tap", "paywall_view calendar");
        assertEquals(expected, first.events);
        assertEquals(expected, second.events);
    }

    @Test
    public void noEventWhileAPurchaseUpdateIsInProcess() {
        // The purchase flag is set before any send, and both lists must stay empty, so a single
        // forwarded event of either kind fails the test.
        AppSettings.setInitPurchaseDetected(true);
        router.sendEvent("premium_fab_tap");
        router.sendEvent("paywall_view", new Bundle());

        assertEquals(Collections.emptyList(), first.events);
        assertEquals(Collections.emptyList(), second.events);
    }
}
