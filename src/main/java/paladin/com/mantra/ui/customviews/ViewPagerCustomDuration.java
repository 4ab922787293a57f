/*
 * ViewPager that installs a DurationScroller at construction so its scroll duration can be
 * adjusted through setScrollDurationFactor.
 */
package paladin.com.mantra.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import scroll.DurationScroller;

import java.lang.reflect.Field;

import logging.Logger;

public class ViewPagerCustomDuration extends ViewPager {
    private DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces ViewPager's private scroller (looked up by its field names) with one whose duration can be scaled.
    private void initScroller() {
        try {
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);

            // sInterpolator is static, hence get(null); passing it on keeps ViewPager's own easing
            // curve.
            scroller = new DurationScroller(getContext(), (Interpolator) sInterpolatorField.get(null));
            mScrollerField.set(this, scroller);
        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), e.getMessage());
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scroller.setScrollFactor(scrollFactor);
    }
}
