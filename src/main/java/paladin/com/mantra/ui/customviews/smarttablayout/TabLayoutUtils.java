/*
 * Works out a tab view's start and end edges in its parent's coordinates, swapping left and right
 * for RTL layout; a null view yields 0 everywhere.
 */
package paladin.com.mantra.ui.customviews.smarttablayout;

import android.view.View;

/**
 * Edges of tab views in layout direction: start is the left edge in LTR and the right edge in
 * RTL. withoutPadding measures the content only, without the view's padding.
 */
final class TabLayoutUtils {

    private TabLayoutUtils() {
    }

    static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    static int getStart(View view, boolean withoutPadding) {
        if (view == null) {
            return 0;
        }
        if (isLayoutRtl(view)) {
            // With left 100, right 300 and padding 10 on each side, the LTR start is 100, or 110
            // without padding; the RTL start is 300, or 290 without padding.
            return withoutPadding ? view.getRight() - view.getPaddingRight() : view.getRight();
        }
        return withoutPadding ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
    }

    static int getEnd(View view, boolean withoutPadding) {
        if (view == null) {
            return 0;
        }
        if (isLayoutRtl(view)) {
            // Mirrors getStart: in RTL the end is the left edge, which is 100, or 110 without
            // padding, in the same example.
            return withoutPadding ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
        }
        return withoutPadding ? view.getRight() - view.getPaddingRight() : view.getRight();
    }

    /**
     * The start edge of the whole view, padding included.
     */
    static int getStartEdge(View view) {
        if (view == null) {
            return 0;
        }
        return getStart(view, false);
    }

    /**
     * The view's width.
     */
    static int getTotalWidth(View view) {
        if (view == null) {
            return 0;
        }
        // getWidth covers the padding as well as the content.
        return view.getWidth();
    }
}
