/*
 * Reads fields of the stored school banner. Every getter parses the stored text again through
 * banner(), so nothing is cached and a newly stored banner is seen at once. A missing or
 * unparsable banner acts as an empty object, giving 0 and "".
 */
package app.moon;

import org.json.JSONObject;

import app.prefs.AppSettings;

/**
 * Reads the school banner that the server's banner answer stored (AppSettings.getJsonSchoolBanner),
 * for example {"id": 2, "title": {"ru": "..."}, "url": {"ru": "https://..."}}. A value is either
 * one string or an object with one string per language.
 */
public final class AppInfoJson {

    private AppInfoJson() {
    }

    private static JSONObject banner() {
        try {
            // Any exception, from nothing stored to text that is not a JSON object, ends in the
            // empty object below.
            return new JSONObject(AppSettings.getJsonSchoolBanner());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The banner's id, or 0 when no banner is stored.
     */
    public static int getSettingId() {
        return banner().optInt("id", 0);
    }

    /**
     * The value of key in the given language; "" when the banner has no such value.
     */
    public static String getSettingString(String key, String lang) {
        JSONObject banner = banner();
        // A per-language object wins: if "title" is {"ru": ...}, asking for "en" gives "", not a
        // plain value.
        JSONObject perLanguage = banner.optJSONObject(key);
        if (perLanguage != null) {
            return perLanguage.optString(lang, "");
        }
        return banner.optString(key, "");
    }
}
