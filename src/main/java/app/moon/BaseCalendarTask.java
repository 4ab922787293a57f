package app.moon;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * A calendar calculation in the background with a time limit. Subclasses do their work in
 * doInBackgroundTask; onStartTask runs on the UI thread before it starts, and onCancelledTask runs
 * there when the work is still running after the timeout (while the activity is still there).
 */
public abstract class BaseCalendarTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Activity> activityRef;
    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseCalendarTask(Activity activity, long timeout, TimeUnit timeUnit) {
        this.activityRef = new WeakReference<>(activity);
        this.timeoutMillis = timeUnit.toMillis(timeout);
    }

    protected abstract void onStartTask();

    protected abstract void onCancelledTask();

    protected abstract Result doInBackgroundTask(Params... params);

    @Override
    protected void onPreExecute() {
        onStartTask();
        handler.postDelayed(() -> {
            if (getStatus() == Status.RUNNING && !isCancelled() && activityRef.get() != null) {
                onCancelledTask();
            }
        }, timeoutMillis);
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        return doInBackgroundTask(params);
    }
}
