/*
 * Sets up app-wide services when the process starts and hands them out afterwards. onCreate stores
 * the static instance, reads the server URL and registers the analytics providers. The database,
 * downloader, component and typefaces are created on first request and then reused. Static helpers
 * that go through instance work only after onCreate has run. getPlanetEntry combines the device
 * time zone and the stored birth place to ask LunarCalendar for a sign.
 */
package paladin.com.mantra;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.room.Room;
import androidx.work.Configuration;

import java.util.Calendar;
import java.util.TimeZone;

import analytics.AnalyticsManager;
import analytics2.AmplitudeAnalyticsProvider;
import analytics2.FirebaseAnalyticsProvider;
import app.data.SeriesTables;
import app.injection.component.DaggerApplicationComponent;
import app.lunar.LunarCalendar;
import app.moon.AppUtils;
import app.moon.RxBus;
import app.prefs.AppSettings;
import paladin.com.mantra.data.room.AppRoomDatabase;
import paladin.com.mantra.injection.component.ApplicationComponent;
import paladin.com.mantra.utils.BottomSheetDialogUtils;
import request.Downloader;

/**
 * The app's Application: holds the app-wide component, the typefaces, the database, the download
 * queue and the event bus, and the constants the calendar colours its days with.
 */
public class NavamsaApplication extends Application implements Configuration.Provider {

    /**
     * Null until onCreate runs; getInstance returns it as it is.
     */
    public static NavamsaApplication instance;

    // Base URLs of the app's server, tried in order; filled at start-up from the setting.
    public static String[] baseUrls = new String[0];

    // Day colours of the month grid; the "Disabled" ones mark days outside the chosen month.
    public static final int goodDayColor = 0xFF66BB6A;
    public static final int bestDayColor = 0xFF2E7D32;
    public static final int badDayColor = 0xFFE53935;
    public static final int ekadashiDayColor = 0xFFFB8C00;
    public static final int newMoonDayColor = 0xFF3949AB;
    public static final int fullMoonDayColor = 0xFFFDD835;
    public static final int solarEclipseDayColor = 0xFF546E7A;
    public static final int lunarEclipseDayColor = 0xFF8E24AA;
    /**
     * Each Disabled colour repeats its counterpart's red, green and blue with the alpha byte
     * lowered from FF to 66, so the same hue is drawn fainter.
     */
    public static final int goodDayColorDisabled = 0x6666BB6A;
    public static final int bestDayColorDisabled = 0x662E7D32;
    public static final int badDayColorDisabled = 0x66E53935;
    public static final int ekadashiDayColorDisabled = 0x66FB8C00;
    public static final int newMoonDayColorDisabled = 0x663949AB;
    public static final int fullMoonDayColorDisabled = 0x66FDD835;
    public static final int solarEclipseDayColorDisabled = 0x66546E7A;
    public static final int lunarEclipseDayColorDisabled = 0x668E24AA;
    public static final int blackColor = 0xFF000000;
    public static final int disabledDayTextColor = 0xFF9E9E9E;

    // Asset folder of the HTML and plist texts.
    private static final String INFO_PATH = "info/";

