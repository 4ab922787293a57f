package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.TimeZone;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

/**
 * The app's preferences (SharedPreferences): each value is stored under one key, so that what one
 * caller sets another reads.
 */
public final class AppSettings {

    private AppSettings() {
    }

    // ---- core ----

    // The one preferences file every value below lives in.
    private static SharedPreferences prefs() {
        return NavamsaApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // Doubles are kept as their raw long bits, so they come back exactly as stored.
    private static double getDouble(String key, double def) {
        SharedPreferences p = prefs();
        return p.contains(key) ? Double.longBitsToDouble(p.getLong(key, 0L)) : def;
    }

    private static void putDouble(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    // Until a place is chosen, the current place and the birth place are Moscow.
    private static final double DEFAULT_LATITUDE = 55.7558;
    private static final double DEFAULT_LONGITUDE = 37.6173;
    private static final String DEFAULT_TIME_ZONE_ID = "Europe/Moscow";

    // -- server (shared with the radio and download code) --

    // Base URL of the app's server; it points at this machine, where the server replacement runs.
    public static String getServerBaseUrl() {
        return getString("server_base_url", "http://127.0.0.1:8089/");
    }

    public static void setServerBaseUrl(String url) {
        putString("server_base_url", url);
    }

    // The mp3 download host: the same server as the base URL.
    public static String getServerUrl() {
        return getServerBaseUrl();
    }

    // The radio server base URL in use; until one is chosen, the first of the app's base URLs.
    public static String getRadioActiveBaseUrl() {
        return getString("radio_active_base_url", getServerBaseUrl());
    }

    public static void setRadioActiveBaseUrl(String url) {
        putString("radio_active_base_url", url);
    }

    // -- current place and time zone --

    public static double getCurrentLatitude() {
        return getDouble("current_latitude", DEFAULT_LATITUDE);
    }

    public static void setCurrentLatitude(double latitude) {
        putDouble("current_latitude", latitude);
    }

    public static double getCurrentLongitude() {
        return getDouble("current_longitude", DEFAULT_LONGITUDE);
    }

    public static void setCurrentLongitude(double longitude) {
        putDouble("current_longitude", longitude);
    }

    public static String getCurrentCity() {
        return getString("current_city", NavamsaApplication.getInstance().getString(R.string.default_city));
    }

    public static void setCurrentCity(String city) {
        putString("current_city", city);
    }

    public static String getCurrentTimeZoneId() {
        return getString("current_time_zone_id", DEFAULT_TIME_ZONE_ID);
    }

    public static void setCurrentTimeZoneId(String id) {
        putString("current_time_zone_id", id);
    }

    // Stored as an offset text such as "+3:00", like the birth time zone's name.
    public static String getCurrentTimeZoneName() {
        return getString("current_time_zone_name", "+3:00");
    }

    public static void setCurrentTimeZoneName(String name) {
        putString("current_time_zone_name", name);
    }

    // The current place's time zone (daylight saving included) at the given moment, in hours.
    public static double getOffsetHours(long millis) {
        return getOffsetMillis(millis) / 3600000.0;
    }

    // The current place's time zone (daylight saving included) at the given moment, in ms.
    public static int getOffsetMillis(long millis) {
        return TimeZone.getTimeZone(getCurrentTimeZoneId()).getOffset(millis);
    }

    // -- birth data --

    public static int getBirthYear() {
        return getInt("birth_year", 1990);
    }

    // Month is 0-based, as in Calendar.
    public static int getBirthMonth() {
        return getInt("birth_month", Calendar.JANUARY);
    }

    public static int getBirthDay() {
        return getInt("birth_day", 1);
    }

    public static void setBirthDate(int year, int month, int day) {
        prefs().edit().putInt("birth_year", year).putInt("birth_month", month).putInt("birth_day", day).apply();
    }

    public static int getBirthHour() {
        return getInt("birth_hour", 12);
    }

    public static int getBirthMinute() {
        return getInt("birth_minute", 0);
    }

    public static void setBirthTime(int hour, int minute) {
        prefs().edit().putInt("birth_hour", hour).putInt("birth_minute", minute).apply();
    }

    // The birth date and time as wall-clock fields of the device's calendar (seconds cleared).
    public static Calendar buildBirthCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getBirthYear(), getBirthMonth(), getBirthDay(), getBirthHour(), getBirthMinute(), 0);
        return calendar;
    }

