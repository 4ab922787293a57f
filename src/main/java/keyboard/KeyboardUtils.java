/*
 * Measures how much of the window's height lies below the visible display frame and counts the
 * keyboard as shown past a threshold. observeKeyboard re-checks this on every layout pass and
 * reports only changes.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells whether the on-screen keyboard is shown, from how much of the window it covers.
 */
public final class KeyboardUtils {

    // The keyboard counts as shown when it covers more than this share of the screen.
    private static final float KEYBOARD_SHARE = 0.15f;

    private KeyboardUtils() {
    }

    // Called with true when the keyboard appears and false when it goes.
    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShown);
    }

    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // With height 2000 and visible bottom 1200, 800 pixels are covered, which is above 2000 ×
        // 0.15 = 300, so the keyboard counts as shown; a 100-pixel bar alone stays below the
        // threshold. A height of 0, before layout, reads as hidden.
        return height > 0 && height - visible.bottom > height * KEYBOARD_SHARE;
    }

    // Reports every change of the keyboard's visibility while the activity's views are laid out.
    public static void observeKeyboard(final Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The state at registration is the starting point, so the first layout pass reports
            // nothing unless the keyboard has changed since.
            private boolean shown = isKeyboardVisible(activity);

            @Override
            public void onGlobalLayout() {
                boolean now = isKeyboardVisible(activity);
                if (now != shown) {
                    shown = now;
                    listener.onKeyboardChanged(now);
                }
            }
        });
    }
}