    private ApplicationComponent component;
    private AppRoomDatabase database;
    private Downloader downloader;
    /**
     * Created with the application and final, so every getScheduler call returns the same bus.
     */
    private final RxBus scheduler = new RxBus();
    private Typeface fontLight;
    private Typeface fontBook;
    private Typeface fontMedium;
    private Typeface fontDemi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything that reaches the application through getInstance later in
        // start-up finds it.
        instance = this;
        // A one-element array holding the stored server URL, read here at start-up.
        baseUrls = new String[]{AppSettings.getServerBaseUrl()};
        // The manager is initialised before its router is used, then both providers are added to
        // it, Firebase first.
        AnalyticsManager.init(this);
        AnalyticsManager.getInstance().getRouter().addProvider(new FirebaseAnalyticsProvider(this));
        AnalyticsManager.getInstance().getRouter().addProvider(new AmplitudeAnalyticsProvider(this));
        BottomSheetDialogUtils.createInstance();
    }

    public static NavamsaApplication getInstance() {
        return instance;
    }

    public static NavamsaApplication from(Context context) {
        // Casts the application context, so it throws ClassCastException if the process's
        // Application is another class.
        return (NavamsaApplication) context.getApplicationContext();
    }

    // WorkManager starts on demand with this configuration (the reminder refresh is its only work).
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    // The app-wide component, built on first use; it holds one instance of each shared object.
    public ApplicationComponent getComponent() {
        if (component == null) {
            component = new DaggerApplicationComponent(this);
        }
        return component;
    }

    public static String getInfoPath() {
        return INFO_PATH;
    }

    // Developer builds only; the app as users run it is neither.
    public static boolean isDebug() {
        return false;
    }

    public static boolean isInitialized() {
        return false;
    }

    // ---- typefaces (assets/fonts) ----

    private Typeface font(String name) {
        // Reads a font file from assets/fonts; each getter below caches its result, so each file
        // is loaded once.
        return Typeface.createFromAsset(getAssets(), "fonts/" + name);
    }

    public Typeface getFontLight() {
        if (fontLight == null) {
            fontLight = font("light.ttf");
        }
        return fontLight;
    }

    public Typeface getFontBook() {
        if (fontBook == null) {
            fontBook = font("book.ttf");
        }
        return fontBook;
    }

    public Typeface getFontMedium() {
        if (fontMedium == null) {
            fontMedium = font("medium.ttf");
        }
        return fontMedium;
    }

    public Typeface getFontDemi() {
        if (fontDemi == null) {
            fontDemi = font("demi.ttf");
        }
        return fontDemi;
    }

    /**
     * Static shortcut that needs instance to be set, otherwise it throws NullPointerException.
     */
    public static Typeface getDemiFont() {
        return instance.getFontDemi();
    }

    // The typefaces of TextViewWithFont's font types 1-8.
    public Typeface getFirstTypeface() {
        return getFontLight();
    }

    public Typeface getSecondTypeface() {
        return getFontBook();
    }

    public Typeface getThirdTypeface() {
        return getFontMedium();
    }

    /**
     * The default type reuses the book face, the same one as the second type.
     */
    public Typeface getDefaultTypeface() {
        return getFontBook();
    }

    public Typeface getFifthTypeface() {
        return getFontDemi();
    }

    /**
     * The sixth to eighth types derive a styled Typeface from a cached face on each call rather
     * than caching the result.
     */
    public Typeface getSixthTypeface() {
        return Typeface.create(getFontDemi(), Typeface.BOLD);
    }

    public Typeface getSeventhTypeface() {
        return Typeface.create(getFontBook(), Typeface.ITALIC);
    }

    public Typeface getEighthTypeface() {
        return Typeface.create(getFontMedium(), Typeface.ITALIC);
    }

    // ---- positions ----

    // A body's place in the zodiac: the sign number, 1-12.
    public static class PlanetEntry {
        public final int value;

        PlanetEntry(int value) {
            this.value = value;
        }
    }

    /**
     * The sign of a body (1 Sun, 2 Moon) at the given moment, read as the device's local time,
     * seen from the birth place.
     */
    public static PlanetEntry getPlanetEntry(Context context, int body, long millis) {
        Calendar moment = Calendar.getInstance();
        moment.setTimeInMillis(millis);
        // The offset from UTC at that instant, daylight saving included, in hours; for example,
        // 10,800,000 ms for UTC+3 gives 3.0.
        double offsetHours = TimeZone.getDefault().getOffset(millis) / 3600000.0;
        double lat = AppSettings.getBirthLatitude();
        double lng = AppSettings.getBirthLongitude();
        // Latitude and longitude are passed to LunarCalendar as text, each joined from AppUtils'
        // degree part, direction and minute part.
        String latText = AppUtils.degreesPart(lat) + AppUtils.latitudeDirection(lat) + AppUtils.minutesPart(lat);
        String lngText = AppUtils.degreesPart(lng) + AppUtils.longitudeDirection(lng) + AppUtils.minutesPart(lng);
        LunarCalendar.LunarDay day = new LunarCalendar(moment, moment, offsetHours, latText, lngText, context)
                .calculate(body, false, new SeriesTables(context));
        // The calculated day's number becomes the entry's value.
        return new PlanetEntry(day.getNumber());
    }

    // ---- network ----

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline, and so does a network that
        // is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isNetworkAvailable();
    }

    // ---- shared services ----

    // NorridorRequests.sendRadioStat reads and deletes the sent records on the main thread.
    public synchronized AppRoomDatabase getDatabase() {
        if (database == null) {
            // One Room database per process over the file "app_database"; the synchronized getter
            // keeps two threads from opening it twice.
            database = Room.databaseBuilder(this, AppRoomDatabase.class, "app_database").allowMainThreadQueries().build();
        }
        return database;
    }

    public synchronized Downloader getDownloader() {
        // Lazy and synchronized like the database, so every caller shares one download queue.
        if (downloader == null) {
            downloader = new Downloader();
        }
        return downloader;
    }

    // The app's event bus.
    public RxBus getScheduler() {
        return scheduler;
    }
}
