/*
 * Static helpers for many parts of the app: logging and toasts, fragment transactions, tithi and
 * ekadashi arithmetic, description and mantra assets, image sharing, radio playback statistics,
 * subscription checks and event reminders. The mantras catalogue and the mantra list are cached in
 * static fields on first read. Most other state lives in AppSettings, which saveTithiInfo, the
 * radio statistics and the reminder scheduling write and read back. Reminders follow a fixed path:
 * updateNotifications cancels every alarm, VedicCalendar's event calculation calls notifyEvent for
 * each event it finds, and scheduleReminder sets the alarm and records its time.
 */
package app.moon;

import android.content.Context;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import app.prefs.AppSettings;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.service.EventCalculationBroadcastReceiver;
import paladin.com.mantra.service.NotificationBroadcastReceiver;
import paladin.com.mantra.service.NotificationWorker;
import paladin.com.mantra.ui.VedicCalendar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager;
import ui.Mantra;
import ui.MantraCategory;

/**
 * The app's static helpers. Each part of the app keeps its helpers in its own section below.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // ---- core ----

    // Writes a debug line to the app's log under the given tag.
    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        android.util.Log.d(tag, String.valueOf(message));
    }

    // Writes a debug line to the app's log under the app's tag.
    public static void log(String message) {
        log("Navamsa", message);
    }

    // A short toast with the given string resource.
    public static void showToast(Context context, int messageId) {
        android.widget.Toast.makeText(context, messageId, android.widget.Toast.LENGTH_SHORT).show();
    }

    // A long toast with the given text, for messages the user has to read.
    public static void showMessage(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, int messageId) {
        // Resolves the resource first, so both overloads show the same long toast.
        showMessage(context, context.getString(messageId));
    }

    // A text of the app's assets with simple HTML marks (<b>, <i>, line breaks) as styled text.
    public static CharSequence formatText(String text) {
        // Newlines become <br> first, because fromHtml treats raw newlines as plain whitespace.
        return android.text.Html.fromHtml(text.replace("\n", "<br>"), android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Adds a fragment to a container over what is there. A transition, when given, is applied; a
     * back-stack name, when given, puts the change on the back stack under it.
     */
    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment, String tag,
                                   Integer transition, String backStackName) {
        // add keeps whatever the container holds beneath the new fragment.
        FragmentTransaction transaction = manager.beginTransaction().add(containerId, fragment, tag);
        if (transition != null) {
            transaction.setTransition(transition);
        }
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        // commit() throws if the activity's state was already saved;
        // replaceFragmentAllowingStateLoss is the variant that still commits then.
        transaction.commit();
    }

    // Shows a fragment in a container in place of what is there, like replaceFragment.
    public static void showFragment(FragmentManager manager, int containerId, Fragment fragment, String tag,
                                    Integer transition, String backStackName) {
        replaceFragment(manager, containerId, fragment, tag, transition, backStackName);
    }

    // ---- calendar computations ----

    // Whether value is one of values
    public static Boolean contains(int[] values, int value) {
        // A linear scan; an empty array gives FALSE.
        for (int item : values) {
            if (item == value) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Stores where the tithi changes on day for the lunar day screen (AppSettings.getTithiChangeTime
     * and getTithiChangeFirstNumber), from a tithi seen on that day: its number and its range text
     * ("d MMM HH:mm – d MMM HH:mm", as VedicCalendar writes it, without a year; year is the
     * day's). A tithi that starts on day changes from the one before it at its start, else one
     * that ends on day changes at its end; a tithi lasting the whole day stores no change.
     */
    public static void saveTithiInfo(int tithiNumber, int year, String tithiText, Calendar day) {
        // Month names are parsed in the same locale VedicCalendar writes them in, so the text
        // reads back.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("d MMM HH:mm",
                com.prolificinteractive.materialcalendarview.AppLocale.get());
        // [dayStart, dayEnd) is the whole calendar day of day, from 00:00 up to the next midnight.
        Calendar dayStart = (Calendar) day.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);
        // Splits on the en dash; text without one leaves a single part, and parts[1] then throws
        // into the catch below.
        String[] parts = tithiText.split("\u2013");
        try {
            Calendar start = Calendar.getInstance();
            // Parsing without a year gives 1970, so the loop below sets the real year.
            start.setTime(format.parse(parts[0].trim()));
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(parts[1].trim()));
            for (Calendar time : new Calendar[]{start, end}) {
                // A date half a year away from day lies in the neighbouring year (December/January)
                time.set(Calendar.YEAR, year);
                // Example: on 1 January, a start of "31 Dec 22:15" has month 11 against 0, a gap
                // over 6, so it moves to the year before.
                if (time.get(Calendar.MONTH) - dayStart.get(Calendar.MONTH) > 6) {
                    time.add(Calendar.YEAR, -1);
                } else if (dayStart.get(Calendar.MONTH) - time.get(Calendar.MONTH) > 6) {
                    time.add(Calendar.YEAR, 1);
                }
            }
            java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);
            // A tithi starting inside the day is the one changed to. Example: tithi 1 starting at
            // 14:20 stores "14:20" and 30 as the tithi before the change.
            if (!start.before(dayStart) && start.before(dayEnd)) {
                AppSettings.setTithiChangeTime(timeFormat.format(start.getTime()));
                AppSettings.setTithiChangeFirstNumber(tithiNumber == 1 ? 30 : tithiNumber - 1);
            } else if (!end.before(dayStart) && end.before(dayEnd)) {
                AppSettings.setTithiChangeTime(timeFormat.format(end.getTime()));
                AppSettings.setTithiChangeFirstNumber(tithiNumber);
            } else {
                // A tithi covering the whole day clears both values, so no earlier day's change
                // stays shown.
                AppSettings.setTithiChangeTime("");
                AppSettings.setTithiChangeFirstNumber(0);
            }
        } catch (java.text.ParseException | ArrayIndexOutOfBoundsException e) {
            log("AppUtils", "saveTithiInfo: " + e);
        }
    }

    // ---- calendar screens ----

    // The planner categories the lunar day's activities tab rates, one row each: group id and
    // child id, as the planner's category data (loadUserCache) has them.
    public static final int[][] categoryIndexes = {{2, 1}, {3, 1}, {4, 1}, {6, 1}, {5, 1}, {7, 1}, {9, 1}, {10, 1}, {8, 1}};
    // Whether each row is for subscribers only; the planner locks the children group's first
    // category too (its group has no free categories).
    public static final boolean[] categoryOptions = {false, false, false, false, false, false, false, true, false};

    // The planner's category data, as loadUserCache reads it
    public static java.util.Map getCategoryMap(Context context) {
        // Each call reads all the resource arrays again and returns a new map, so callers should
        // keep the result.
        return loadUserCache(context);
    }

    /**
     * The activities tab's row of one category for the day the manager was last given
     * (calculateScores); null when the category is unknown.
     */
    public static app.calendar.ScoreDataManager.DayScoreEntry buildCategoryEntry(Context context, Calendar calendar, int[] index,
                                                                              boolean locked, app.calendar.ScoreDataManager manager) {
        // The day comes from the manager's last calculateScores call, so that call must come first
        // for the wanted date.
        return manager.buildEntry(index[0], index[1], locked);
    }

    /**
     * The day's periods from sunrise to the next sunrise, in order, as the builder's visibleEntries
     * (builder, or a new one when null).
     */
    public static paladin.com.mantra.ui.PrayerTimeBuilder buildPeriods(Calendar date, VedicCalendar vedicCalendar,
                                                                     paladin.com.mantra.ui.PrayerTimeBuilder builder, Context context) {
        // Passing a builder reuses it; the date is copied so the caller's calendar is not moved.
        paladin.com.mantra.ui.PrayerTimeBuilder result = builder != null ? builder : new paladin.com.mantra.ui.PrayerTimeBuilder();
        // Period.Tomorrow builds the day through to the next sunrise, which the day's period list
        // needs.
        result.build(vedicCalendar, (Calendar) date.clone(), paladin.com.mantra.ui.PrayerTimeBuilder.Period.Tomorrow);
        // The eight-slot mode returns before filling visibleEntries
        if (result.visibleEntries.isEmpty()) {
            result.visibleEntries.addAll(result.entries);
        }
        return result;
    }

    // The periods that belong to the day of date (built from that day's sunrise), in order
    public static ArrayList getPeriodsForDate(List periods, java.util.Date date) {
        // Compares the calendar date in the default time zone, so slots after midnight belong to
        // the next day.
        ArrayList result = new ArrayList();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (Object item : periods) {
            Calendar slotDay = Calendar.getInstance();
            slotDay.setTime(((paladin.com.mantra.ui.PrayerTimeBuilder.Slot) item).date);
            // Year and day of year together pick one date, so the same day of another year never
            // matches.
            if (slotDay.get(Calendar.YEAR) == day.get(Calendar.YEAR) && slotDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The day's periods as the radio server takes them: the place, the UTC offset in seconds, the
     * moon phase index and each period's start, end (seconds since 1970), stars and kind (0 bad,
     * 1 good, 2 neutral).
     */
    public static JSONObject calculateNorridorPeriods(List periods, java.util.Date date, double lat, double lon,
                                                      int gmtOffset, int moonIndex) {
        // Times go out in seconds since 1970, the date included.
        JSONObject result = new JSONObject();
        try {
            result.put("date", date.getTime() / 1000);
            result.put("lat", lat);
            result.put("lon", lon);
            result.put("gmt_offset", gmtOffset);
            result.put("moon", moonIndex);
            JSONArray items = new JSONArray();
            for (Object item : periods) {
                paladin.com.mantra.ui.PrayerTimeBuilder.Slot slot = (paladin.com.mantra.ui.PrayerTimeBuilder.Slot) item;
                JSONObject period = new JSONObject();
                period.put("start", slot.startTime.getTime() / 1000);
                period.put("end", slot.endTime.getTime() / 1000);
                period.put("stars", slot.colorIndex);
                // colorIndex is sent as the stars and hourIndex as the kind.
                period.put("kind", slot.hourIndex);
                items.put(period);
            }
            result.put("periods", items);
        } catch (JSONException e) {
            log("AppUtils", "calculateNorridorPeriods: " + e);
        }
        return result;
    }

    /**
     * Whether the date is today's date. It first works out the date's calendar events, so that
     * the event, tithi and tithi change stored in the settings, which the lunar day screen shows,
     * are the date's.
     */
    public static boolean isToday(Context context, Calendar date, VedicCalendar vedicCalendar) {
        // The events are worked out first, whatever the answer, because the lunar day screen reads
        // what this stores.
        vedicCalendar.calculateEventsAtDate(date);
        Calendar today = Calendar.getInstance();
        // Only the date counts, so any time of today's date matches.
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    // The personal (biorhythm) periods are part of the gold subscription
    public static boolean isBiorhythmAvailable() {
        return isGoldSubscription();
    }

    // HTML text as styled text
    public static android.text.Spanned fromHtml(String html) {
        return android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    // Shows text with the part equal to highlight in bold
    public static void setTextWithHighlight(String text, String highlight, TextView textView) {
        android.text.SpannableString spannable = new android.text.SpannableString(text);
        // Only the first occurrence is bolded; text without the highlight is shown plain.
        int start = text.indexOf(highlight);
        if (start >= 0) {
            spannable.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start,
                    start + highlight.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    // The strings of a plist asset that holds an array of strings; empty when it can't be read
    public static ArrayList<String> readStringArray(Context context, String path) {
        ArrayList<String> strings = new ArrayList<>();
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = context.getAssets().open(path)) {
            com.dd.plist.NSArray array = (com.dd.plist.NSArray) com.dd.plist.PropertyListParser.parse(in);
            for (int i = 0; i < array.count(); i++) {
                strings.add(array.objectAtIndex(i).toString());
            }
        } catch (Exception e) {
            // A failure part way returns the strings read before it.
            log("AppUtils", "readStringArray " + path + ": " + e);
        }
        return strings;
    }

    /**
     * Entry number (1-based) of a descriptions plist: an array of dicts with "title" and
     * "description". The share screen's shorter texts are under ShareScreen/Descriptions, the
     * lunar day screen's under LunarCalendar/Descriptions. Null when there is no such entry.
     */
    private static app.descriptions.DescriptionPair readDescription(Context context, String name, int number, boolean forShare) {
        // Example: "tithi" for the lunar day screen reads <info
        // path>LunarCalendar/Descriptions/tithi.plist.
        String path = NavamsaApplication.getInfoPath() + (forShare ? "ShareScreen" : "LunarCalendar") + "/Descriptions/" + name + ".plist";
        try (InputStream in = context.getAssets().open(path)) {
            com.dd.plist.NSArray array = (com.dd.plist.NSArray) com.dd.plist.PropertyListParser.parse(in);
            // number is 1-based, so tithi 30 reads index 29; 0 or a number past the end gives
            // null.
            if (number < 1 || number > array.count()) {
                return null;
            }
            com.dd.plist.NSDictionary entry = (com.dd.plist.NSDictionary) array.objectAtIndex(number - 1);
            // A dict without "title" or "description" fails here, and the catch below turns that
            // into null.
            return new app.descriptions.DescriptionPair(entry.get("title").toString(), entry.get("description").toString());
        } catch (Exception e) {
            log("AppUtils", "readDescription " + path + ": " + e);
            return null;
        }
    }

    // The Moon's sign 1 (Aries) .. 12 (Pisces)
    public static app.descriptions.DescriptionPair getZodiacDescription(Context context, int sign, boolean forShare) {
        return readDescription(context, "zodiac", sign, forShare);
    }

    // The weekday as Calendar.DAY_OF_WEEK: 1 (Sunday) .. 7 (Saturday)
    public static app.descriptions.DescriptionPair getWeekdayDescription(Context context, int weekday, boolean forShare) {
        return readDescription(context, "weekdays", weekday, forShare);
    }

    // The tithi 1..30
    public static app.descriptions.DescriptionPair getTithiDescription(Context context, int tithi, boolean forShare) {
        return readDescription(context, "tithi", tithi, forShare);
    }

    // The lunar day 1..30 (the share screen's texts)
    public static app.descriptions.DescriptionPair getLunarDayDescription(Context context, int day, boolean forShare) {
        return readDescription(context, "lunarDays", day, forShare);
    }

    // The quotes of the day: an array of dicts with "title" (the author) and "description" (the quote)
    public static ArrayList<app.descriptions.DescriptionPair> getQuotes(Context context) {
        ArrayList<app.descriptions.DescriptionPair> quotes = new ArrayList<>();
        String path = NavamsaApplication.getInfoPath() + "LunarCalendar/Quotes/quotes.plist";
        // One bad entry ends the read; the quotes gathered before it are returned.
        try (InputStream in = context.getAssets().open(path)) {
            com.dd.plist.NSArray array = (com.dd.plist.NSArray) com.dd.plist.PropertyListParser.parse(in);
            for (int i = 0; i < array.count(); i++) {
                com.dd.plist.NSDictionary entry = (com.dd.plist.NSDictionary) array.objectAtIndex(i);
                quotes.add(new app.descriptions.DescriptionPair(entry.get("title").toString(), entry.get("description").toString()));
            }
        } catch (Exception e) {
            log("AppUtils", "getQuotes: " + e);
        }
        return quotes;
    }

    // The content of an HTML asset's body (the whole text when it has no body tag)
    public static String processAssetHtml(String html) {
        // Uses lastIndexOf for the closing tag, so everything between the opening tag's end and
        // the last </body> is kept.
        int bodyTag = html.indexOf("<body");
        int bodyEnd = html.lastIndexOf("</body>");
        if (bodyTag < 0 || bodyEnd < 0) {
            return html;
        }
        // Example: "<body class=x>Hi</body>" gives "Hi". An opening tag with no '>' gives start 0,
        // and the whole text is returned.
        int start = html.indexOf('>', bodyTag) + 1;
        return start > 0 && start <= bodyEnd ? html.substring(start, bodyEnd) : html;
    }

    // An HTML body as a page in the app's text style
    public static String formatHtml(Context context, String body) {
        return wrapInHtml(context, body);
    }

    /**
     * The index (into VedicCalendar.ekadashiNames and ekadashiKeys) of the ekadashi on date. The
     * lunar month (amanta, from the Sun's sidereal sign at the new moon that began it) gives the
     * pair: the bright half's ekadashi is the month's first, the dark half's belongs to the next
     * month by the full-moon reckoning (Chaitra's dark half is Varuthini). Adhika months are not
     * told apart.
     */
    public static int getEkadashiIndex(Context context, VedicCalendar vedicCalendar, Calendar date,
                                       app.data.SeriesTables tables) {
        // The hour is set to 12 on a copy; minutes and seconds stay as the caller had them.
        Calendar noon = (Calendar) date.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        vedicCalendar.init();
        vedicCalendar.update(noon, false);
        // The tithi at noon counts how many tithis have passed since the new moon.
        int tithi = vedicCalendar.getCurrentTithi().getNumber();
        // The Sun moves about a degree a day, a tithi a little less than a day
        double sunAtNewMoon = vedicCalendar.getSunLongitude() + vedicCalendar.getAyanamsa() - (tithi - 1) * 0.97;
        // Example: Sun longitude plus ayanamsa 25.0 on tithi 11 gives 25 - 9.7 = 15.3, month 0.
        // The double modulo turns a negative value such as -3 into 357, month 11.
        int month = (int) Math.floor((((sunAtNewMoon % 360) + 360) % 360) / 30);
        // The bright half gives even indexes and the dark half odd ones of the next month. Month 0
        // gives 0 or 3, and month 11 gives 22 or 1.
        return tithi <= 15 ? 2 * month : 2 * ((month + 1) % 12) + 1;
    }

    public static String getEkadashiName(Context context, Calendar date) {
        VedicCalendar vedicCalendar = new VedicCalendar(context);
        // A new VedicCalendar per call, so the index is computed on a fresh calendar.
        return (String) vedicCalendar.ekadashiNames.get(getEkadashiIndex(context, vedicCalendar, date, null));
    }

    // The ekadashi's file name: the key of its info pages (ekadashi/<key>.html, <key>_short.html)
    public static String getEkadashiFileName(Context context, Calendar date) {
        VedicCalendar vedicCalendar = new VedicCalendar(context);
        return vedicCalendar.ekadashiKeys[getEkadashiIndex(context, vedicCalendar, date, null)];
    }

    // The share card's background of the ekadashi: one per half of the lunar year
    public static int getEkadashiShareBackground(Context context, Calendar date) {
        VedicCalendar vedicCalendar = new VedicCalendar(context);
        // Indexes 0..11, the ekadashis of the first six lunar months, get the first background.
        return getEkadashiIndex(context, vedicCalendar, date, null) < 12 ? R.drawable.bs_ekadashi_share_bg_1 : R.drawable.bs_ekadashi_share_bg_2;
    }

    // Draws the view into a PNG for sharing and returns its content URI (null when not written)
    public static Uri captureView(Context context, View view, boolean opaque) {
        // A view that can't be saved gives null, which shareImage and shareToInstagram ignore.
        return saveShareImage(context, captureViewBitmap(context, view, opaque));
    }

    // Sends the image at uri to an app the user picks
    public static void shareImage(Context context, Uri uri) {
        if (uri != null) {
            // A null title lets the chooser show its own default heading.
            context.startActivity(Intent.createChooser(buildImageShareIntent(uri), null));
        }
    }

    // Sends the image at uri to Instagram; without Instagram installed, to any app that takes images
    public static void shareToInstagram(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = buildImageShareIntent(uri);
        // setPackage sends the intent to that one package; if it isn't installed, startActivity
        // throws and the chooser below is used.
        intent.setPackage("com.instagram.android");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            shareImage(context, uri);
        }
    }

    public static void shareToOtherApps(Context context, Uri uri) {
        shareImage(context, uri);
    }

    // ---- month grid, planner, calculator, horoscope ----

    // Whole dates, compared by the month grid's minute check to see that the day has changed
    public static final java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ENGLISH);
    // The parts of a date that the calculator's number pickers show (ASCII digits in every locale)
    public static final java.text.DateFormat yearFormat = new java.text.SimpleDateFormat("yyyy", java.util.Locale.ENGLISH);
    /**
     * "M" and "d" give the month and day without padding, e.g. "3" and "5".
     */
    public static final java.text.DateFormat monthFormat = new java.text.SimpleDateFormat("M", java.util.Locale.ENGLISH);
    public static final java.text.DateFormat dayFormat = new java.text.SimpleDateFormat("d", java.util.Locale.ENGLISH);

    /**
     * The size of one tile ("button") of the month calendar: the 7 columns span the screen width
     * and the 8 rows (title, week days, 6 weeks) half the screen height.
     */
    public static android.graphics.Point getCalendarButtonSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 2400 screen gives tiles of 154 x 150 pixels.
        return new android.graphics.Point(metrics.widthPixels / 7, metrics.heightPixels / 16);
    }

    // The planner shows no notes and no day labels in simple mode
    public static boolean isSimpleMode() {
        return app.prefs.AppSettings.isPlannerSimpleMode();
    }

    /**
     * Builds the day's prayer-time slots for date into builder (a new one when null) and returns
     * it.
     */
    public static paladin.com.mantra.ui.PrayerTimeBuilder buildPanchang(java.util.Calendar date,
                                                                      paladin.com.mantra.ui.VedicCalendar vedicCalendar,
                                                                      paladin.com.mantra.ui.PrayerTimeBuilder builder,
                                                                      Context context) {
        paladin.com.mantra.ui.PrayerTimeBuilder result = builder != null ? builder : new paladin.com.mantra.ui.PrayerTimeBuilder();
        // Builds Period.Non slots, the sunrise-to-sunrise day without the next day, on the
        // calendar the caller passed.
        result.build(vedicCalendar, date, paladin.com.mantra.ui.PrayerTimeBuilder.Period.Non);
        return result;
    }

    // Sets the text in the app's default typeface
    public static void setTextWithFont(Context context, TextView textView, String text) {
        textView.setText(text);
        // The application context must be the app's NavamsaApplication for this cast to work.
        textView.setTypeface(((paladin.com.mantra.NavamsaApplication) context.getApplicationContext()).getDefaultTypeface());
    }

    // A size in pixels as scaled pixels (sp), for setTextSize(COMPLEX_UNIT_SP, ...)
    public static float getScaledFontSize(float pixels) {
        // Example: 48 pixels at a scaled density of 3 gives 16 sp. The system's metrics are used,
        // not the context's.
        return pixels / android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    // The drawable of the given name, 0 when there is none
    public static int getThemedResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Paints the picker's selection divider in the given colour. NumberPicker keeps the divider in
     * a private field; where it cannot be reached the picker keeps its own divider.
     */
    public static void setDividerColor(android.widget.NumberPicker picker, int color) {
        try {
            // The divider field is looked up by name on NumberPicker itself, as a private declared
            // field.
            java.lang.reflect.Field divider = android.widget.NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new android.graphics.drawable.ColorDrawable(color));
            // invalidate redraws the picker so the new divider shows at once.
            picker.invalidate();
        } catch (ReflectiveOperationException e) {
            log("AppUtils", "setDividerColor: " + e);
        }
    }

    // The number of days of a month; month runs 1..12
    public static int getDaysInMonth(int year, int month) {
        // GregorianCalendar months are 0-based, hence month - 1; e.g. (2024, 2) gives 29.
        return new java.util.GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    // True when the day exists in the month; month runs 1..12
    public static boolean isValidDay(int year, int month, int day) {
        // Example: (2023, 2, 29) is false, and (2024, 2, 29) is true.
        return day >= 1 && day <= getDaysInMonth(year, month);
    }

    // The planner's category groups by id, with the arrays of their children's names, ids,
    // analytics events and descriptions (child_N belongs to group id N + 1)
    private static final int[][] PLANNER_CATEGORY_ARRAYS = {
            {2, R.array.child_1, R.array.child_1_ids, R.array.child_1_analytics_event, R.array.child_1_descriptions},
            {3, R.array.child_2, R.array.child_2_ids, R.array.child_2_analytics_event, R.array.child_2_descriptions},
            {4, R.array.child_3, R.array.child_3_ids, R.array.child_3_analytics_event, R.array.child_3_descriptions},
            {5, R.array.child_4, R.array.child_4_ids, R.array.child_4_analytics_event, R.array.child_4_descriptions},
            {6, R.array.child_5, R.array.child_5_ids, R.array.child_5_analytics_event, R.array.child_5_descriptions},
            {7, R.array.child_6, R.array.child_6_ids, R.array.child_6_analytics_event, R.array.child_6_descriptions},
            {8, R.array.child_7, R.array.child_7_ids, R.array.child_7_analytics_event, R.array.child_7_descriptions},
            {9, R.array.child_8, R.array.child_8_ids, R.array.child_8_analytics_event, R.array.child_8_descriptions},
            {10, R.array.child_9, R.array.child_9_ids, R.array.child_9_analytics_event, R.array.child_9_descriptions}
    };

    /**
     * The planner's category data, read from the resources: group id -> child id -> a map with
     * "name", "description" and "analytic_view_event" (the event sent when the category's month
     * is shown).
     */
    public static java.util.Map loadUserCache(Context context) {
        java.util.Map cache = new java.util.HashMap();
        android.content.res.Resources res = context.getResources();
        for (int[] group : PLANNER_CATEGORY_ARRAYS) {
            // The four arrays of a group are read by one index, so they must list the children in
            // the same order and be at least as long as names.
            String[] names = res.getStringArray(group[1]);
            int[] ids = res.getIntArray(group[2]);
            String[] events = res.getStringArray(group[3]);
            String[] descriptions = res.getStringArray(group[4]);
            java.util.Map children = new java.util.HashMap();
            for (int i = 0; i < names.length; i++) {
                java.util.Map data = new java.util.HashMap();
                data.put("name", names[i]);
                data.put("description", descriptions[i]);
                data.put("analytic_view_event", events[i]);
                // Keys are boxed Integers, so lookups must use Integers, as getAnalyticsData does.
                // A repeated id keeps the later child.
                children.put(ids[i], data);
            }
            // Group ids are boxed Integers too.
            cache.put(group[0], children);
        }
        return cache;
    }

    // The data of one planner category from loadUserCache's map; empty when it has none
    public static java.util.Map getAnalyticsData(java.util.Map cache, int groupId, int childId) {
        // A missing group or child gives a new empty map, never null; a found map is the cache's
        // own.
        java.util.Map children = (java.util.Map) cache.get(groupId);
        java.util.Map data = children != null ? (java.util.Map) children.get(childId) : null;
        return data != null ? data : new java.util.HashMap();
    }

    // An angle as degrees and minutes, "55°45'"; negative angles keep their sign
    public static String formatDegrees(double degrees) {
        // Example: -55.75 gives "-55°45'".
        return (degrees < 0 ? "-" : "") + degreesPart(degrees) + "°" + minutesPart(degrees) + "'";
    }

    // The whole degrees of an angle, without its sign
    public static String degreesPart(double degrees) {
        return String.valueOf((int) Math.abs(degrees));
    }

    // The minutes (two digits) of an angle, without its sign
    public static String minutesPart(double degrees) {
        double abs = Math.abs(degrees);
        // Minutes are cut, not rounded: 55.999 gives 59, never 60.
        return String.format(java.util.Locale.ENGLISH, "%02d", (int) ((abs - (int) abs) * 60));
    }

    /**
     * Zero counts as north here and as east in longitudeDirection.
     */
    public static String latitudeDirection(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeDirection(double longitude) {
        return longitude < 0 ? "W" : "E";
    }

    /**
     * The places of the bodies at the moment cal, read on the clock of the current place.
     */
    public static app.lunar.LunarCalendar getLunarCalendar(Context context, Calendar cal) {
        double lat = AppSettings.getCurrentLatitude();
        double lon = AppSettings.getCurrentLongitude();
        // cal gives both date and time. The offset is taken at that moment, so a daylight-saving
        // change on that date is followed. 55.75 becomes "55N45".
        return new app.lunar.LunarCalendar(cal, cal, AppSettings.getOffsetHours(cal.getTimeInMillis()),
                degreesPart(lat) + latitudeDirection(lat) + minutesPart(lat),
                degreesPart(lon) + longitudeDirection(lon) + minutesPart(lon), context);
    }

    /**
     * The lunar month (1 = Vaishakha .. 12 = Chaitra) that begins at the new moon newMoon: the
     * sidereal sign of the Sun at that moment (1 = Mesha .. 12 = Mina).
     */
    public static int getLunarMonth(Context context, Calendar newMoon, app.data.SeriesTables tables) {
        // tropical is false, so the Sun's sign is sidereal.
        return getLunarCalendar(context, newMoon).getDay(app.lunar.LunarCalendar.SUN, false, tables).getNumber();
    }


    // ---- mantras ----

    // The mantras catalogue shipped with the app, read once.
    private static JSONObject mantraCatalogue;
    // The catalogue's mantras, built once and shared by every screen.
    private static ArrayList<Mantra> allMantras;

    private static synchronized JSONObject readMantraCatalogue(Context context) {
        // Static synchronized methods share the class lock with loadAllMantras, which calls this
        // while already holding it.
        if (mantraCatalogue == null) {
            try (InputStream in = context.getAssets().open("mantras/catalogue.json")) {
                // The whole asset is collected as bytes before decoding, so a multi-byte UTF-8
                // character is never split between two reads.
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                mantraCatalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // The cache stays null on failure, so the next call tries the read again.
                throw new IllegalStateException("The mantras catalogue can't be read", e);
            }
        }
        return mantraCatalogue;
    }

    /**
     * All mantras of the catalogue, in its order: a mantra's index is its position and its id in
     * the categories is index + 1. The same objects are returned on every call, so a folder set on
     * one mantra is seen by every screen.
     */
    public static synchronized ArrayList<Mantra> loadAllMantras(Context context) {
        if (allMantras == null) {
            ArrayList<Mantra> mantras = new ArrayList<>();
            try {
                JSONArray items = readMantraCatalogue(context).getJSONArray("mantras");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // name, duration, type, sound, key and size are required and throw when
                    // missing; only url falls back to "". The position i becomes the mantra's
                    // index.
                    mantras.add(new Mantra(item.getString("name"), item.getString("duration"), item.getInt("type"),
                            item.getString("sound"), item.getString("key"), item.optString("url", ""), i,
                            item.getLong("size")));
                }
            } catch (JSONException e) {
                throw new IllegalStateException("The mantras catalogue can't be read", e);
            }
            // The list is stored only once complete, so a failure never leaves a half-filled
            // cache.
            allMantras = mantras;
        }
        return allMantras;
    }

    /**
     * The catalogue's categories of one type: 0 weekdays, 1 gods, 2 planets, 3 the categories
     * list, 5 the special days. A name written "@string/x" is the app's string x, so names follow
     * the app's language. Each call builds new objects.
     */
    public static ArrayList<MantraCategory> loadPlaylists(Context context, int type) {
        ArrayList<MantraCategory> categories = new ArrayList<>();
        try {
            JSONArray items = readMantraCatalogue(context).getJSONArray("categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Categories of other types are skipped, so the result keeps the catalogue's order
                // within the type.
                if (item.getInt("type") != type) {
                    continue;
                }
                String name = item.getString("name");
                if (name.startsWith("@string/")) {
                    // "@string/" is 8 characters, so "@string/gods" looks up the string resource
                    // named gods.
                    name = context.getString(context.getResources().getIdentifier(name.substring(8), "string",
                            context.getPackageName()));
                }
                ArrayList<Integer> ids = new ArrayList<>();
                JSONArray idArray = item.getJSONArray("mantras");
                for (int j = 0; j < idArray.length(); j++) {
                    ids.add(idArray.getInt(j));
                }
                // event is optional and falls back to "".
                categories.add(new MantraCategory(item.getString("id"), name, type, ids, item.optString("event", "")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("The mantras catalogue can't be read", e);
        }
        return categories;
    }

    /**
     * Works out the calendar events of a day, so that the event stored for it
     * (AppSettings.getPanchaDateEvent) is current.
     */
    public static void updateCalendar(Context context, java.util.Calendar calendar, paladin.com.mantra.ui.VedicCalendar vedicCalendar) {
        // Runs the calculation only for its effect on the stored event; nothing is returned.
        vedicCalendar.calculateEventsAtDate(calendar);
    }

    /**
     * Today's special-day category: the special-day list (type 5) whose id is "event_" followed by
     * the calendar event stored for today, or null when there is none.
     */
    public static MantraCategory getTodayCategory(Context context, MantraPlaylistManager manager) {
        // Example: a stored event 4 looks for the playlist with id "event_4". Only radio playlists
        // are searched.
        String id = "event_" + app.prefs.AppSettings.getPanchaDateEvent();
        for (Object item : manager.getRadioPlaylists()) {
            if (id.equals(((MantraCategory) item).getId())) {
                return (MantraCategory) item;
            }
        }
        return null;
    }

    /**
     * Fills the shuffle footer of a list of mantras and tells whether some of them must be
     * downloaded first: true means a tap opens the download dialog, false that it shuffles.
     */
    public static boolean updateFooter(MainActivityInterface host, List mantras, TextView footerText, ImageView shuffleIcon) {
        boolean needsDownload = false;
        for (Object item : mantras) {
            Mantra mantra = (Mantra) item;
            // The first mantra that has a download URL and is not yet loaded settles the answer;
            // an empty list gives false.
            if (!TextUtils.isEmpty(mantra.getDownloadUrl()) && !host.checkIsPremiumMantraLoaded(mantra)) {
                needsDownload = true;
                break;
            }
        }
        footerText.setText(needsDownload ? R.string.mantras_footer_download : R.string.mantras_footer_shuffle);
        // The icon is hidden while a download is due, because a tap then opens the download dialog
        // instead of shuffling.
        shuffleIcon.setVisibility(needsDownload ? View.GONE : View.VISIBLE);
        return needsDownload;
    }

    /**
     * Whether a point, in the coordinates of the view's parent, falls on the view as it is drawn
     * (its translation included).
     */
    public static boolean hitTest(View view, int x, int y) {
        // Translations are rounded to whole pixels, and the edges count as inside.
        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        return x >= view.getLeft() + tx && x <= view.getRight() + tx
                && y >= view.getTop() + ty && y <= view.getBottom() + ty;
    }

    public static boolean isValidIndex(List list, int index) {
        // A null list is never a valid index.
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * Starts or stops a view's blinking: it fades out and back in over the given milliseconds,
     * the given number of times.
     */
    public static void blinkView(boolean blink, View view, int durationMs, int repeatCount) {
        if (blink) {
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(durationMs);
            // REVERSE makes each repeat run the opposite way, so the view fades out and back in.
            animation.setRepeatMode(Animation.REVERSE);
            // repeatCount 1 gives one fade out and one fade in; Animation.INFINITE (-1) blinks
            // until clearAnimation.
            animation.setRepeatCount(repeatCount);
            view.startAnimation(animation);
        } else {
            view.clearAnimation();
        }
    }

    /**
     * Lets a one-line text scroll endlessly when it is too long to show. The platform's marquee
     * has a fixed speed, so the speed given is not applied.
     */
    public static void setMarqueeSpeed(TextView textView, int speed) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        // The platform runs a marquee only on a selected or focused view, so selecting it starts
        // the scroll.
        textView.setSelected(true);
    }

    // Drops a leading byte order mark and the blanks around a text.
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // Only one leading mark is dropped, before the trim.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }

    /**
     * Puts an HTML fragment into a page in the app's text colour and font size, on a transparent
     * background.
     */
    public static String wrapInHtml(Context context, String body) {
        // The mask drops the alpha byte, e.g. 0xFF336699 gives "#336699".
        String color = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.mantras_info_text));
        return "<html><head><meta charset=\"utf-8\"><style>body{color:" + color
                + ";background-color:transparent;font-family:sans-serif;font-size:16px;margin:0 16px;}</style></head><body>"
                + body + "</body></html>";
    }

    /**
     * Shows a fragment in a container, replacing what is there. A transition, when given, is
     * applied; a back-stack name, when given, puts the change on the back stack under it.
     */
    public static void replaceFragment(FragmentManager manager, int containerId, Fragment fragment, String tag,
                                       Integer transition, String backStackName) {
        buildReplace(manager, containerId, fragment, tag, transition, backStackName).commit();
    }

    /**
     * Same as replaceFragment, but the change is committed even after the activity's state was
     * saved; the back-stack name is used only when addToBackStack is true.
     */
    public static void replaceFragmentAllowingStateLoss(FragmentManager manager, int containerId, Fragment fragment,
                                                        String tag, Integer transition, String backStackName,
                                                        boolean addToBackStack) {
        // backStackName is passed on only when addToBackStack is true, so a name alone adds
        // nothing to the back stack.
        buildReplace(manager, containerId, fragment, tag, transition, addToBackStack ? backStackName : null)
                .commitAllowingStateLoss();
    }

    private static FragmentTransaction buildReplace(FragmentManager manager, int containerId, Fragment fragment,
                                                    String tag, Integer transition, String backStackName) {
        // Both replace variants share this setup and differ only in how they commit.
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment, tag);
        if (transition != null) {
            transaction.setTransition(transition);
        }
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        return transaction;
    }

    // ---- playback, radio, server, account ----

    /**
     * Keeps the data of the radio mantra the server chose, with its channel, until the next
     * playback starts; the listening record of that playback names it.
     */
    public static void applyMantraData(JSONObject mantraData, MantraPlaylistManager.StreamSource streamSource) {
        AppSettings.setRadioMantraData(mantraData.toString());
        // Stored as a string: "0" for the NORRIDOR source, "1" for any other.
        AppSettings.setRadioMantraChannel(streamSource == MantraPlaylistManager.StreamSource.NORRIDOR ? "0" : "1");
    }

    /**
     * Ends the listening record of the playback before a new one: when a radio mantra was heard,
     * its record (user, channel, mantra data, seconds listened, seeks) is queued in the database
     * for NorridorRequests.sendRadioStat, off the main thread. The counters start again from 0.
     */
    public static void prepareNewPlayback() {
        double listened = AppSettings.getRadioStatMantraListened();
        String mantraData = AppSettings.getRadioMantraData();
        // A record is made only if something was heard and the mantra data is known.
        if (listened > 0 && !TextUtils.isEmpty(mantraData)) {
            try {
                JSONObject record = new JSONObject();
                record.put("user_id", AppSettings.getRadioUserId());
                record.put("radio_id", AppSettings.getRadioMantraChannel());
                record.put("mantra", new JSONObject(mantraData));
                record.put("listened", listened);
                record.put("slides", AppSettings.getRadioStatSlidesCount());
                record.put("time", System.currentTimeMillis() / 1000);
                // The entity is built on this thread, so the background task only inserts it.
                final radiostat.RadioStatEntity entity = new radiostat.RadioStatEntity(record.toString());
                // Room-style database writes must stay off the main thread, so the insert runs on
                // the io scheduler.
                io.reactivex.schedulers.Schedulers.io().scheduleDirect(() ->
                        NavamsaApplication.getInstance().getDatabase().getRadioStatDao().insert(entity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The counters and mantra data are reset even when no record was made or the JSON failed,
        // so the next playback starts from zero.
        AppSettings.setRadioMantraListened(0);
        AppSettings.setRadioSlidesCount(0);
        AppSettings.setRadioMantraData("");
    }

    /**
     * Closing the player ends the current playback: its listening record is queued as before a
     * new one.
     */
    public static void onPlayerClosed() {
        // Goes through the same path as a new playback, so the last playback's record is not lost
        // when the player closes.
        prepareNewPlayback();
    }

    // The device model the server's login is told about, e.g. "Google Pixel 5".
    public static String getDeviceId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void saveRawResponse(String response) {
        AppSettings.setRadioLoginAnswer(response);
    }

    /**
     * A server date "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 for "" or any text that is not such
     * a date.
     */
    public static long parseDate(String date) {
        try {
            // Parsed in the device's time zone; "" and malformed text throw ParseException and
            // give 0.
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /**
     * Applies the subscription status the radio server reports, together with the store purchase,
     * as the promo dialogs do.
     */
    public static void notifyRadioStatus(ui.RadioStatus status, MainActivityInterface activity) {
        // The stored SKU and expiry make the store side's status, which is passed together with
        // the server's.
        ui.RadioStatus goldStatus = new ui.RadioStatus(AppSettings.getGoldYearSkuId(), AppSettings.getPurchaseSkuExpiry());
        ZodiacTextHelper.applySubscriptions(goldStatus, status, activity);
    }

    // Bytes free for this app in the folder's storage.
    public static long getFreeSpace(File dir) {
        return dir.getUsableSpace();
    }

    // ---- settings, location, reminders, affirmations ----

    /**
     * An offset from UTC, given in seconds, in the form the time-zone lists use: 19800 gives
     * "+5:30", -10800 gives "-3:00" and 0 gives "0:00". Every stored time-zone name has this form.
     */
    public static String formatOffset(int offsetSeconds) {
        // Zero has no sign, so it is handled first.
        if (offsetSeconds == 0) {
            return "0:00";
        }
        // Seconds are dropped, e.g. 20700 gives 345 minutes and "+5:45".
        int minutes = Math.abs(offsetSeconds) / 60;
        return (offsetSeconds < 0 ? "-" : "+") + (minutes / 60) + ":" + String.format(Locale.US, "%02d", minutes % 60);
    }

    // The stored birth date as the settings show it, e.g. "05.03.1990".
    public static String getBirthDateText() {
        // The month is stored 0-based, so stored 2 shows as "03".
        return String.format(Locale.US, "%02d.%02d.%04d",
                AppSettings.getBirthDay(), AppSettings.getBirthMonth() + 1, AppSettings.getBirthYear());
    }

    // The stored birth time as the settings show it: hours unpadded, minutes padded, e.g. "7:05".
    public static String getBirthTimeText() {
        // Example: hour 7 and minute 5 give "7:05".
        return AppSettings.getBirthHour() + ":" + String.format(Locale.US, "%02d", AppSettings.getBirthMinute());
    }

    /**
     * The app's version name; with the build number in brackets when asked for, e.g. "3.1 (45)".
     */
    public static String getAppVersion(boolean withBuildNumber) {
        Context context = NavamsaApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName != null ? info.versionName : "";
            // A missing versionName gives "" before the build number, e.g. " (45)".
            return withBuildNumber ? version + " (" + info.getLongVersionCode() + ")" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Whether the list holds the index (the lists of used affirmation indexes hold Integers).
    public static boolean containsIndex(int index, List list) {
        // The int is boxed to an Integer, so only Integer elements can match.
        return list.contains(index);
    }

    /**
     * Draws a laid-out view into a bitmap of its size. When opaque is true, the bitmap is white
     * first, so that transparent parts stay white in apps that drop transparency.
     */
    public static Bitmap captureViewBitmap(Context context, View view, boolean opaque) {
        // createBitmap refuses a size of 0, so a view not yet laid out gives a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (opaque) {
            // The white comes before the view draws, so it shows only where the view is
            // transparent.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the image as a PNG in the cache's share folder and returns its content URI from the
     * app's FileProvider, or null when it can't be written.
     */
    private static Uri saveShareImage(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        // The name is always the same, so each new share image overwrites the previous one.
        File file = new File(dir, "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The authority must be the one the app's FileProvider declares, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // Sends the image to Instagram; without Instagram installed, to any app that takes images.
    public static void shareImageToInstagram(Context context, Bitmap bitmap) {
        // A save failure gives null, which shareToInstagram ignores.
        shareToInstagram(context, saveShareImage(context, bitmap));
    }

    // Sends the image to an app the user picks.
    public static void shareImage(Context context, Bitmap bitmap) {
        shareImage(context, saveShareImage(context, bitmap));
    }

    private static Intent buildImageShareIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app gets read access to the content URI only through this flag.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // The channel every reminder notification is posted on.
    private static final String REMINDER_CHANNEL_ID = "Norridor_reminder";

    // The reminder events, by the ids the receiver knows: 0 solar eclipse, 2 lunar eclipse,
    // 3 ekadashi, 4 full moon, 5 new moon. Timings: 0 the day before, 1 the same day.
    private static final int[] REMINDER_EVENTS = {0, 2, 3, 4, 5};

    // Creates the reminders' notification channel (a channel that exists already is kept).
    public static void initNotificationChannels(Context context, NotificationManager notificationManager) {
        // IMPORTANCE_HIGH makes the reminders pop up on screen.
        NotificationChannel channel = new NotificationChannel(REMINDER_CHANNEL_ID,
                context.getString(R.string.notifications), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    // Whether the user has switched off this app's notifications.
    public static boolean areNotificationsDisabled(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Whether reminders may be set at their exact time: from Android 12 on, that takes the user's
     * grant of exact alarms.
     */
    public static boolean hasNotificationPermission(Context context) {
        // Before Android 12 (S), exact alarms need no grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmManager.canScheduleExactAlarms();
    }

    /**
     * Drops the reminder alarms set under the previous notification preferences and sets those of
     * the current ones; the notification settings call it when they close.
     */
    public static void clearPendingState(Context context) {
        // A null context, e.g. from a closed screen, skips the update.
        if (context != null) {
            updateNotifications(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }

    // Alarms don't survive a reboot, so they are all set again.
    public static void handleBootCompleted(Context context) {
        updateNotifications(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Sets the reminders up: every reminder alarm is cancelled, then the events of this month and
     * the next are calculated, and each found event sets the next reminder of its kind through
     * notifyEvent, for the events and timings switched on. The events are calculated again at the
     * start of every month (EventCalculationBroadcastReceiver) and the whole is refreshed daily
     * (NotificationWorker).
     */
    public static void updateNotifications(Context context, NotificationManager notificationManager) {
        // The channel is ensured first so reminders set below can be posted.
        initNotificationChannels(context, notificationManager);
        // Clearing all slots and their stored times first lets scheduleReminder's "earlier alarm
        // wins" check start fresh.
        for (int eventId : REMINDER_EVENTS) {
            cancelReminder(context, eventId, 0);
            cancelReminder(context, eventId, 1);
        }
        VedicCalendar calendar = new VedicCalendar(context);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // This month's events and then the next month's are calculated; each found event reaches
        // notifyEvent.
        calendar.calculateEclipseAtDate(month);
        month.add(Calendar.MONTH, 1);
        calendar.calculateEclipseAtDate(month);
        // month now holds the next month's 1st, so the recalculation runs then.
        scheduleMonthlyCalculation(context, month);
        // KEEP leaves work already queued as it is, so repeated updates don't restart the daily
        // schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("notification_refresh", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(NotificationWorker.class, 1, TimeUnit.DAYS).build());
    }

    /**
     * Called by VedicCalendar for every event it finds. For an event switched on, its reminders
     * (the day before and the same day, as switched on) are set, unless a reminder of the same
     * kind is already set for an earlier time still to come. consecutive means the event goes on
     * from the previous day: that day's reminders then announce both days.
     */
    public static void notifyEvent(Context context, int eventId, CalendarDay day, boolean consecutive) {
        if (!isReminderEventEnabled(eventId)) {
            return;
        }
        Calendar eventDay = day.getCalendar();
        // The reminders move to the previous day, the event's first day, and their texts cover
        // both days.
        if (consecutive) {
            eventDay.add(Calendar.DAY_OF_MONTH, -1);
            scheduleReminder(context, eventId, 0, eventDay, "tomorrow_and_after");
            scheduleReminder(context, eventId, 1, eventDay, "today_and_tomorrow");
        } else {
            scheduleReminder(context, eventId, 0, eventDay, "tomorrow");
            scheduleReminder(context, eventId, 1, eventDay, "today");
        }
    }

    /**
     * Unknown ids give false; the solar and lunar eclipse (0 and 2) share one switch.
     */
    private static boolean isReminderEventEnabled(int eventId) {
        switch (eventId) {
            case 0:
            case 2:
                return AppSettings.isNotifyZatmenie();
            case 3:
                return AppSettings.isNotifyEkadashi();
            case 4:
                return AppSettings.isNotifyPolnolunie();
            case 5:
                return AppSettings.isNotifyNovolunie();
            default:
                return false;
        }
    }

    // One alarm slot per event and timing.
    private static int reminderRequestCode(int eventId, int timing) {
        // Event ids 0..5 with timings 0 and 1 use codes 100..111, clear of the 99 used by
        // scheduleMonthlyCalculation. Example: event 3, timing 1 gives 107.
        return 100 + eventId * 2 + timing;
    }

    /**
     * The reminder fires at the chosen time of the event's day (timing 1) or of the day before
     * (timing 0). A time already past sets nothing.
     */
    private static void scheduleReminder(Context context, int eventId, int timing, Calendar eventDay, String reminderType) {
        // A timing switched off sets no alarm and keeps its stored time.
        if (!(timing == 0 ? AppSettings.isNotifyBeforeOneDay() : AppSettings.isNotifySameDay())) {
            return;
        }
        String time = timing == 0 ? AppSettings.getNotifyBeforeOneDayTime() : AppSettings.getNotifySameDayTime();
        Calendar target = (Calendar) eventDay.clone();
        // Times are stored as "H:mm" or "HH:mm", e.g. "9:30" gives 9 and 30.
        target.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, time.indexOf(":"))));
        target.set(Calendar.MINUTE, Integer.parseInt(time.substring(time.indexOf(":") + 1)));
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // Example: an event on the 12th with "20:00" before-one-day sets the alarm for the 11th at
        // 20:00.
        if (timing == 0) {
            target.add(Calendar.DAY_OF_MONTH, -1);
        }
        long now = System.currentTimeMillis();
        long targetTime = target.getTimeInMillis();
        long scheduled = AppSettings.getReminderAlarmTime(eventId, timing);
        // A later event never replaces an earlier pending one of the same kind. An earlier one
        // replaces a later one, because the same request code and FLAG_UPDATE_CURRENT reuse the
        // pending intent.
        if (targetTime <= now || (scheduled > now && scheduled < targetTime)) {
            return;
        }
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        // The receiver gets the event and the reminder text type through these extras.
        intent.putExtra("event_id", eventId);
        intent.putExtra("reminder_type", reminderType);
        intent.putExtra("android.intent.extra.ALARM_TARGET_TIME", targetTime);
        // One request code per event and timing means at most one pending alarm for each.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderRequestCode(eventId, timing), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the grant of exact alarms, the alarm comes within the system's window instead.
        if (hasNotificationPermission(context)) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        }
        // The stored time is what the next call compares against.
        AppSettings.setReminderAlarmTime(eventId, timing, targetTime);
    }

    private static void cancelReminder(Context context, int eventId, int timing) {
        // Extras play no part in PendingIntent matching, so this bare intent finds the alarm
        // scheduleReminder set. FLAG_NO_CREATE returns null when there is none.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderRequestCode(eventId, timing),
                new Intent(context, NotificationBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // The stored time is cleared even without an alarm, so it never points to a cancelled
        // reminder.
        AppSettings.setReminderAlarmTime(eventId, timing, 0L);
    }

    // Calculates the events again on the first day of the given month, shortly after midnight.
    private static void scheduleMonthlyCalculation(Context context, Calendar month) {
        Calendar start = (Calendar) month.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 5);
        start.set(Calendar.SECOND, 0);
        // The fixed code 99 with FLAG_UPDATE_CURRENT keeps one monthly alarm; set is inexact, so
        // it may come a little after 00:05.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 99,
                new Intent(context, EventCalculationBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), pendingIntent);
    }

    // ---- main screen, purchases, analytics ----

    /**
     * True while a subscription is stored (silver or gold): the purchase SKU is set.
     */
    public static boolean hasSubscription() {
        // Only the stored SKU is checked here.
        return !TextUtils.isEmpty(AppSettings.getGoldYearSkuId());
    }

    /**
     * Premium means any subscription.
     */
    public static boolean isPremium() {
        return hasSubscription();
    }

    public static boolean hasPremiumAccess() {
        return hasSubscription();
    }

    /**
     * A subscription that is not a silver one.
     */
    public static boolean isGoldSubscription() {
        // Example: a SKU containing "silver" is not gold, while any other non-empty SKU is.
        return hasSubscription() && !AppSettings.getGoldYearSkuId().contains("silver");
    }

    /**
     * The device's region (not the app language) is Russia.
     */
    public static boolean isRuRegion(Context context) {
        // The first locale of the system's list is used, not the app's own configuration.
        Locale region = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0);
        return "RU".equalsIgnoreCase(region.getCountry());
    }

    /**
     * In Russia the store can't take payments: purchases go through the Telegram bot.
     */
    public static boolean useTelegramPayments(Context context) {
        return isRuRegion(context);
    }

    /**
     * Where store purchases fail (Telegram payments), the premium screen invites the user to
     * write about purchase problems.
     */
    public static boolean shouldShowPurchaseInvitation(Context context) {
        return useTelegramPayments(context);
    }

    /**
     * Shows text + highlighted, the highlighted part in the given colour.
     */
    public static void setHighlightedText(String text, String highlighted, int color, TextView textView) {
        // The span covers only the appended part, e.g. "Price: " + "5$" colours characters 7..9.
        android.text.SpannableString spannable = new android.text.SpannableString(text + highlighted);
        spannable.setSpan(new android.text.style.ForegroundColorSpan(color), text.length(),
                text.length() + highlighted.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Shows the text with an icon before it (iconFirst) or after it, the icon scaled to the text
     * height.
     */
    public static void setTextWithIcon(Context context, TextView textView, String text, int iconRes, boolean iconFirst) {
        android.graphics.drawable.Drawable icon = androidx.core.content.ContextCompat.getDrawable(context, iconRes);
        if (icon == null) {
            textView.setText(text);
            return;
        }
        // The icon is a square as tall as the text size in pixels.
        int size = (int) textView.getTextSize();
        icon.setBounds(0, 0, size, size);
        // Two spaces are added: one is covered by the icon and one keeps it apart from the text.
        android.text.SpannableString spannable = new android.text.SpannableString(iconFirst ? "  " + text : text + "  ");
        // The icon replaces the first character, or the last one when it comes after the text.
        int at = iconFirst ? 0 : spannable.length() - 1;
        spannable.setSpan(new android.text.style.ImageSpan(icon, android.text.style.ImageSpan.ALIGN_BOTTOM),
                at, at + 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
