/*
 * Talks to the radio backend over Retrofit and keeps what it learns in AppSettings and the local
 * database. loginWithServer tries the configured server list in turn and records which one
 * answered; within this class that is the only place the active base URL is set, and the other
 * request methods build their service against it. Account actions, the promo code, the banner and
 * the mantra fetch each send one request and pass the raw or parsed answer to
 * MainActivityInterface callbacks, toasts and analytics events. startRadio starts two background
 * loops: one polls the online-count info that calculateRadioOnline turns into displayed counts,
 * and one uploads queued statistics rows.
 */
package app.norridor.radio;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.AppLocale;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.audio.NorridorAPI;
import paladin.com.mantra.data.room.RadioStatDao;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.MantraCategory;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.StreamSource;

import analytics.AnalyticsManager;

import app.moon.AppUtils;
import app.moon.PromoDialogs;
import app.moon.XorCodec;

import network.HttpClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.prefs.AppSettings;

import ui.Mantra;
import ui.RadioStatus;

import radiostat.RadioStatEntity;

import util.GroupEntry;

/**
 * Holds only static methods and no fields, so no state lives here; shared state is kept in
 * AppSettings and the Room database, and each method creates its Retrofit service anew from the
 * current settings.
 */
public abstract class NorridorRequests {

    /**
     * Derives the displayed online count for each radio entry of the stored server info and writes
     * entries 0 and 1 to the two count settings; later entries are computed and logged only. It
     * makes no network call and reads whatever startRadioOnlinePolling last stored. A malformed or
     * missing field throws JSONException, which ends the loop, so a bad entry also skips the
     * entries after it.
     */
    static void calculateRadioOnline() {
        // Used only for the log line; the count itself does not depend on this format.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();

        String radioServerInfo = AppSettings.getRadioServerInfo();
        try {
            JSONObject jsonObject = new JSONObject(radioServerInfo);
            String radios = jsonObject.getString("radio");
            JSONArray jsonArray = new JSONArray(radios);
            // Treated as seconds since the epoch, matching currentTime below, so a skewed device
            // clock shifts every oscillator phase.
            long timestamp = jsonObject.getLong("timestamp");
            for (int r = 0; r < jsonArray.length(); ++r) {
                JSONObject radioObj = jsonArray.getJSONObject(r);
                int online = radioObj.getInt("online");
                int shift = radioObj.getInt("shift");
                // Device time in fractional seconds, taken from the same Calendar for every radio,
                // so all entries are evaluated at one instant.
                double currentTime = c.getTimeInMillis() / 1000.0;
                // Seconds elapsed since the server timestamp; the oscillator phases advance from
                // this value.
                double timeleft = currentTime - timestamp;
                JSONArray oscilators = radioObj.getJSONArray("oscilators");
                // Base count before the oscillators are added.
                double result = online + shift;
                NumberFormat df = new DecimalFormat("0.00000");

                Log.e("radioOnline:", "radio: " + r + ", date: " + dateFormat.format(c.getTime())
                        + ", currentTime: " + df.format(currentTime) + ", timeleft: " + df.format(timeleft)
                        + ", result: " + result);

                // The displayed count is the base value plus a sum of sine oscillators
                for (int i = 0; i < oscilators.length(); ++i) {
                    JSONObject oscillator = oscilators.getJSONObject(i);
                    int amplitude = oscillator.getInt("amplitude");
                    double period = oscillator.getInt("period");
                    double initPhase = oscillator.getDouble("initPhase");
                    // Position within the current cycle, in [0, 1) while timeleft is non-negative;
                    // Java's % keeps the dividend's sign, so a negative timeleft gives a value in
                    // (-1, 0]. Example: timeleft 150 and period 100 give 0.5, so with initPhase 0
                    // the term is amplitude*sin(pi), about 0; timeleft 25 gives 0.25 and adds the
                    // full amplitude. A period of 0 makes the fraction NaN, and result then stays
                    // NaN.
                    double fraction = timeleft / period % 1.0;
                    // Each oscillator adds a value between -amplitude and +amplitude, so with
                    // online 100, shift 20 and one oscillator of amplitude 10 the count ranges
                    // from 110 to 130.
                    result += amplitude * Math.sin(2.0 * Math.PI * fraction + initPhase);
                    Log.e("radioOnline:", i + ": , period: " + period + ", amplitude: " + amplitude + ", initPhase: "
                            + initPhase + ", fraction: " + fraction + ", result: " + result);
                }
                // The cast truncates toward zero, so 120.9 is stored as "120" and -3.7 as "-3"; a
                // NaN result becomes "0".
                if (r == 0) {
                    AppSettings.setRadioOnlineCount("" + (int) result);
                }
                if (r == 1) {
                    AppSettings.setRadioBansuriOnlineCount("" + (int) result);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed; counts already stored keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * Asks the active server for the school banner and, on a readable answer, stores the banner
     * text and tells the activity to redraw it. Without network nothing is sent and the activity
     * is not called; every failure after that is silent.
     */
    public static void loadBanners(final MainActivityInterface activity) {
        Log.e("banner_issue", "getBanners");
        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        JsonObject param = new JsonObject();
        param.addProperty("action", "shakti_android");
        param.addProperty("user_id", AppSettings.getRadioUserId());
        // The env field is present only in debug mode; otherwise the request carries just action
        // and user_id.
        if (AppSettings.isJsonSchoolDebug()) {
            param.addProperty("env", "debug");
        }
        // Both request and response go through XorCodec, so the response body must be decoded
        // before it can be parsed as JSON.
        String paramString = XorCodec.encode(param.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            final Call<String> banners = norridorAPI.getBanners(paramString);
            banners.enqueue(
                    new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Retrofit leaves body() null for non-2xx responses, so an error
                            // status is ignored here.
                            String bannerResponse = response.body();

                            if (bannerResponse != null) {
                                String rawJson = XorCodec.decode(bannerResponse);
                                // A null from decode leaves the stored banner as it was.
                                if (rawJson != null) {
                                    try {
                                        Log.e("banner_issue", "safeJson: ind = " + rawJson.indexOf("\\u2028"));
                                        // The Java literal holds the six characters backslash, u,
                                        // 2, 0, 2, 8, that is the JSON escape text rather than the
                                        // separator character itself; each occurrence is replaced
                                        // by a real newline before parsing.
                                        String safeJson = rawJson.replace("\\u2028", "\n");
                                        Log.e("banner_issue", "safeJson: " + safeJson);
                                        JSONObject jObj = new JSONObject(safeJson);
                                        Log.e("banner_issue", "getBanners.onResponse: " + jObj);
                                        // The banner is stored before the activity is told, so the
                                        // stored value is already current when
                                        // resetNavamshaSchoolBanner runs; a missing "banner" key
                                        // throws and skips both steps.
                                        AppSettings.setJsonSchoolBanner(jObj.getString("banner"));
                                        activity.resetNavamshaSchoolBanner();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<String> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Requests the next radio track for the audio manager's current stream source, saves the three
     * values the server returns for that source, and replaces the contents of mantras with the
     * single new track before calling playList. Failures of any kind end in
     * radioGetMantraFailure(true).
     */
    public static void fetchMantra(final List<Mantra> mantras,
                            final MainActivityInterface mainActivity) {
        // Captured once and reused in the callback, so the answer is stored under the source that
        // was active when the request was made, even if the source changes before it arrives.
        final StreamSource streamSource = mainActivity.getAudioManager().getStreamSource();
            final String accept;
            // accept is "0" for the NORRIDOR source and "1" for any other source.
            if (streamSource == StreamSource.NORRIDOR) {
                accept = "0";
            }
            else {
                accept = "1";
            }
            String userId = AppSettings.getRadioUserId();
            String initial_seed;
            // Each source keeps its own initial seed, seed and adjunct in settings, so the two
            // streams advance independently.
            if (streamSource == StreamSource.NORRIDOR) {
                initial_seed = AppSettings.getRadioInitialSeed();
            } else {
                initial_seed = AppSettings.getRadioBansuriInitialSeed();
            }
            final String seed;
            if (streamSource == StreamSource.NORRIDOR) {
                seed = AppSettings.getRadioSeed();
            } else {
                seed = AppSettings.getRadioBansuriSeed();
            }
            final String adjunct;
            if (streamSource == StreamSource.NORRIDOR) {
                adjunct = AppSettings.getRadioAdjunct();
            } else {
                adjunct = AppSettings.getRadioBansuriAdjunct();
            }
            NorridorAPI norridorAPI = new Retrofit.Builder()
                    .baseUrl(AppSettings.getRadioActiveBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(HttpClientFactory.getClient())
                    .build().create(NorridorAPI.class);

        Call<String> mantraResponse;
            // An empty initial seed means this source has no stored values yet, so the
            // argument-less request is used; otherwise the stored values are sent along with
            // accept and the user id.
            if (initial_seed.equals(""))
                mantraResponse = norridorAPI.getMantraResponse();
            else {
                mantraResponse = norridorAPI.getMantraResponse(initial_seed, seed, adjunct, accept, userId);
            }
        mantraResponse.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body from an error status or a missing field throws here and ends in
                    // the catch below.
                    JSONObject jObj = new JSONObject(response.body());
                    // Seeds and adjunct are stored before mantraData is read, so if mantraData is
                    // missing or incomplete the stored values are already replaced while failure
                    // is still reported.
                    String initialSeedResponse = jObj.getString("initialSeed");
                    if (streamSource == StreamSource.NORRIDOR) {
                        AppSettings.setRadioInitialSeed(initialSeedResponse);
                    } else {
                        AppSettings.setRadioBansuriInitialSeed(initialSeedResponse);
                    }

                    String seedResponse = jObj.getString("seed");
                    if (streamSource == StreamSource.NORRIDOR) {
                        AppSettings.setRadioSeed(seedResponse);
                    } else {
                        AppSettings.setRadioBansuriSeed(seedResponse);
                    }

                    String adjunctResponse = jObj.getString("adjunct");
                    if (streamSource == StreamSource.NORRIDOR) {
                        AppSettings.setRadioAdjunct(adjunctResponse);
                    } else {
                        AppSettings.setRadioBansuriAdjunct(adjunctResponse);
                    }

                    JSONObject jsonObject = jObj.getJSONObject("mantraData");
                    String path = jsonObject.getString("sound_name");
                    String name = jsonObject.getString("name");
                    // Only the name and sound path come from the answer; the other Mantra fields
                    // are fixed empty or zero values.
                    Mantra mantra = new Mantra(name, "", 0, path, "", "", 0, 0L);
                    // The full mantraData object is also handed to AppUtils.applyMantraData
                    // together with the stream source.
                    AppUtils.applyMantraData(jsonObject, streamSource);
                    // The list is cleared and refilled in place, so callers holding the same list
                    // see exactly one track when playList is called with the RADIO category.
                    mantras.clear();
                    mantras.add(mantra);
                    mainActivity.playList(null, 0, MantraCategory.RADIO, true);

                } catch (Exception e) {
                    e.printStackTrace();
                    mainActivity.radioGetMantraFailure(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("mantra_radio", "getMantra3 Failure !!!");
                // A network failure reports through the same callback as a parse failure, and the
                // stored seeds stay unchanged.
                mainActivity.radioGetMantraFailure(true);
                t.printStackTrace();
            }
        });
    }

    /**
     * Logs in against baseUrls[index] and falls through the list on network failure. On success it
     * stores the user id and the account activation flag (kept when the answer lacks it) and reports
     * the subscription status to the activity.
     */
    public static void loginWithServer(final int index, final MainActivityInterface mainActivity) {

        // index must be within baseUrls; the recursion in onFailure keeps it there by stopping at
        // the last entry.
        NorridorAPI norridorAPI = new Retrofit.Builder().baseUrl(NavamsaApplication.baseUrls[index]).addConverterFactory(ScalarsConverterFactory.create()).client(HttpClientFactory.getClient()).build().create(NorridorAPI.class);

        Call<String> loginResponse = norridorAPI.getLoginResponse("android",
                AppUtils.getAppVersion(true), AppUtils.getDeviceId(), AppSettings.getRadioUserId(), "" + AppSettings.getAccountId());
        loginResponse.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any HTTP answer, even one that fails to parse below, marks this server as
                // active; only a transport failure moves on to the next URL.
                AppSettings.setRadioActiveBaseUrl(NavamsaApplication.baseUrls[index]);
                try {
                    JSONObject jObj = new JSONObject(response.body());
                    // The parsed answer is saved before any field is read, so it is kept even when
                    // userId or the subscription data is missing.
                    AppUtils.saveRawResponse(jObj.toString());
                    // optInt falls back to the currently stored flag, so an answer without
                    // activation_required leaves it unchanged.
                    AppSettings.setAccountActivationRequired(jObj.optInt("activation_required", AppSettings.getAccountActivationRequired()));

                    String userId = jObj.getString("userId");
                    AppSettings.setRadioUserId(userId);

                    // The first element is used as the status string and the second, a date
                    // string, is turned into a number by AppUtils.parseDate.
                    GroupEntry subscriptions = PromoDialogs.parseSubscriptions(jObj);
                    AppUtils.notifyRadioStatus(new RadioStatus((String) subscriptions.first,
                            AppUtils.parseDate((String) subscriptions.second)), mainActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including the one from a null body on an error status, is
                    // reported as status "error" with 0.
                    AppUtils.notifyRadioStatus(new RadioStatus("error", 0), mainActivity);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Try the next server before falling back to the cached answer
                if (index < NavamsaApplication.baseUrls.length - 1) {
                    // Each attempt builds a fresh client, so with three URLs one login can make up
                    // to three calls in sequence, each started only after the previous one fails.
                    loginWithServer(index + 1, mainActivity);
                } else {
                    // After the last server fails, a positive account id lets the cached
                    // subscription answer stand in for the server.
                    if (AppSettings.getAccountId() > 0) {
                        try {
                            GroupEntry subscriptions = PromoDialogs.parseSubscriptions(new JSONObject(AppSettings.getPromoSubsServerAnswer()));
                            // The cached status is reported only while its date is still in the
                            // future; an expired cache reports nothing at all, not even "error".
                            if (AppUtils.parseDate((String) subscriptions.second) > System.currentTimeMillis())
                                AppUtils.notifyRadioStatus(new RadioStatus((String) subscriptions.first,
                                        AppUtils.parseDate((String) subscriptions.second)), mainActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.notifyRadioStatus(new RadioStatus("error", 0), mainActivity);
                        }
                    } else {
                        // Without an account id there is no cached answer to fall back on, so
                        // "error" is reported.
                        AppUtils.notifyRadioStatus(new RadioStatus("error", 0), mainActivity);
                    }
                }
            }
        });
    }

    /**
     * Sends a logout request for the current user and account and hands the raw answer to the
     * activity.
     */
    public static void logout(final MainActivityInterface activity) {
        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        // A JSONException from put is only printed, so the request may go out with fewer fields;
        // the other account methods follow the same pattern.
        JSONObject params = new JSONObject();
        try {
            params.put("action", "logout");
            params.put("user_id", AppSettings.getRadioUserId());
            params.put("account_id", AppSettings.getAccountId());
            params.put("language", AppLocale.get().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Call is created before the network check, but nothing is sent unless it is enqueued
        // below.
        Call<String> logout = norridorAPI.setAccount(params.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            logout.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // body() is null for an error status; that null goes into the analytics bundle
                    // and on to logoutAnswerDetected as is.
                    String answer = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", answer);
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_logout_server_response", bundle);
                    activity.logoutAnswerDetected(response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    String error = t.getMessage();
                    Bundle bundle = new Bundle();
                    if (error != null)
                        bundle.putString("error", error.substring(0, Math.min(10, error.length())));
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_logout_server_response", bundle);
                    // The user sees the same check-internet toast whether the call failed or the
                    // device was offline.
                    AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                            R.string.error_check_internet);
                }
            });
        } else {
            AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                    R.string.error_check_internet);
        }
    }

    /**
     * Asks the server to start a password restore for the given email; the dialog is passed
     * through to restoreAnswerDetected along with the raw answer.
     */
    public static void restorePassword(String email, final MainActivityInterface activity, final Dialog dialog) {
        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        // Compared with logout, this payload also carries the email; the account id is sent as
        // stored.
        JSONObject params = new JSONObject();
        try {
            params.put("action", "restore");
            params.put("email", email);
            params.put("user_id", AppSettings.getRadioUserId());
            params.put("account_id", AppSettings.getAccountId());
            params.put("language", AppLocale.get().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> restore = norridorAPI.setAccount(params.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            restore.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String answer = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", answer);
                    // Each request type logs under its own event name, so restore, logout,
                    // sign-in, sign-up and promo answers can be told apart in analytics.
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_pass_restore_server_response", bundle);
                    activity.restoreAnswerDetected(answer, dialog);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    String error = t.getMessage();
                    Bundle bundle = new Bundle();
                    if (error != null)
                        bundle.putString("error", error.substring(0, Math.min(10, error.length())));
                    // Same 10-character truncation as in logout.
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_pass_restore_server_response", bundle);
                    AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                            R.string.error_check_internet);
                }
            });
        } else {
            AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                    R.string.error_check_internet);
        }
    }

    /**
     * Sends the email and password for sign-in; email is final so the callback can pass it to
     * signinAnswerDetected.
     */
    public static void signin(final String email, final String password, final MainActivityInterface activity, final Dialog dialog) {
        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        JSONObject params = new JSONObject();
        try {
            params.put("action", "signin");
            params.put("user_id", AppSettings.getRadioUserId());
            params.put("email", email);
            params.put("password", password);
            params.put("language", AppLocale.get().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Call<String> signin = norridorAPI.setAccount(params.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            signin.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String answer = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", answer);
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_authorization_server_response", bundle);
                    // The raw body, which may be null, goes to the activity together with the
                    // email and dialog, so success or error is decided there.
                    activity.signinAnswerDetected(response.body(), email, dialog);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    String error = t.getMessage();
                    Bundle bundle = new Bundle();
                    if (error != null)
                        bundle.putString("error", error.substring(0, Math.min(10, error.length())));
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_authorization_server_response", bundle);
                    AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                            R.string.error_check_internet);
                }
            });
        } else {
            AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                    R.string.error_check_internet);
        }
    }

    /**
     * Same request shape as signin, but with action "signup" and the answer going to
     * signupAnswerDetected.
     */
    public static void signup(final String email, final String password, final MainActivityInterface activity, final Dialog dialog) {
        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        JSONObject params = new JSONObject();
        try {
            params.put("action", "signup");
            params.put("user_id", AppSettings.getRadioUserId());
            params.put("email", email);
            params.put("password", password);
            params.put("language", AppLocale.get().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Call<String> signin = norridorAPI.setAccount(params.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            signin.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String answer = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", answer);
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_registration_server_response", bundle);
                    // As in signin, the activity receives the raw body and decides the outcome.
                    activity.signupAnswerDetected(response.body(), email, dialog);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    String error = t.getMessage();
                    Bundle bundle = new Bundle();
                    if (error != null)
                        bundle.putString("error", error.substring(0, Math.min(10, error.length())));
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_registration_server_response", bundle);
                    AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                            R.string.error_check_internet);
                }
            });
        } else {
            AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                    R.string.error_check_internet);
        }
    }

    /**
     * Starts the background loops on one shared Retrofit service that has the RxJava2 call
     * adapter, which the Observable-returning online and stat methods need. Nothing is returned to
     * stop the loops, so each call adds another set of timers.
     */
    public static void startRadio(final MainActivityInterface mainActivity) {

        final NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        // Both calls only set up subscriptions and return at once; the first poll and the first
        // stat upload fire immediately because of startWith(0L).
        startRadioOnlinePolling(mainActivity, norridorAPI);

        sendRadioStat(norridorAPI);
    }

    /**
     * Submits a promo code for the current user and passes the raw answer and dialog to
     * promoAnswerDetected.
     */
    public static void sendPromocode(String promocode, final MainActivityInterface activity, final Dialog dialog) {

        NorridorAPI norridorAPI = new Retrofit.Builder()
                .baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build().create(NorridorAPI.class);

        // No action field here, since the code goes through its own sendPromocode API method
        // rather than setAccount.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AppSettings.getRadioUserId());
            params.put("code", promocode);
            params.put("language", AppLocale.get().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<String> promoQuery = norridorAPI.sendPromocode(params.toString());

        if (NavamsaApplication.instance.isNetworkAvailable()) {
            promoQuery.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String answer = response.body();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", answer);
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_enter_server_response", bundle);
                    // As with the account methods, a null body from an error status is passed on
                    // unchanged.
                    activity.promoAnswerDetected(response.body(), dialog);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    String error = t.getMessage();
                    Bundle bundle = new Bundle();
                    if (error != null)
                        bundle.putString("error", error.substring(0, Math.min(10, error.length())));
                    AnalyticsManager.getInstance().getRouter().sendEvent("promocode_enter_server_response", bundle);
                    AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                            R.string.error_check_internet);
                }
            });
        } else {
            AppUtils.showToast(NavamsaApplication.instance.getApplicationContext(),
                    R.string.error_check_internet);
        }
    }

    /**
     * Uploads queued statistics rows and removes them once the server answers with status "ok".
     * The pending flag marks which rows belong to the batch in flight: set and saved before
     * sending, then either deleted on success or cleared so a later tick picks the rows up again.
     */
    public static void sendRadioStat(final NorridorAPI norridorAPI) {
        Executor executor = Executors.newSingleThreadExecutor();
        // Each inner request is subscribed on this one-thread scheduler, so uploads and their
        // retries from successive ticks run one at a time on it.
        final Scheduler scheduler = Schedulers.from(executor);

        // Every 10 seconds sends up to 50 stored events; sent ones are marked pending until the server confirms
        Observable.interval(10, TimeUnit.SECONDS)
                .startWith(0L)
                .subscribeOn(scheduler)
                .flatMap(new Function<Long, Observable<String>>() {
                    @Override
                    public Observable<String> apply(Long aLong) throws Exception {
                        // The DAO is fetched and queried on each tick, so every tick sees the rows
                        // stored at that moment, including ones added since the last upload.
                        RadioStatDao dao = NavamsaApplication.getInstance().getDatabase().getRadioStatDao();
                        List<RadioStatEntity> entities = dao.getAll();
                        JSONObject params = new JSONObject();
                        JSONArray payloadArray = new JSONArray();
                        // Only the first 50 rows in getAll order are marked; with 120 rows the
                        // ticks send 50, 50 and then 20, provided each upload succeeds.
                        for (int i = 0; i < Math.min(entities.size(), 50); ++i) {
                            payloadArray.put(entities.get(i).payload);
                            entities.get(i).pending = true;
                        }
                        params.put("events", payloadArray);
                        // With no rows no request is made and the tick emits nothing, so the
                        // success consumer does not run.
                        if (payloadArray.length() != 0) {

                            // Only marked rows are written back, persisting the pending flag
                            // before the request starts.
                            for (RadioStatEntity e : entities) {
                                if (e.pending)
                                    dao.update(e);
                            }

                            if (TextUtils.equals("release", "release")) {
                                // retry(3) resubscribes after an error up to three times, so one
                                // tick makes at most four attempts; if all fail, the error ends
                                // the whole interval stream and no later ticks run.
                                return norridorAPI.sendReleaseRadioStat(params.toString())
                                        .retry(3).subscribeOn(scheduler);
                            } else {
                                return norridorAPI.sendDebugRadioStat(params.toString())
                                        .retry(3).subscribeOn(scheduler);
                            }
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String s) throws Exception {
                                   RadioStatDao dao = NavamsaApplication.getInstance().getDatabase().getRadioStatDao();
                                   // Rows are reloaded so the pending flags saved during the tick
                                   // are seen.
                                   List<RadioStatEntity> entities = dao.getAll();
                                   String status = "";
                                   // An unparseable answer or one without "status" leaves status
                                   // empty, which takes the else branch.
                                   try {
                                       JSONObject jsonObject = new JSONObject(s);
                                       status = jsonObject.getString("status");
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                                   // With status "ok" every row still marked pending is deleted;
                                   // otherwise the flags are cleared so those rows are sent again
                                   // on a later tick.
                                   if (status.equals("ok") || !TextUtils.equals("release", "release")) {
                                       for (RadioStatEntity e : entities) {
                                           if (e.pending)
                                               dao.delete(e);
                                       }
                                   } else {
                                       for (RadioStatEntity e : entities) {
                                           if (e.pending) {
                                               e.pending = false;
                                               dao.update(e);
                                           }
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The error consumer only prints; by this point the stream has
                                // terminated, so uploads stop until sendRadioStat is called again.
                                System.out.println("NorridorRadio.sendRadioStat: error called");
                            }
                        });
    }

    /**
     * Polls the online-count info at the period stored in settings, stores each answer and
     * recalculates the counts; a second timer recalculates every 60 seconds from the stored answer
     * alone.
     */
    public static void startRadioOnlinePolling(final MainActivityInterface mainActivity, final NorridorAPI norridorAPI) {
        String userId = AppSettings.getRadioUserId();
        // The period is read once, so a new "period" from the server is saved but only takes
        // effect the next time polling starts; a non-numeric stored value throws
        // NumberFormatException to the caller before any timer starts.
        int period = Integer.parseInt(AppSettings.getRadioUpdatePeriod());

        Executor executor = Executors.newSingleThreadExecutor();
        final Scheduler scheduler = Schedulers.from(executor);

        // startWith(0L) makes the first request immediately instead of after one period.
        Observable.interval(period, TimeUnit.SECONDS)
                .startWith(0L)
                .flatMap(new Function<Long, Observable<String>>() {
                @Override
                public Observable<String> apply(Long aLong) throws Exception {
                    // Up to four attempts per tick; a final error terminates this stream, leaving
                    // only the 60-second recalculation running on the last stored info.
                    return norridorAPI.getRadioOnline()
                            .retry(3)
                            .subscribeOn(scheduler);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                           @Override
                           public void accept(String s) throws Exception {
                               // The raw answer is saved before parsing because
                               // calculateRadioOnline reads it back from settings rather than
                               // taking it as an argument.
                               AppSettings.setRadioServerInfo(s);
                               try {
                                   JSONObject jsonObject = new JSONObject(s);
                                   // A missing "period" throws and skips the recalculation and the
                                   // activity update for this tick, though the raw answer is
                                   // already stored.
                                   String updatePeriod = jsonObject.getString("period");
                                   AppSettings.setRadioUpdatePeriod(updatePeriod);
                                   calculateRadioOnline();
                                   mainActivity.radioOnlineCountUpdate();
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    System.out.println("NorridorRadio.updateStatus: error called");
                                }
                            });

            // Recomputes counts every 60 seconds without a request, so the oscillator terms keep
            // changing between polls; this timer keeps running after the polling stream fails.
            Observable.interval(60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            calculateRadioOnline();
                            mainActivity.radioOnlineCountUpdate();
                        }
                    });
        }

}
