/*
 * Reads two ids from the remote config with fallback defaults; the sync id counts as unset while
 * it still equals its default "0".
 */
package analytics;

public abstract class AnalyticsIds {

    public static String getLogEventsId() {
        return AnalyticsManager.getInstance().getRemoteConfig().getValueOrDefault("log_events_id", "-");
    }

    public static String getAdaptyId() {
        return AnalyticsManager.getInstance().getRemoteConfig().getValueOrDefault("sync_adapty_id", "0");
    }

    public static boolean isAdaptyIdUnset() {
        return getAdaptyId().equals("0");
    }

}
