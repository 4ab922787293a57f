package app.moon;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Helpers for the system status bar.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    // Paints the status bar behind the activity in the given colour.
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
