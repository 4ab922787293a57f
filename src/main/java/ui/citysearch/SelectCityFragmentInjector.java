package ui.citysearch;

import paladin.com.mantra.ui.objects.GlobalFunctions;
import settings.SettingsNavigator;

public abstract class SelectCityFragmentInjector {
    /**
     * Set the fields directly; they must stay visible inside this package.
     */
    public static void injectNavigator(SelectCityFragment instance, SettingsNavigator navigator) {
        instance.navigator = navigator;
    }

    public static void injectGlobalFunctions(SelectCityFragment instance, GlobalFunctions globalFunctions) {
        instance.globalFunctions = globalFunctions;
    }
}
