/*
 * Sets the GlobalFunctions dependency on a given CitySearchFragment by writing its protected field
 * directly, which works because both classes share a package.
 */
package ui.citysearch;

import paladin.com.mantra.ui.objects.GlobalFunctions;

public abstract class GlobalFunctionsBinder {

    public static void setGlobalFunctions(CitySearchFragment citySearchFragment, GlobalFunctions globalFunctions) {
        citySearchFragment.globalFunctions = globalFunctions;
    }

}
