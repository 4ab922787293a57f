/*
 * Builds a new Locale from the stored code on each call, so it follows setLanguage straight away.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.Locale;

/**
 * The app's Locale: the one of the language stored by AppLanguage.
 */
public final class AppLocale {

    private AppLocale() {
    }

    public static Locale get() {
        return new Locale(AppLanguage.getLanguage());
    }
}
