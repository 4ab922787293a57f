/*
 * Every lookup returns the caller's own default; getValueOrDefault("x", "5") returns "5" whatever
 * the key.
 */
package paladin.com.mantra.analytics;

/**
 * Remote configuration values. No remote configuration service is available to the app, so every
 * key answers its default.
 */
public class AppRemoteConfig {

    public String getValueOrDefault(String key, String defaultValue) {
        return defaultValue;
    }
}