    public static Calendar getBirthCalendar() {
        return buildBirthCalendar();
    }

    public static String getBirthCity() {
        return getString("birth_city", NavamsaApplication.getInstance().getString(R.string.default_city));
    }

    public static void setBirthCity(String city) {
        putString("birth_city", city);
    }

    public static double getBirthLatitude() {
        return getDouble("birth_latitude", DEFAULT_LATITUDE);
    }

    public static void setBirthLatitude(double latitude) {
        putDouble("birth_latitude", latitude);
    }

    public static double getBirthLongitude() {
        return getDouble("birth_longitude", DEFAULT_LONGITUDE);
    }

    public static void setBirthLongitude(double longitude) {
        putDouble("birth_longitude", longitude);
    }

    public static TimeZone getBirthTimeZone() {
        return TimeZone.getTimeZone(getString("birth_time_zone_id", DEFAULT_TIME_ZONE_ID));
    }

    public static void setBirthTimeZoneId(String id) {
        putString("birth_time_zone_id", id);
    }

    // Stored as an offset text such as "+3:00".
    public static String getBirthTimeZoneName() {
        return getString("birth_time_zone_name", "+3:00");
    }

    public static void setBirthTimeZoneName(String name) {
        putString("birth_time_zone_name", name);
    }

    // The birth place's time zone (daylight saving included) at the given moment, in hours.
    public static double getOffsetHoursBirth(long millis) {
        return getBirthTimeZone().getOffset(millis) / 3600000.0;
    }

    // The Moon's sign (1-12) at the birth moment, as getPlanetEntry gives it.
    public static void setNatalMoon(int sign) {
        putInt("natal_moon", sign);
    }

    // Stores the natal moon of the stored birth data: the birth wall time read in the birth zone
    // and moved to the device's time.
    public static void initCalculator(Context context) {
        long local = buildBirthCalendar().getTimeInMillis();
        long millis = local
                - (getBirthTimeZone().getOffset(local) - TimeZone.getDefault().getOffset(local));
        setNatalMoon(NavamsaApplication.getPlanetEntry(context, 2, millis).value);
    }

    // Marks that the user has opened the birth data screen.
    public static void markBirthDataCalled() {
        putBoolean("birth_data_called", true);
    }

    // -- app state --

    public static boolean isAppStarting() {
        return getBoolean("app_starting", false);
    }

    public static void setAppStarting(boolean starting) {
        putBoolean("app_starting", starting);
    }

    // Set when the language changes, so that the app is restarted in it.
    public static void setRestartAppFlag(boolean restart) {
        putBoolean("restart_app_flag", restart);
    }

    public static boolean isRestartAppFlag() {
        return getBoolean("restart_app_flag", false);
    }

    // -- purchases (read by every area; the billing code writes them) --

    // The SKU of the active subscription; empty while nothing is paid.
    public static String getGoldYearSkuId() {
        return getString("purchase_sku", "");
    }

    public static void setGoldYearSkuId(String sku) {
        putString("purchase_sku", sku);
    }

    // Expiry time (ms) of the active subscription.
    public static long getPurchaseSkuExpiry() {
        return getLong("purchase_sku_expiry", 0L);
    }

    public static void setPurchaseSkuExpiry(long millis) {
        putLong("purchase_sku_expiry", millis);
    }

    public static String getPurchaseToken() {
        return getString("purchase_token", "");
    }

    public static void setPurchaseToken(String token) {
        putString("purchase_token", token);
    }

    // True while a purchase update is being applied; the billing code clears it.
    public static boolean isUpdatePurchaseInProcess() {
        return getBoolean("update_purchase_in_process", false);
    }

    public static void setInitPurchaseDetected(boolean detected) {
        putBoolean("update_purchase_in_process", detected);
    }

    public static boolean isStateFlag() {
        return isUpdatePurchaseInProcess();
    }

    public static void setStateFlag(boolean flag) {
        setInitPurchaseDetected(flag);
    }

    public static String getAdaptyAccountId() {
        return getString("adapty_account_id", "");
    }

    public static void setAdaptyAccountId(String id) {
        putString("adapty_account_id", id);
    }

    // Set after a purchase; the calendar reloads its month once and clears it.
    public static boolean isPurchaseFlag() {
        return getBoolean("purchase_flag", false);
    }

