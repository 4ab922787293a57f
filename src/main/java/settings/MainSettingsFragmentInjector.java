/*
 * Lets code in this package set a MainSettingsFragment's navigator field directly.
 */
package settings;

public abstract class MainSettingsFragmentInjector {

    public static void injectNavigator(MainSettingsFragment fragment, SettingsNavigator navigator) {
        fragment.navigator = navigator;
    }
}
