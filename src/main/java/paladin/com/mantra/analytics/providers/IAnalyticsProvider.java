/*
 * Every destination must take events both bare and with a Bundle of parameters, plus string user
 * properties and a user id.
 */
package paladin.com.mantra.analytics.providers;

import android.os.Bundle;

/**
 * One analytics destination: events with or without parameters, user properties, and the id the
 * provider knows the user by.
 */
public interface IAnalyticsProvider {
    void sendEvent(String eventName);

    void sendEvent(String eventName, Bundle bundle);

    String getUuid();

    void sendUserProperty(String property, String value);
}