    public static void setPurchaseFlag(boolean flag) {
        putBoolean("purchase_flag", flag);
    }

    // Whether the store offers a trial for the year plan; the billing code sets it.
    public static boolean isGoldYearTrialAvailable() {
        return getBoolean("gold_year_trial_available", false);
    }

    public static void setGoldYearTrialAvailable(boolean available) {
        putBoolean("gold_year_trial_available", available);
    }

    // Switches on the calculation purchase (a panchanga promo code or a bought calculation).
    public static void enableBuyCalculation() {
        putBoolean("buy_calculation", true);
    }

    public static boolean isBuyCalculationEnabled() {
        return getBoolean("buy_calculation", false);
    }

    // Store prices, as the billing code last read them; until then the list prices.
    public static String getGoldPrice(Context context) {
        return getString("price_gold", context.getString(R.string.price_gold));
    }

    public static String getGoldPriceOld(Context context) {
        return getString("price_gold_old", context.getString(R.string.price_gold_old));
    }

    public static String getGoldYearPrice(Context context) {
        return getString("price_gold_year", context.getString(R.string.price_gold_year));
    }

    public static String getGoldYearPriceOld(Context context) {
        return getString("price_gold_year_old", context.getString(R.string.price_gold_year_old));
    }

    public static String getSilverPrice(Context context) {
        return getString("price_silver", context.getString(R.string.price_silver));
    }

    public static String getPanchangPrice(Context context) {
        return getString("price_panchang", context.getString(R.string.price_panchang));
    }

    public static void setPrice(String sku, String price) {
        putString(sku, price);
    }

    // -- account and promo codes --

    public static int getAccountId() {
        return getInt("account_id", 0);
    }

    public static void setAccountId(int id) {
        putInt("account_id", id);
    }

    public static int getAccountActivationRequired() {
        return getInt("account_activation_required", 0);
    }

    public static void setAccountActivationRequired(int required) {
        putInt("account_activation_required", required);
    }

    public static String getPromoEmail() {
        return getString("promo_email", "");
    }

    public static void setPromoEmail(String email) {
        putString("promo_email", email);
    }

    // The server's last answer about promo subscriptions (JSON).
    public static String getPromoSubsServerAnswer() {
        return getString("promo_subs_server_answer", "{}");
    }

    public static void setPromoSubsServerAnswer(String answer) {
        putString("promo_subs_server_answer", answer);
    }

    public static int getUpdatedPromocodeId() {
        return getInt("updated_promocode_id", 0);
    }

    public static void setUpdatedPromocodeId(int id) {
        putInt("updated_promocode_id", id);
    }

    public static String getSessionValue() {
        return getString("session_value", "");
    }

    public static void setSessionValue(String value) {
        putString("session_value", value);
    }

    // -- radio --

    public static String getRadioUserId() {
        return getString("radio_user_id", "");
    }

    public static void setRadioUserId(String id) {
        putString("radio_user_id", id);
    }

    public static String getRadioSeed() {
        return getString("radio_seed", "");
    }

    public static void setRadioSeed(String seed) {
        putString("radio_seed", seed);
    }

    public static String getRadioInitialSeed() {
        return getString("radio_initial_seed", "");
    }

    public static void setRadioInitialSeed(String seed) {
        putString("radio_initial_seed", seed);
    }

    public static String getRadioAdjunct() {
        return getString("radio_adjunct", "");
    }

    public static void setRadioAdjunct(String adjunct) {
        putString("radio_adjunct", adjunct);
    }

    public static String getRadioBansuriSeed() {
        return getString("radio_bansuri_seed", "");
    }

    public static void setRadioBansuriSeed(String seed) {
        putString("radio_bansuri_seed", seed);
    }

    public static String getRadioBansuriInitialSeed() {
        return getString("radio_bansuri_initial_seed", "");
    }

    public static void setRadioBansuriInitialSeed(String seed) {
        putString("radio_bansuri_initial_seed", seed);
    }

    public static String getRadioBansuriAdjunct() {
        return getString("radio_bansuri_adjunct", "");
    }

    public static void setRadioBansuriAdjunct(String adjunct) {
        putString("radio_bansuri_adjunct", adjunct);
    }

    // Listener counts, kept as the decimal text the server sends.
    public static String getRadioOnlineCount() {
        return getString("radio_online_count", "0");
    }

