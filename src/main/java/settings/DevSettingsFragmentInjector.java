/*
 * Static setter that fills a DevSettingsFragment's navigator from outside, overwriting any earlier
 * value.
 */
package settings;

public abstract class DevSettingsFragmentInjector {
    /**
     * Sets the field directly; navigator must stay visible inside this package.
     */
    public static void injectNavigator(DevSettingsFragment instance, SettingsNavigator navigator) {
        instance.navigator = navigator;
    }
}
