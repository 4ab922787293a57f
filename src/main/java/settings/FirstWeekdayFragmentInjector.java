/*
 * Static setter that fills a FirstWeekdayFragment's navigator from outside, overwriting any
 * earlier value.
 */
package settings;

public abstract class FirstWeekdayFragmentInjector {
    /**
     * Sets the field directly; navigator must stay visible inside this package.
     */
    public static void injectNavigator(FirstWeekdayFragment instance, SettingsNavigator navigator) {
        instance.navigator = navigator;
    }
}
