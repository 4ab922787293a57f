/*
 * Supplies SettingsNavigator instances to the injection framework: get() builds a new navigator on
 * every call, so each injection point gets its own, while getInstance returns one provider created
 * on first use by the nested holder class.
 */
package settings;

import javax.inject.Provider;

public final class SettingsNavigatorProvider implements Provider<SettingsNavigator> {
    public static SettingsNavigatorProvider getInstance() {
        return SettingsNavigatorProvider.InstanceHolder.getInstance();
    }

    public static SettingsNavigator createNavigator() {
        return new SettingsNavigator();
    }

    @Override
    public SettingsNavigator get() {
        return createNavigator();
    }

    private abstract static class InstanceHolder {
        private static final SettingsNavigatorProvider INSTANCE = new SettingsNavigatorProvider();

        static SettingsNavigatorProvider getInstance() {
            return SettingsNavigatorProvider.InstanceHolder.INSTANCE;
        }
    }

}
