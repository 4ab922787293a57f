/*
 * Assigns the settings navigator into BirthDataFragment's package-visible field.
 */
package settings;

public abstract class BirthDataFragmentInjector {
    public static void injectNavigator(BirthDataFragment instance, SettingsNavigator navigator) {
        instance.navigator = navigator;
    }
}
