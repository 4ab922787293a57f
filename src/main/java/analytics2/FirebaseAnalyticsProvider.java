/*
 * Forwards analytics events and user properties to the Firebase Analytics instance for the given
 * context, passing each event's Bundle through unchanged.
 */
package analytics2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsProvider extends BaseAnalyticsProvider {
  private final FirebaseAnalytics firebase;
  private final Context context;

  @Override
  public void sendEvent(String eventId) {
    firebase.logEvent(eventId, null);
  }

  @Override
  public void sendEvent(String miEvent, Bundle params) {
    // Events whose Bundle has "not_firebase" set to true are skipped, so a caller can send an
    // event only to the other providers.
    if (params.getBoolean("not_firebase")) {
      return;
    }
    firebase.logEvent(miEvent, params);
  }

  public FirebaseAnalyticsProvider(Context context) {
    super(context);
    firebase = FirebaseAnalytics.getInstance(context);
    this.context = context;
  }

  @Override
  public void sendUserProperty(String propertyName, String value) {
    firebase.setUserProperty(propertyName, value);
  }
}
