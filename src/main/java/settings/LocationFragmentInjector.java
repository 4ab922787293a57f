/*
 * Static setters that place GlobalFunctions and SettingsNavigator into SettingsLocationFragment's
 * protected fields; bindData and the detect button use them.
 */
package settings;

import paladin.com.mantra.ui.objects.GlobalFunctions;

public abstract class LocationFragmentInjector {
    public static void injectGlobalFunctions(SettingsLocationFragment instance, GlobalFunctions globalFunctions) {
        instance.globalFunctions = globalFunctions;
    }

    public static void injectNavigator(SettingsLocationFragment instance, SettingsNavigator navigator) {
        instance.navigator = navigator;
    }
}
