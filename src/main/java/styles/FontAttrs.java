package styles;

import paladin.com.mantra.R;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public final class FontAttrs {

    /**
     * The tab strip's attributes, by position: SlidingTabStrip reads them by index.
     */
    public static final int[] tabStrip = R.styleable.SmartTabLayout2;

    private FontAttrs() {
    }
}
