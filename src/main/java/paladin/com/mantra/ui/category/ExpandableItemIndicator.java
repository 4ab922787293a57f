/*
 * Abstract FrameLayout base for an expand/collapse indicator. Impl declares an init hook that
 * receives the indicator, and a setter for the expanded state with optional animation.
 */
package paladin.com.mantra.ui.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ExpandableItemIndicator extends FrameLayout {
    protected ExpandableItemIndicator() {
        super(null);
    }

    public interface Impl {
        void onInit(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator ref);
        void setExpandedState(boolean isExpanded, boolean animate);
    }
}
