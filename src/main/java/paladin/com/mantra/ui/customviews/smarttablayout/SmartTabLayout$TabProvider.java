/*
 * Builds the view for the tab at a position, given the parent ViewGroup and the pager adapter.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public interface SmartTabLayout$TabProvider {
    View createTabView(ViewGroup viewGroup, int position, PagerAdapter adapter);
}
