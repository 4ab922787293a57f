package app.moon;

/**
 * The app's static helpers. Each part of the app keeps its helpers in its own section below.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // ---- core ----

    // ---- calendar computations ----

    // ---- calendar screens ----

    // ---- month grid, planner, calculator, horoscope ----

    // ---- mantras ----

    // ---- playback, radio, server, account ----

    // ---- settings, location, reminders, affirmations ----

    // ---- main screen, purchases, analytics ----
}
