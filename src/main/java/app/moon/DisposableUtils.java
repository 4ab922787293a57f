package app.moon;

import io.reactivex.disposables.Disposable;

/**
 * Helpers for RxJava subscriptions.
 */
public final class DisposableUtils {

    private DisposableUtils() {
    }

    // Ends the subscription unless it is missing or already ended.
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
