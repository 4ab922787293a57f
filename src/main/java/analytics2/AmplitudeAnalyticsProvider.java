/*
 * Forwards analytics events and user properties to the Amplitude client, which the constructor
 * initializes once with the context. Bundle-based events are turned into a JSON object of their
 * entries, and a caller can keep an event away from this provider with a flag.
 */
package analytics2;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AmplitudeAnalyticsProvider extends BaseAnalyticsProvider {
  private final AmplitudeClient amplitude;

  @Override
  public void sendEvent(String eventId) {
    amplitude.logEvent(eventId, null);
  }

  @Override
  public void sendEvent(String eventId, Bundle params) {
    // Events whose Bundle has "not_amplitude" set to true are dropped here; a missing key reads as
    // false, so events are sent by default.
    if (params.getBoolean("not_amplitude")) {
      return;
    }
    Map<String, Object> props = new HashMap<>();
    for (String key : params.keySet()) {
      // Null Bundle values become the string "null", so each key still appears among the JSON
      // properties.
      props.put(key, params.get(key) == null ? "null" : params.get(key));
    }
    amplitude.logEvent(eventId, new JSONObject(props));
  }

  public AmplitudeAnalyticsProvider(Context context){
    super(context);
    amplitude = Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY");
  }

  @Override
  public void sendUserProperty(String propertyName, String value) {
    Identify identify = new Identify();
    identify.set(propertyName, value);
    amplitude.identify(identify);
  }
}
