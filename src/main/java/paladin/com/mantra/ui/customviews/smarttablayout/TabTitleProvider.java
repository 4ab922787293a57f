/*
 * Maps a pager page's position to the title its tab shows.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

/**
 * Gives SmartTabLayout2 the title of each page of a ViewPager2.
 */
public interface TabTitleProvider {
    CharSequence getPageTitle(int position);
}
