/*
 * Thin wrappers over android.util.Log that write debug and error lines under the caller's tag;
 * exceptions always go under the fixed app tag.
 */
package logging;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's log: messages and errors under a tag, and exceptions with their stack trace.
 */
public final class Logger {

    private static final String TAG = "Navamsa";

    private Logger() {
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    // The values are written one after another, as a list.
    public static void log(String tag, Object[] values) {
        Log.d(tag, Arrays.toString(values));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
