/*
 * Sets the fragment's presenter field from outside, using package access.
 */
package settings;

public abstract class HelpMainFragmentInjector {
    public static void injectPresenter(HelpMainFragment fragment, SettingsNavigator presenter){
        fragment.presenter = presenter;
    }
}
