package com.prolificinteractive.materialcalendarview;

import java.util.Locale;

/**
 * The app's Locale: the one of the language stored by g_2.
 */
public final class h_2 {

    private h_2() {
    }

    public static Locale b() {
        return new Locale(g_2.b());
    }
}
