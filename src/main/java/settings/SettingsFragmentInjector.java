/*
 * Sets the settings fragment's presenter field from outside, using package access.
 */
package settings;

public abstract class SettingsFragmentInjector {
    public static void injectPresenter(SettingsFragment fragment, SettingsNavigator presenter){
        fragment.presenter = presenter;
    }
}
