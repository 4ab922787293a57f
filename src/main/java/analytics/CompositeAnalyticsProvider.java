/*
 * Sends analytics calls to every registered provider, in the order they were added. Events are
 * logged and forwarded only while AppSettings reports no purchase update in process; otherwise
 * they are logged as skipped and dropped. User properties are forwarded without that check.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import analytics2.BaseAnalyticsProvider;
import app.prefs.AppSettings;
import paladin.com.mantra.analytics.providers.IAnalyticsProvider;

public class CompositeAnalyticsProvider implements IAnalyticsProvider {
    private final List<BaseAnalyticsProvider> providers = new ArrayList<>();
    Context context;

    @Override
    public void sendEvent(String eventName) {
        if (!AppSettings.isUpdatePurchaseInProcess()) {
            Log.e("events_issue", eventName);
            for (BaseAnalyticsProvider p : providers) {
                p.sendEvent(eventName);
            }
        } else {
            Log.e("events_issue", "SKIPPED - " + eventName);
        }
    }

    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        if (!AppSettings.isUpdatePurchaseInProcess()) {
            Log.e("events_issue", eventName + ": " + bundle);
            for (BaseAnalyticsProvider p : providers) {
                p.sendEvent(eventName, bundle);
            }
        } else {
            Log.e("events_issue", "SKIPPED - " + eventName + ": " + bundle);
        }
    }

    public CompositeAnalyticsProvider(Context context) {
        this.context = context;
    }

    /**
     * Providers are kept in a plain list, so adding one twice makes it receive each call twice.
     */
    public void addProvider(BaseAnalyticsProvider provider) {
        providers.add(provider);
    }

    @Override
    public String getUuid() {
        // Each pass overwrites the previous value, so the last provider's id wins; with no
        // providers the initial value is returned unchanged.
        String uuid = "";
        for (BaseAnalyticsProvider p : providers) {
            uuid = p.getUuid();
        }
        return uuid;
    }

    @Override
    public void sendUserProperty(String property, String value) {
        for (BaseAnalyticsProvider p : providers) {
            p.sendUserProperty(property, value);
        }
    }
}
