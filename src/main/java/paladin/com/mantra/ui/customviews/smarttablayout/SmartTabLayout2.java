/*
 * Wraps a SlidingTabStrip in a horizontal scroller and fills it with one TextView per page. Taps
 * go to the pager, and the pager's callbacks drive the strip: onPageScrolled moves the indicator
 * and onPageSelected marks the selected tab. Selection therefore always follows the pager rather
 * than the tap.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A row of tab titles over a ViewPager2: one title per page, a tap selects its page, and the
 * strip's indicator follows the pager's scrolling.
 */
public class SmartTabLayout2 extends HorizontalScrollView {

    private final SlidingTabStrip tabStrip;
    private ViewPager2 viewPager;

    public SmartTabLayout2(Context context) {
        this(context, null);
    }

    public SmartTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so the tabs share it when they are fewer than it holds
        setFillViewport(true);
        // The strip gets the same XML attributes, so styling set on this view reaches it.
        tabStrip = new SlidingTabStrip(context, attrs);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds one title per page of adapter from titleProvider and ties the tabs to viewPager.
     */
    public void setViewPager(ViewPager2 viewPager, RecyclerView.Adapter adapter, TabTitleProvider titleProvider) {
        this.viewPager = viewPager;
        // Clears the tabs from any earlier call before adding the new set.
        tabStrip.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titleProvider.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 12 dp in pixels; for example, 36 on a density-3 screen.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            // Only moves the pager; the tab becomes selected when the pager reports the page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // A width of 0 with weight 1 splits the strip equally, so three tabs on a 1080-pixel
            // strip get 360 each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            tabStrip.addView(tab, lp);
        }
        // Marks the pager's current page now, before any page change is reported.
        selectTab(viewPager.getCurrentItem());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the pager moves from page position toward
                // position + 1.
                tabStrip.setScrollPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
        }
        // An offset of 0 puts the indicator squarely under the chosen tab.
        tabStrip.setScrollPosition(position, 0f);
    }
}