    public static void setRadioOnlineCount(String count) {
        putString("radio_online_count", count);
    }

    public static String getRadioBansuriOnlineCount() {
        return getString("radio_bansuri_online_count", "0");
    }

    public static void setRadioBansuriOnlineCount(String count) {
        putString("radio_bansuri_online_count", count);
    }

    // The server's last "listeners online" answer (JSON).
    public static String getRadioServerInfo() {
        return getString("radio_server_info", "{}");
    }

    public static void setRadioServerInfo(String info) {
        putString("radio_server_info", info);
    }

    // Seconds between polls of the listeners online, as decimal text.
    public static String getRadioUpdatePeriod() {
        return getString("radio_update_period", "60");
    }

    public static void setRadioUpdatePeriod(String period) {
        putString("radio_update_period", period);
    }

    public static long getRadioStatLastCheck() {
        return getLong("radio_stat_last_check", 0L);
    }

    public static void setRadioStatLastCheck(long millis) {
        putLong("radio_stat_last_check", millis);
    }

    // Seconds of radio listened.
    public static double getRadioStatMantraListened() {
        return getDouble("radio_stat_mantra_listened", 0.0);
    }

    public static void setRadioMantraListened(double seconds) {
        putDouble("radio_stat_mantra_listened", seconds);
    }

    public static int getRadioStatSlidesCount() {
        return getInt("radio_stat_slides_count", 0);
    }

    public static void setRadioSlidesCount(int count) {
        putInt("radio_stat_slides_count", count);
    }

    public static boolean isJsonSchoolDebug() {
        return getBoolean("json_school_debug", false);
    }

    public static void setJsonSchoolBanner(String banner) {
        putString("json_school_banner", banner);
    }

    public static String getJsonSchoolBanner() {
        return getString("json_school_banner", "");
    }

    // -- calendar --

    // Event code of the date the day screen shows (-1: none); the share screen shows the same.
    public static int getPanchaDateEvent() {
        return getInt("pancha_date_event", -1);
    }

    public static void setPanchaDateEvent(int event) {
        putInt("pancha_date_event", event);
    }

    public static int getScreenDateEvent() {
        return getPanchaDateEvent();
    }

    // Tithi number of the date last computed.
    public static int getLunarTithiNum() {
        return getInt("pancha_tithi_num", 0);
    }

    public static void setPanchaTithiNum(int number) {
        putInt("pancha_tithi_num", number);
    }

    // Time ("H:mm") at which the tithi changes on the date last computed; empty for none.
    public static String getTithiChangeTime() {
        return getString("tithi_change_time", "");
    }

    public static void setTithiChangeTime(String time) {
        putString("tithi_change_time", time);
    }

    // Number of the tithi before the change on the date last computed.
    public static int getTithiChangeFirstNumber() {
        return getInt("tithi_change_first_number", 0);
    }

    public static void setTithiChangeFirstNumber(int number) {
        putInt("tithi_change_first_number", number);
    }

    public static void setEkadashiDayOfMonth(int day) {
        putInt("ekadashi_day_of_month", day);
    }

    public static int getEkadashiDayOfMonth() {
        return getInt("ekadashi_day_of_month", 0);
    }

    // Page the calendar returns to: 1 the month, 0 the lunar day (where the calendar starts),
    // anything else stays.
    public static int getCalendarStateToBack() {
        return getInt("calendar_state_to_back", 0);
    }

    public static void setCalendarStateToBack(int state) {
        putInt("calendar_state_to_back", state);
    }

    public static boolean isCalendarMonthChanging() {
        return getBoolean("calendar_month_changing", false);
    }

    public static void setCalendarMonthChanging(boolean changing) {
        putBoolean("calendar_month_changing", changing);
    }

    // Planner category shown in the month (0: none) and its sub-value.
    public static int getCallbackValue() {
        return getInt("callback_value", 0);
    }

    public static void setCallbackValue(int value) {
        putInt("callback_value", value);
    }

    public static int getCallbackValueSafe() {
        return getInt("callback_value_safe", 0);
    }

    public static void setCallbackValueSafe(int value) {
        putInt("callback_value_safe", value);
    }

    // Date (ms) the lunar calendar opens on; 0 or less for today. A reminder tap sets it.
    public static long getStartTimeMillis() {
        return getLong("start_time_millis", 0L);
    }

