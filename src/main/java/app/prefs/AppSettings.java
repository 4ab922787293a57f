package app.prefs;

/**
 * The app's preferences (SharedPreferences): each value is stored under one key, so that what one
 * caller sets another reads.
 */
public final class AppSettings {

    private AppSettings() {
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
