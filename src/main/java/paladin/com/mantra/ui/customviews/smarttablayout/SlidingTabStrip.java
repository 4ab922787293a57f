/*
 * Draws the decoration of a horizontal row of tabs: an optional overline and underline across the
 * full width, a colored indicator under the selected tab that slides and changes color between
 * tabs during a page scroll, and short vertical dividers between tabs. The constructor reads each
 * look setting once from styled attributes into final fields. A colorizer picks colors by tab
 * index; it is either the built-in one, fed by color arrays, or a custom one set later. The owner
 * calls setScrollPosition with the page index and fractional offset, which stores them and
 * invalidates. drawStrip then reads those values from onDraw or from dispatchDraw, depending on
 * whether the decoration goes behind or over the tab views.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import paladin.com.mantra.R;

import interpolators.PageScrollInterpolator;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint rectPaint;
    private final int topBorderThickness;
    private final int bottomBorderColor;
    private final int topBorderColor;

    private final boolean expand;
    private final boolean useWidth;

    private final boolean drawBordersBelow;

    private final float indicatorCornerRadius;
    private final int indicatorThickness;
    private final int indicatorWidth;
    private final int indicatorGravity;
    private final Paint indicatorPaint;

    private final SimpleTabColorizer defaultColorizer;
    private TabColorizer customColorizer;
    private final RectF indicatorRect = new RectF();

    private final Paint dividerPaint;
    private final float dividerHeightRatio;
    private final int dividerThickness;

    private final boolean drawAfterChildren;
    
    private int position;
    private float positionOffset;
    private PageScrollInterpolator  interpolator;
    
    private int selectedPosition;

    /**
     * Only the context is passed to the superclass, so LinearLayout sees none of the attributes
     * and this constructor reads them itself. setWillNotDraw(false) is required because a
     * ViewGroup otherwise skips onDraw, which would leave the strip blank whenever decoration is
     * drawn before the children.
     */
    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context);
        setWillNotDraw(false);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float density = dm.density;

        // Default border and divider colors come from the theme's foreground color with its alpha
        // replaced. Both borders get 38 out of 255 (about 15% opacity) and dividers get 32, so the
        // lines follow light and dark themes.
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        final int defaultBottomBorderColor = colorWithAlpha(themeForegroundColor, (byte) 38);
        final int defaultTopBorderColor = colorWithAlpha(themeForegroundColor, (byte) 38);
        final int defaultDividerColor = colorWithAlpha(themeForegroundColor, (byte) 32);

        // Defaults are given in dp and truncated to whole pixels. At density 2.0 the underline is
        // 4 px, the indicator 16 px and dividers 2 px. The overline default of 0 keeps it hidden
        // unless the attribute sets a thickness.
        final int defaultBottomBorderThickness = (int) (2.0f * density);
        final int defaultTopBorderThickness = (int) (0.0f * density);
        final int defaultIndicatorThickness = (int) (8.0f * density);
        final float defaultIndicatorCornerRadius = 0.0f * density;
        final int defaultDividerThickness = (int) (1.0f * density);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartTabLayout2);
        expand = a.getBoolean(R.styleable.SmartTabLayout2_stl2_distributeEvenly, false);
        useWidth = a.getBoolean(R.styleable.SmartTabLayout2_stl2_indicatorWithoutPadding, false);
        drawBordersBelow = a.getBoolean(R.styleable.SmartTabLayout2_stl2_indicatorInFront, false);
        int interpolatorType = a.getInt(R.styleable.SmartTabLayout2_stl2_indicatorInterpolation, 0);
        int gravity = a.getInt(R.styleable.SmartTabLayout2_stl2_indicatorGravity, 0);
        final int indicatorColor = a.getColor(R.styleable.SmartTabLayout2_stl2_indicatorColor,
                0xFF33B5E5);
        final int indicatorColorsId = a.getResourceId(R.styleable.SmartTabLayout2_stl2_indicatorColors, -1);
        indicatorThickness = a.getDimensionPixelSize(R.styleable.SmartTabLayout2_stl2_indicatorThickness,
                defaultIndicatorThickness);
        // A width of -1 is the default and is also what a match_parent value yields; it makes the
        // indicator span the whole tab. A width of 0 hides the indicator, and any other value is a
        // fixed pixel width centered on the tab, as handled in drawIndicator.
        indicatorWidth = a.getLayoutDimension(R.styleable.SmartTabLayout2_stl2_indicatorWidth, -1);
        indicatorCornerRadius = a.getDimension(R.styleable.SmartTabLayout2_stl2_indicatorCornerRadius,
                defaultIndicatorCornerRadius);
        final int topBorderColor = a.getColor(R.styleable.SmartTabLayout2_stl2_overlineColor,
                defaultTopBorderColor);
        final int topBorderThickness = a
                .getDimensionPixelSize(R.styleable.SmartTabLayout2_stl2_overlineThickness,
                        defaultTopBorderThickness);
        final int bottomBorderColor = a.getColor(R.styleable.SmartTabLayout2_stl2_underlineColor,
                defaultBottomBorderColor);
        final int bottomBorderThickness = a
                .getDimensionPixelSize(R.styleable.SmartTabLayout2_stl2_underlineThickness,
                        defaultBottomBorderThickness);

        final int dividerColor = a.getColor(R.styleable.SmartTabLayout2_stl2_dividerColor,
                defaultDividerColor);
        final int dividerColorsId = a.getResourceId(R.styleable.SmartTabLayout2_stl2_dividerColors, -1);
        dividerThickness = a.getDimensionPixelSize(R.styleable.SmartTabLayout2_stl2_dividerThickness,
                defaultDividerThickness);
        // Held in a local first because the final field of the same name is assigned near the end
        // of the constructor.
        boolean drawAfterChildren = a.getBoolean(R.styleable.SmartTabLayout2_stl2_drawDecorationAfterTab, false);
        a.recycle();

        // When a color-array resource is given, it replaces the single color attribute, and the
        // colorizer cycles through the array by tab index.
        int[] indicatorColors = indicatorColorsId == -1 ?
                new int[]{indicatorColor} :
                getResources().getIntArray(indicatorColorsId);

        int[] dividerColors = dividerColorsId == -1 ?
                new int[]{dividerColor} :
                getResources().getIntArray(dividerColorsId);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(indicatorColors);
        defaultColorizer.setDividerColors(dividerColors);

        this.topBorderThickness = topBorderThickness;
        this.topBorderColor = topBorderColor;
        this.bottomBorderThickness = bottomBorderThickness;
        this.bottomBorderColor = bottomBorderColor;

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorGravity = gravity;

        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerThickness);
        
        this.drawAfterChildren = drawAfterChildren;
        
        // The integer style attribute picks the scroll interpolator; setInterpolator can replace
        // it later.
        interpolator = PageScrollInterpolator.of(interpolatorType);
    }

    /**
     * Setting plain colors drops any custom colorizer, so the built-in one becomes active again.
     * The varargs array is stored as passed and must not be empty, because lookups take the index
     * modulo its length.
     */
    void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    void setInterpolator(PageScrollInterpolator interpolator) {
        this.interpolator = interpolator;
        invalidate();
    }

    /**
     * A non-null colorizer overrides the built-in colors for both the indicator and the dividers
     * until one of the color setters clears it.
     */
    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * With drawAfterChildren false the strip is painted here, before the tab views, so the views
     * cover it. dispatchDraw handles the other case, so exactly one of the two paints the strip in
     * each frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawAfterChildren) {
            drawStrip(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawAfterChildren) {
            drawStrip(canvas);
        }
    }

    /**
     * Paint order sets the stacking: borders go either before the indicator, leaving the indicator
     * on top, or after it, and dividers are always drawn last. Position and offset come from the
     * last setScrollPosition call, and position must be a valid child index whenever there are
     * children.
     */
    private void drawStrip(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int childCount = getChildCount();
        final TabColorizer tabColorizer = getColorizer();

        final boolean rtl = TabLayoutUtils.isLayoutRtl(this);

        if (drawBordersBelow) {
            // Borders are drawn before the indicator, so the indicator covers them
            drawTopBorder(canvas, 0, width);
            drawBottomBorder(canvas, 0, width, height);
        }

        // Indicator under the selected title
        if (childCount > 0) {
            // In RTL the start and end coordinates are swapped before use, so the interpolation
            // below mirrors the direction of travel.
            View selectedTitle = getChildAt(position);
            int left = TabLayoutUtils.getStart(selectedTitle, useWidth);
            int right = TabLayoutUtils.getEnd(selectedTitle, useWidth);
            if (rtl) {
                int temp = left;
                left = right;
                right = temp;
            }
            int color = tabColorizer.getIndicatorColor(position);

            // Thickness starts at the configured value and is scaled by the interpolator only
            // while a scroll offset is in progress. The last tab never interpolates because it has
            // no next child.
            float thickness = indicatorThickness;
            // If we're not at the last child and 0 < scrollOffset <=1, we start to interpolate
            // between current and next tab.
            if (positionOffset > 0f && position < getChildCount() - 1) {

                // Color blends linearly toward the next tab's color: at offset 0.25 each RGB
                // channel is 25% next and 75% current.
                int nextColor = tabColorizer.getIndicatorColor(position + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // The interpolator maps the offset to separate weights for the leading edge, the
                // trailing edge and the thickness, so the edges can move at different speeds. Each
                // edge is a weighted mix of its current and next position: with left 0,
                // nextTitleLeft 200 and a weight of 0.5, left becomes 100. In RTL the same weights
                // are applied to the swapped edges.
                float a = interpolator.getLeftEdge(positionOffset);
                float b = interpolator.getRightEdge(positionOffset);
                float c = interpolator.getThickness(positionOffset);
                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(position + 1);
                int nextTitleLeft = TabLayoutUtils.getStart(nextTitle, useWidth);
                int nextTitleRight = TabLayoutUtils.getEnd(nextTitle, useWidth);

                if (rtl) {
                    right = (int) (a * nextTitleLeft + (1f - a) * right);
                    left = (int) (b * nextTitleRight + (1f - b) * left);
                } else {
                    left = (int) (a * nextTitleLeft + (1f - a) * left);
                    right = (int) (b * nextTitleRight + (1f - b) * right);
                }
                // Scale the indicator thickness
                thickness *= c;
            }

            drawIndicator(canvas, left, right, height, thickness, color);

        }

        if (!drawBordersBelow) {
            // Borders are drawn over the indicator
            drawTopBorder(canvas, 0, width);
            drawBottomBorder(canvas, 0, getWidth(), height);
        }

        // Vertical separators between the titles
        drawDividers(canvas, height, childCount);
    }

    /**
     * Dividers are skipped entirely at zero thickness. Their height is dividerHeightRatio, clamped
     * to 0..1, times the strip height, and the line is centered: with height 48 and ratio 0.5, a
     * 24 px line runs from y 12 to 36.
     */
    private void drawDividers(Canvas canvas, int height, int count) {
        if (dividerThickness > 0) {

            int dividerHeight = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
            final TabColorizer tabColorizer = getColorizer();

            final int dividerTop = (height - dividerHeight) / 2;
            final int dividerBottom = dividerTop + dividerHeight;
            final boolean rtl = TabLayoutUtils.isLayoutRtl(this);

            // Only count - 1 dividers are drawn, one at the trailing edge of each tab except the
            // last. The x position is the child's start edge plus its total width, or minus it in
            // RTL, and each divider takes its color by tab index.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);

                int start = TabLayoutUtils.getStartEdge(child);
                int width = TabLayoutUtils.getTotalWidth(child);
                int x = rtl ? start - width : start + width;

                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(x, dividerTop, x, dividerBottom, dividerPaint);
            }
        }
    }

    /**
     * Returns early when the configured thickness is zero or negative or the width is zero, even
     * if the interpolated indHeight would be positive.
     */
    private void drawIndicator(Canvas canvas, int left, int right, int height,
                               float indHeight, int color) {
        if (indicatorThickness <= 0 || indicatorWidth == 0) {
            return;
        }

        // indTop is the indicator's center line. It sits half the configured thickness below the
        // top for gravity 1, at mid-height for 2, and half the thickness above the bottom for
        // anything else. The drawn band extends indHeight/2 on each side, so an interpolated
        // thinner indicator stays centered on that line.
        final float indTop;
        switch (indicatorGravity) {
            case 1: // top
                indTop = indicatorThickness / 2f;
                break;
            case 2: // center
                indTop = height / 2f;
                break;
            default: // bottom
                indTop = height - indicatorThickness / 2f;
                break;
        }

        float top = indTop - indHeight / 2f;
        float bottom = indTop + indHeight / 2f;

        indicatorPaint.setColor(color);
        if (indicatorWidth == -1) {
            indicatorRect.set(left, top, right, bottom);
        } else {
            // For a fixed width the span is trimmed equally on both sides. A 200 px span with
            // indicatorWidth 40 gives padding 80 and a 40 px rectangle centered in the tab. A
            // width larger than the span gives negative padding and widens the rectangle.
            float middle = (float) Math.abs(left - right) / 2f;
            float padding = (middle - (indicatorWidth / 2f));
            indicatorRect.set(left + padding, top, right - padding, bottom);
        }

        // A positive corner radius switches to a rounded rectangle. Reusing indicatorRect avoids
        // allocating during draw.
        if (indicatorCornerRadius > 0) {
            canvas.drawRoundRect(indicatorRect, indicatorCornerRadius,
                    indicatorCornerRadius, indicatorPaint);
        } else {
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
    }

    /**
     * Both borders share rectPaint and set its color just before each draw. The overline runs from
     * y 0 down to its thickness, and the underline fills the bottom thickness pixels.
     */
    private void drawTopBorder(Canvas canvas, int left, int right) {
        if (topBorderThickness > 0) {
            rectPaint.setColor(topBorderColor);
            canvas.drawRect(left, 0, right, topBorderThickness, rectPaint);
        }
    }

    private void drawBottomBorder(Canvas canvas, int left, int right, int height) {
        if (bottomBorderThickness > 0) {
            rectPaint.setColor(bottomBorderColor);
            canvas.drawRect(left, height - bottomBorderThickness, right, height, rectPaint);
        }
    }

    /**
     * A custom colorizer, when set, takes precedence over the built-in one.
     */
    TabColorizer getColorizer() {
        return customColorizer != null ? customColorizer : defaultColorizer;
    }

    /**
     * Mixes each channel with ratio applied to color1 and the remainder to color2, truncating
     * toward zero. Alpha is not carried over, so the result is fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Keeps the RGB channels of the color and replaces only its alpha.
     */
    private static int colorWithAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Exposes the distributeEvenly attribute read in the constructor; drawing does not use it.
     */
    boolean isExpand() {
        return expand;
    }
    
    /**
     * Called on each scroll step: stores the page index and the fraction toward the next page,
     * then invalidates so drawStrip redraws with them. selectedPosition follows position only when
     * the offset is exactly 0, that is, once scrolling has settled on a page.
     */
    void setScrollPosition(int position, float positionOffset){
        this.position = position;
        this.positionOffset = positionOffset;

        if(positionOffset == 0.0f && 
                selectedPosition != position){
            // user jump to new page, set to new pos
            selectedPosition = position;
        }

        invalidate();
    }

    /**
     * Looks colors up by index modulo array length, so colors repeat: with three colors, tab 4
     * gets the second. An empty array makes the modulo throw ArithmeticException. The constructor
     * sets both arrays before any lookup.
     */
    private static class SimpleTabColorizer implements TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
