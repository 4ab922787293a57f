package analytics2;

import a8.b_2;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AmplitudeAnalyticsProvider extends BaseAnalyticsProvider {
  private final a8.a_2 amplitude;

  @Override
  public void sendEvent(String eventId) {
    amplitude.y(eventId, null);
  }

  @Override
  public void sendEvent(String eventId, Bundle params) {
    // A bundle flagged not_amplitude is skipped only by this provider; other providers receiving
    // the same bundle still log it.
    if (params.getBoolean("not_amplitude")) {
      return;
    }
    Map<String, Object> props = new HashMap<>();
    for (String key : params.keySet()) {
      // Null bundle values become the string "null", so every key still reaches the event
      // properties.
      props.put(key, params.get(key) == null ? "null" : params.get(key));
    }
    amplitude.y(eventId, props);
  }

  public AmplitudeAnalyticsProvider(Context context){
    super(context);
    amplitude = b_2.a("YOUR_AMPLITUDE_API_KEY", context, amplitudeConfig->{
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void sendUserProperty(String propertyName, String value) {
    i8.c_2 identify = new b8.a_2();
    identify.b(propertyName, value);
    amplitude.p(identify);
  }
}
