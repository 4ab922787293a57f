/*
 * Lets code in this package set a LanguageSettingsFragment's navigator field directly.
 */
package settings;

public abstract class LanguageSettingsFragmentInjector {

    public static void injectNavigator(LanguageSettingsFragment fragment, SettingsNavigator navigator) {
        fragment.navigator = navigator;
    }
}
