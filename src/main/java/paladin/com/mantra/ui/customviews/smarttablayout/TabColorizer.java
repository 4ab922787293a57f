/*
 * Each method takes a tab position and returns a colour int for that tab.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

/**
 * Colours of the indicator and of the divider after the tab at a position.
 */
public interface TabColorizer {
    int getIndicatorColor(int position);

    int getDividerColor(int position);
}
