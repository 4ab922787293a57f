/*
 * A FrameLayout that is made clickable when inflated from XML, so it acts as one button.
 */
package paladin.com.mantra.ui.customviews.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A floating button made of any layout: its children draw it, the whole layout takes the clicks.
 */
public class FloatingActionLayout extends FrameLayout {

    public FloatingActionLayout(Context context) {
        super(context);
    }

    public FloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets a press anywhere on the layout trigger its own click listener and pressed state.
        setClickable(true);
    }
}
