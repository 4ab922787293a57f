package app.moon;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import paladin.com.mantra.R;

/**
 * The two ways a user gives feedback: a support e-mail and a rating in the app store.
 */
public final class FeedbackHelper {

    private FeedbackHelper() {
    }

    /**
     * Opens an e-mail app addressed to support, with the app name as subject. Nothing happens
     * when no e-mail app is installed.
     */
    public static void sendSupportEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Asks whether the user wants to rate the app; yes opens the app's page in the store.
     */
    public static void showRatingDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_yes, (dialog, which) -> openStorePage(context))
                .setNegativeButton(R.string.rate_app_later, (dialog, which) -> dialog.cancel())
                .show();
    }

    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
