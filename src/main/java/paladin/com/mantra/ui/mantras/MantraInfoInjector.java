/*
 * Assigns the navigation manager to a MantraInfoFragment, which uses it in bindData and on page
 * changes.
 */
package paladin.com.mantra.ui.mantras;

public abstract class MantraInfoInjector {
    public static void setNavigationManager(final MantraInfoFragment fragment, final MantrasNavigationManager navigationManager) {
        fragment.navigationManager = navigationManager;
    }
}
