/*
 * Sets the notification fragment's presenter field from outside, using package access.
 */
package settings;

public abstract class NotificationSettingsFragmentInjector {
    public static void injectPresenter(NotificationSettingsFragment fragment, SettingsNavigator presenter) {
        fragment.presenter = presenter;
    }
}
