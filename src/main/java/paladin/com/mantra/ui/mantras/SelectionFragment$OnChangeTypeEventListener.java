/*
 * Single-method callback that receives a MantrasNavigationManager.NavigationTab value.
 */
package paladin.com.mantra.ui.mantras;

public interface SelectionFragment$OnChangeTypeEventListener {
    void selection(MantrasNavigationManager.NavigationTab obj);
}
