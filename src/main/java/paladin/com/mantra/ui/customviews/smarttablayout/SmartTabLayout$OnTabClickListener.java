/*
 * Callback with one method that receives the position of a clicked tab.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

public interface SmartTabLayout$OnTabClickListener {
    void onTabClicked(int position);
}