    public static void setStartTimeMillis(long millis) {
        putLong("start_time_millis", millis);
    }

    public static void setDateInfoMillis(long millis) {
        putLong("date_info_millis", millis);
    }

    public static long getDateInfoMillis() {
        return getLong("date_info_millis", 0L);
    }

    public static void setDateInfoType(int type) {
        putInt("date_info_type", type);
    }

    public static int getDateInfoType() {
        return getInt("date_info_type", 0);
    }

    // The day chosen in the calculator.
    public static void setSelectedDate(Calendar calendar) {
        putLong("selected_date", calendar.getTimeInMillis());
    }

    public static long getSelectedDateMillis() {
        return getLong("selected_date", 0L);
    }

    // 1: nine slots a phase in the muhurta table; otherwise six.
    public static int getCounter() {
        return getInt("counter", 0);
    }

    public static void setCounter(int counter) {
        putInt("counter", counter);
    }

    public static int getPatternVariant() {
        return getInt("pattern_variant", 0);
    }

    public static void setPatternVariant(int variant) {
        putInt("pattern_variant", variant);
    }

    // Quote of the day: day shown (ms), step in the sequence, offset and the sequence's start.
    public static long getQuoteMillis() {
        return getLong("quote_millis", 0L);
    }

    public static void setQuoteMillis(long millis) {
        putLong("quote_millis", millis);
    }

    public static int getQuoteSeed() {
        return getInt("quote_seed", 0);
    }

    public static void setQuoteSeed(int seed) {
        putInt("quote_seed", seed);
    }

    public static int getQuoteAdjunct() {
        return getInt("quote_adjunct", 0);
    }

    public static void setQuoteAdjunct(int adjunct) {
        putInt("quote_adjunct", adjunct);
    }

    public static int getQuoteInitialSeed() {
        return getInt("quote_initial_seed", 0);
    }

    public static void setQuoteInitialSeed(int seed) {
        putInt("quote_initial_seed", seed);
    }

    public static boolean isNavamshaSchoolBannerClosed() {
        return getBoolean("school_banner_closed", false);
    }

    public static void setNavamshaSchoolBannerClosed(boolean closed) {
        putBoolean("school_banner_closed", closed);
    }

    public static int getCurrentSchoolBannerId() {
        return getInt("current_school_banner_id", 0);
    }

    public static void setCurrentSchoolBannerId(int id) {
        putInt("current_school_banner_id", id);
    }

    public static boolean isPersonalPeriodsBannerClosed() {
        return getBoolean("personal_periods_banner_closed", false);
    }

    public static void setPersonalPeriodsBannerClosed(boolean closed) {
        putBoolean("personal_periods_banner_closed", closed);
    }

    // -- mantras --

    // Planet/god page last selected in the mantras.
    public static int getPendingIndex() {
        return getInt("pending_index", 0);
    }

    public static void setPendingIndex(int index) {
        putInt("pending_index", index);
    }

    // First visible row of the playlist list.
    public static int getPendingCount() {
        return getInt("pending_count", 0);
    }

    public static void setPendingCount(int count) {
        putInt("pending_count", count);
    }

    // -- reminders --

    public static boolean isNotifyEkadashi() {
        return getBoolean("notify_ekadashi", true);
    }

    public static void setNotifyEkadashi(boolean notify) {
        putBoolean("notify_ekadashi", notify);
    }

    public static boolean isNotifyPolnolunie() {
        return getBoolean("notify_full_moon", true);
    }

    public static void setNotifyPolnolunie(boolean notify) {
        putBoolean("notify_full_moon", notify);
    }

    public static boolean isNotifyNovolunie() {
        return getBoolean("notify_new_moon", true);
    }

    public static void setNotifyNovolunie(boolean notify) {
        putBoolean("notify_new_moon", notify);
    }

    public static boolean isNotifyZatmenie() {
        return getBoolean("notify_eclipse", true);
    }

    public static void setNotifyZatmenie(boolean notify) {
        putBoolean("notify_eclipse", notify);
    }

    public static boolean isNotifyBeforeOneDay() {
        return getBoolean("notify_before_one_day", true);
    }

    public static void setNotifyBeforeOneDay(boolean notify) {
        putBoolean("notify_before_one_day", notify);
    }

