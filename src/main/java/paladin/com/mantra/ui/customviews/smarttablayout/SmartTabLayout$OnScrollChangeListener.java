/*
 * Callback with one method that receives the new scroll value and the maximum scroll.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

public interface SmartTabLayout$OnScrollChangeListener {
    void onScrollChanged(int newScroll, int maxScroll);
}
