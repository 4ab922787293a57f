/*
 * Keeps two user choices in a private preferences file reached through the application instance:
 * the language code and the first day of the week.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import paladin.com.mantra.NavamsaApplication;

/**
 * The app's language store: the language code the app shows its texts in and whether weeks
 * start on Monday, kept in the app's preferences.
 */
public final class AppLanguage {

    private static final String PREFS = "app_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_MONDAY_FIRST = "monday_first";

    private AppLanguage() {
    }

    private static SharedPreferences prefs() {
        // Looked up on every call through NavamsaApplication.getInstance(), so it needs the
        // application's onCreate to have run.
        return NavamsaApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The stored language code; until one is stored, Russian on a Russian device, else English.
    public static String getLanguage() {
        String device = Locale.getDefault().getLanguage();
        // The fallback is worked out on each read, so until a code is stored it follows the
        // device; for example, a device set to "de" gets "en".
        return prefs().getString(KEY_LANGUAGE, "ru".equals(device) ? "ru" : "en");
    }

    // Stores the language code.
    public static void setLanguage(String language) {
        // apply() updates the in-memory preferences at once, so the next getLanguage already sees
        // the new code, while the disk write happens in the background.
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
    }

    // Whether weeks start on Monday (the default) rather than Sunday.
    public static boolean isMondayFirst() {
        return prefs().getBoolean(KEY_MONDAY_FIRST, true);
    }

    public static void setMondayFirst(boolean mondayFirst) {
        prefs().edit().putBoolean(KEY_MONDAY_FIRST, mondayFirst).apply();
    }
}