    public static boolean isNotifySameDay() {
        return getBoolean("notify_same_day", true);
    }

    public static void setNotifySameDay(boolean notify) {
        putBoolean("notify_same_day", notify);
    }

    // Reminder times as "HH:mm".
    public static String getNotifyBeforeOneDayTime() {
        return getString("notify_before_one_day_time", "20:00");
    }

    public static void setNotifyBeforeOneDayTime(String time) {
        putString("notify_before_one_day_time", time);
    }

    public static String getNotifySameDayTime() {
        return getString("notify_same_day_time", "08:00");
    }

    public static void setNotifySameDayTime(String time) {
        putString("notify_same_day_time", time);
    }

    // -- affirmations --

    public static long getLastAffirmCheck() {
        return getLong("last_affirm_check", 0L);
    }

    public static void setLastAffirmCheckNow() {
        putLong("last_affirm_check", System.currentTimeMillis());
    }

    // Indexes already shown, as a JSON array.
    public static String getUsedAffirmBgrIndexes() {
        return getString("used_affirm_bgr_indexes", "[]");
    }

    public static void setUsedAffirmBgrIndexes(String json) {
        putString("used_affirm_bgr_indexes", json);
    }

    public static String getUsedAffirmTextIndexes() {
        return getString("used_affirm_text_indexes", "[]");
    }

    public static void setUsedAffirmTextIndexes(String json) {
        putString("used_affirm_text_indexes", json);
    }

    // Whether today's affirmation has played its animation: the flag holds for the day it was set.
    public static boolean isAffirmationTodayAnimated() {
        return getInt("affirmation_animated_day", 0) == dayNumber(Calendar.getInstance());
    }

    public static void setAffirmationTodayAnimated(boolean animated) {
        putInt("affirmation_animated_day", animated ? dayNumber(Calendar.getInstance()) : 0);
    }

    private static int dayNumber(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    // ---- calendar computations ----

    // ---- calendar screens ----

    // ---- month grid, planner, calculator, horoscope ----

    // The planner's simple mode: day scores without notes or day labels (off until set).
    public static boolean isPlannerSimpleMode() {
        return getBoolean("planner_simple_mode", false);
    }

    public static void setPlannerSimpleMode(boolean simple) {
        putBoolean("planner_simple_mode", simple);
    }

    // ---- mantras ----

    // The user's own playlists, as the JSON array the playlist store writes ("[]" when none).
    public static String getUserPlaylists() {
        return getString("user_playlists", "[]");
    }

    public static void setUserPlaylists(String json) {
        putString("user_playlists", json);
    }

    // ---- playback, radio, server, account ----

    // The mantraData of the radio mantra playing now (JSON), and its channel ("0" Norridor, "1"
    // Bansuri); "" when no radio mantra plays.
    public static String getRadioMantraData() {
        return getString("radio_mantra_data", "");
    }

    public static void setRadioMantraData(String json) {
        putString("radio_mantra_data", json);
    }

    public static String getRadioMantraChannel() {
        return getString("radio_mantra_channel", "");
    }

    public static void setRadioMantraChannel(String channel) {
        putString("radio_mantra_channel", channel);
    }

    // The server's last login answer (JSON).
    public static String getRadioLoginAnswer() {
        return getString("radio_login_answer", "");
    }

    public static void setRadioLoginAnswer(String answer) {
        putString("radio_login_answer", answer);
    }

    // ---- settings, location, reminders, affirmations ----

    // When the reminder alarm of an event (its id in the receiver) and timing (0 the day before,
    // 1 the same day) is set to fire, in ms; 0 when none is set.
    public static long getReminderAlarmTime(int eventId, int timing) {
        return getLong("reminder_alarm_" + eventId + "_" + timing, 0L);
    }

    public static void setReminderAlarmTime(int eventId, int timing, long millis) {
        putLong("reminder_alarm_" + eventId + "_" + timing, millis);
    }

    // Every stored value as one JSON line, {"key":value}, sorted by key (the developer screen).
    public static List<String> getAllAsJsonLines() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs().getAll()).entrySet()) {
            try {
                lines.add(new JSONObject().put(entry.getKey(), entry.getValue()).toString());
            } catch (JSONException e) {
                lines.add(entry.getKey());
            }
        }
        return lines;
    }

    // ---- main screen, purchases, analytics ----
}
