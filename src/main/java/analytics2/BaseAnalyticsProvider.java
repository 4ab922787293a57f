/*
 * Gives each analytics provider one persistent install identifier. The constructor reads it from
 * private shared preferences; when it is absent or empty, a random UUID is generated and saved, so
 * later instances and launches return the same value from getUuid.
 */
package analytics2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import paladin.com.mantra.analytics.providers.IAnalyticsProvider;

public abstract class BaseAnalyticsProvider implements IAnalyticsProvider {
  private String uuid;


  public BaseAnalyticsProvider(Context context) {
    uuid = getPrefs(context).getString("uuid_string", "");
    if (uuid == null || uuid.isEmpty()) {
      uuid = UUID.randomUUID().toString();
      getPrefs(context).edit().putString("uuid_string", uuid).apply();
    }
  }

  private SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("uuid_prefs", Context.MODE_PRIVATE);
  }

  @Override
  public String getUuid() {
    return uuid;
  }
}
