/*
 * Holds one process-wide instance that lazily builds and then reuses an analytics router and a
 * remote config, plus static helpers that tell which process the code runs in. init must run
 * before getInstance, which returns null until then. init keeps the first instance it creates and
 * stores the application context, not the context passed in.
 */
package analytics;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import paladin.com.mantra.analytics.AppRemoteConfig;

public class AnalyticsManager {
    private static AnalyticsManager instance;
    private final Context context;
    private CompositeAnalyticsProvider router;
    private AppRemoteConfig remoteConfig;

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    /**
     * Finds the entry whose pid matches this process. It falls back to the package name when the
     * service or the process list is missing or when no entry matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return context.getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return context.getPackageName();
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return context.getPackageName();
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context.getApplicationContext());
        }
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * Built on the first call and returned unchanged on every later call.
     */
    public CompositeAnalyticsProvider getRouter() {
        if (router == null) {
            router = new CompositeAnalyticsProvider(context);
        }
        return router;
    }

    public AppRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = new AppRemoteConfig();
        }
        return remoteConfig;
    }
}
