/*
 * Fills a share card for one calendar day from the given root view. populate binds every view,
 * then sets the ring background, zodiac sign, moon image, weekday planet, lunar day text, gradient
 * circle, color dots, descriptions and a date caption. Most appearance choices branch on the event
 * code from AppSettings.getScreenDateEvent(), which is read again on each call, so text colors,
 * ring, hint and which layouts are visible all follow that one setting. init must run before
 * getInstance returns a usable object, and the view fields keep whatever layout was last passed to
 * populate.
 */
package app.moon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prolificinteractive.materialcalendarview.AppLocale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.calendar.LunarDateInfoFragment;
import app.descriptions.DescriptionPair;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

public class MoonShareScreen {

    /**
     * background receives the event ring drawable; circleBackground receives both an event tint
     * and a zodiac/weekday gradient background.
     */
    ImageView background;
    ImageView circleBackground;

    ConstraintLayout shareScreen;

    ImageView zodiac;
    ImageView planet;
    ImageView moon;

    TextView moonZodiacTitle;
    TextView moonZodiacDesc;

    TextView weekdayPlanetTitle;
    TextView weekdayPlanetDesc;

    TextView lunarDayTitle;
    TextView lunarDayDesc;

    TextView specialDay;
    TextView moonCalendarDay;
    TextView colorsCaption;
    TextView specialCaption;

    RelativeLayout colorsLayout;
    RelativeLayout specialDayLayout;
    RelativeLayout commonDayLayout;

    /**
     * Dot slots filled in order by setColorDots, so at most five day colors can be shown.
     */
    ImageView color1;
    ImageView color2;
    ImageView color3;
    ImageView color4;
    ImageView color5;

    /**
     * Receive the four description lines that updateDescriptions loads for events 0, 2, 4 and 5.
     */
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;


    private static MoonShareScreen instance;
    private MoonShareScreen() {
    }
    /**
     * Returns null until init has been called.
     */
    public static MoonShareScreen getInstance() {
        return instance; }

    /**
     * A repeated call keeps the existing instance, along with the views it last bound.
     */
    public static void init() {
        if(instance == null) {
            instance = new MoonShareScreen();
        }
     }

    /**
     * A null view leaves the previous bindings in place. findViewById returns null for an id
     * missing from the layout, so the layout must contain all of these ids before the setters
     * below run.
     */
    private void bindViews(View view) {
        if (view != null) {
            background = view.findViewById(R.id.ivBackground);
            moon = view.findViewById(R.id.ivMoon);
            circleBackground = view.findViewById(R.id.ivCircleBgr);
            zodiac = view.findViewById(R.id.ivZodiac);
            planet = view.findViewById(R.id.ivPlanet);
            moonZodiacTitle = view.findViewById(R.id.tvMoonZodiacTitle);
            moonZodiacDesc = view.findViewById(R.id.tvMoonZodiacDesc);
            weekdayPlanetTitle = view.findViewById(R.id.tvWeekdayPlanetTitle);
            weekdayPlanetDesc = view.findViewById(R.id.tvWeekdayPlanetDesc);
            lunarDayTitle = view.findViewById(R.id.tvLunarDayTitle);
            lunarDayDesc = view.findViewById(R.id.tvLunarDayDesc);
            moonCalendarDay = view.findViewById(R.id.tvMoonCalendarDay);
            specialDay = view.findViewById(R.id.tvSpecialDay);
            colorsCaption = view.findViewById(R.id.tvColorsCaption);
            specialCaption = view.findViewById(R.id.tvSpecialCaption);
            shareScreen = view.findViewById(R.id.clShareScreen);

            colorsLayout = view.findViewById(R.id.rlColors);

            color1 = view.findViewById(R.id.ivColor1);
            color2 = view.findViewById(R.id.ivColor2);
            color3 = view.findViewById(R.id.ivColor3);
            color4 = view.findViewById(R.id.ivColor4);
            color5 = view.findViewById(R.id.ivColor5);

            text1 = view.findViewById(R.id.tv1);
            text2 = view.findViewById(R.id.tv2);
            text3 = view.findViewById(R.id.tv3);
            text4 = view.findViewById(R.id.tv4);

            specialDayLayout = view.findViewById(R.id.rlSpecialDay);
            commonDayLayout = view.findViewById(R.id.rlCommonDay);
        }
    }

    // Event codes: 0 solar eclipse, 2 lunar eclipse, 3 ekadashi, 4 full moon, 5 new moon
    private int getPrimaryColor() {
        // Codes 0 and 2 share one color, and every code not listed here, including 1, takes the
        // default.
        int event = AppSettings.getScreenDateEvent();
        int color;
        switch (event) {
            case 0:
            case 2:
                color = -14937839;
                break;
            case 3:
                color = -12161608;
                break;
            case 4:
                color = -9940068;
                break;
            case 5:
                color = -13950136;
                break;
            default:
                color = -10930879;
                break;
        }
        return color;
    }

    /**
     * Uses the same event grouping as getPrimaryColor. The result tints the circleBackground image
     * in applyBackground.
     */
    private int getTintColor() {
        int event = AppSettings.getScreenDateEvent();
        int color;
        switch (event) {
            case 0:
            case 2:
                color = -14476774;
                break;
            case 3:
                color = -10977076;
                break;
            case 4:
                color = -8822350;
                break;
            case 5:
                color = -13357998;
                break;
            default:
                color = -9812911;
                break;
        }
        return color;
    }

    /**
     * Follows the same event grouping as the color getters, so the ring always matches the text
     * colors.
     */
    private Drawable getRingDrawable(Context context) {
        int event = AppSettings.getScreenDateEvent();
        Drawable drawable;
        switch (event) {
            case 0:
            case 2:
                drawable = AppCompatResources.getDrawable(context, R.drawable.share_bg_ring_eclipse);
                break;
            case 3:
                drawable = AppCompatResources.getDrawable(context, R.drawable.share_bg_ring_ekadashi);
                break;
            case 4:
                drawable = AppCompatResources.getDrawable(context, R.drawable.share_bg_ring_fullmoon);
                break;
            case 5:
                drawable = AppCompatResources.getDrawable(context, R.drawable.share_bg_ring_newmoon);
                break;
            default:
                drawable = AppCompatResources.getDrawable(context, R.drawable.share_bg_ring_default);
                break;
        }
        return drawable;
    }

    /**
     * On common days the result is R.string.empty, so specialDay gets that text even though it is
     * hidden then.
     */
    private int getHintStringRes() {
        int event = AppSettings.getScreenDateEvent();
        int res;
        switch (event) {
            case 0:
            case 2:
                res = R.string.zatmenie;
                break;
            case 3:
                res = R.string.lun_calendar_hint_ekadashi;
                break;
            case 4:
                res = R.string.lun_calendar_hint_fullmoon;
                break;
            case 5:
                res = R.string.lun_calendar_hint_newmoon;
                break;
            default:
                res = R.string.empty;
                break;
        }
        return res;
    }

    // Common-day views are hidden on special days; special-day views are shown only then
    private int getEventVisibility(boolean isCommonDay) {
        int event = AppSettings.getScreenDateEvent();
        // Exactly the codes with their own colors elsewhere count as special. Any other value,
        // including 1, is a common day.
        boolean isSpecialDay = event == 0 || event == 2 || event == 3 || event == 4 || event == 5;

        int vis = isSpecialDay ? View.GONE : View.VISIBLE;

        // Trace: for event 4, isCommonDay=true gives GONE and false gives VISIBLE. For event 1 the
        // results swap. Only VISIBLE or GONE is ever returned.
        if (!isCommonDay) {
            return vis == View.VISIBLE ? View.GONE : View.VISIBLE;
        }

        return vis;
    }


    /**
     * Precondition: zodiak must be in 1–12 and weekday in 1–7, otherwise the array index throws.
     * For example, weekday 1 and zodiak 12 give a left-to-right gradient from weekdayColors[0] to
     * zodiakColors[11].
     */
    private void applyBackgroundGradient(Context context, int zodiak, int weekday) {
        // zodiak  1...12
        // weekday 1...7
        int zodiakColors[] = {-41101, -104027, -14426212, -10431755, -30381, -12398735,
                -3508501, -1290884, -20154, -11164676, -5668353, -14268};
        int weekdayColors[] = {-12711, -1, -1079727, -12200841, -1146285, -1291, -10112259};

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {weekdayColors[weekday - 1], zodiakColors[zodiak - 1]});
        gradient.setCornerRadius(0f);
        // This sets the view's background, while applyBackground tints the view's image, so both
        // show together.
        circleBackground.setBackground(gradient);
    }

    private void applyBackground(Context context) {
        background.setBackground(getRingDrawable(context));
        circleBackground.setImageTintList(ColorStateList.valueOf(getTintColor()));
    }

    /**
     * The moon is made visible on every call. Events 2, 0 and 4 use fixed images, and every other
     * code, including 3 and 5, looks up a drawable by name.
     */
    private void setMoonImage(Context context, int day) {
        int event = AppSettings.getScreenDateEvent();
        moon.setVisibility(View.VISIBLE);

        String moonDrawableName;
        int moonDrawableId;

        switch (event) {
            case 2:
                moonDrawableId = R.drawable.moon_share_lunar_eclipse;
                break;
            case 0:
                moonDrawableId = R.drawable.moon_share_solar_eclipse;
                break;
            case 4:
                moonDrawableId = R.drawable.moon_share_full_moon;
                break;
            default:
                // For example, lunar day 14 resolves "moon_share_14". getIdentifier returns 0 when
                // no drawable has that name.
                moonDrawableName = "moon_share_" + day;
                moonDrawableId = context.getResources().getIdentifier(moonDrawableName, "drawable", context.getPackageName());
        }

        moon.setImageResource(moonDrawableId);
    }

    /**
     * The special caption and hint appear only on special days, and the colors caption and dots
     * only on common days. The dots are filled either way.
     */
    private void updateSpecialDay(Context context, Calendar calendar) {
        specialCaption.setVisibility(getEventVisibility(false));
        specialDay.setVisibility(getEventVisibility(false));
        int hintStringRes = getHintStringRes();
        specialDay.setText(hintStringRes);

        colorsCaption.setVisibility(getEventVisibility(true));
        colorsLayout.setVisibility(getEventVisibility(true));
        setColorDots(context, calendar);
    }

    /**
     * The zodiac parameter shadows the view field, hence the this. qualifier. Values outside 1–12
     * leave the previously set image but still apply the description.
     */
    private void setZodiac(Context context, int zodiac) {
        DescriptionPair zodiakDesc = AppUtils.getZodiacDescription(context, zodiac, true);
        int zodiakImgResId = 0;
        switch (zodiac) {
            case 1:
                zodiakImgResId = R.drawable.zodiac_aries;
                break;
            case 2:
                zodiakImgResId = R.drawable.zodiac_taurus;
                break;
            case 3:
                zodiakImgResId = R.drawable.zodiac_gemini;
                break;
            case 4:
                zodiakImgResId = R.drawable.zodiac_cancer;
                break;
            case 5:
                zodiakImgResId = R.drawable.zodiac_leo;
                break;
            case 6:
                zodiakImgResId = R.drawable.zodiac_virgo;
                break;
            case 7:
                zodiakImgResId = R.drawable.zodiac_libra;
                break;
            case 8:
                zodiakImgResId = R.drawable.zodiac_scorpio;
                break;
            case 9:
                zodiakImgResId = R.drawable.zodiac_sagittarius;
                break;
            case 10:
                zodiakImgResId = R.drawable.zodiac_capricorn;
                break;
            case 11:
                zodiakImgResId = R.drawable.zodiac_aquarius;
                break;
            case 12:
                zodiakImgResId = R.drawable.zodiac_pisces;
                break;
            default:
                break;
        }

        if (zodiakImgResId != 0) {
            this.zodiac.setImageResource(zodiakImgResId);
        }
        this.moonZodiacTitle.setText(zodiakDesc.getTitle());
        this.moonZodiacDesc.setText(zodiakDesc.getDescription());
        moonZodiacTitle.setTextColor(getPrimaryColor());
        moonZodiacDesc.setTextColor(getPrimaryColor());

    }

    /**
     * weekclay comes from Calendar.DAY_OF_WEEK, where 1 is Sunday (sun) and 7 is Saturday
     * (saturn). Any other value keeps the previous image.
     */
    private void setPlanet(int weekclay) {
        int planetResId = 0;
        switch (weekclay) {
            case 1:
                planetResId = R.drawable.planet_sun;
                break;
            case 2:
                planetResId = R.drawable.planet_moon;
                break;
            case 3:
                planetResId = R.drawable.planet_mars;
                break;
            case 4:
                planetResId = R.drawable.planet_mercury;
                break;
            case 5:
                planetResId = R.drawable.planet_jupiter;
                break;
            case 6:
                planetResId = R.drawable.planet_venus;
                break;
            case 7:
                planetResId = R.drawable.planet_saturn;
                break;
            default:
                break;
        }

        if (planetResId != 0) {
            planet.setImageResource(planetResId);
        }
    }

    private void updateDescriptions(Context context) {
        int event = AppSettings.getScreenDateEvent();

        // Event 3 is special by getEventVisibility, yet it is forced back to the common layout
        // just below. Its hint still shows through updateSpecialDay.
        commonDayLayout.setVisibility(getEventVisibility(true));
        specialDayLayout.setVisibility(getEventVisibility(false));

        if (event == 3) {
            commonDayLayout.setVisibility(View.VISIBLE);
            specialDayLayout.setVisibility(View.GONE);
        }

        ArrayList<String> descriptions;
        text1.setTextColor(getPrimaryColor());
        text2.setTextColor(getPrimaryColor());
        text3.setTextColor(getPrimaryColor());
        text4.setTextColor(getPrimaryColor());

        // Only events 0, 2, 4 and 5 reload text1–4, so other days keep the earlier text. Each
        // plist must hold at least four strings. A literal backslash-n pair becomes <br> before
        // HTML parsing, and events 0 and 2 read the same file.
        switch (event) {
            case 2:
                  descriptions = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "ShareScreen/Descriptions/c_eclipse.plist");
                  text1.setText(AppUtils.fromHtml(descriptions.get(0).replace("\\n", "<br>")));
                  text2.setText(AppUtils.fromHtml(descriptions.get(1).replace("\\n", "<br>")));
                  text3.setText(AppUtils.fromHtml(descriptions.get(2).replace("\\n", "<br>")));
                  text4.setText(AppUtils.fromHtml(descriptions.get(3).replace("\\n", "<br>")));
                break;
            case 0:
                descriptions = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "ShareScreen/Descriptions/c_eclipse.plist");
                text1.setText(AppUtils.fromHtml(descriptions.get(0).replace("\\n", "<br>")));
                text2.setText(AppUtils.fromHtml(descriptions.get(1).replace("\\n", "<br>")));
                text3.setText(AppUtils.fromHtml(descriptions.get(2).replace("\\n", "<br>")));
                text4.setText(AppUtils.fromHtml(descriptions.get(3).replace("\\n", "<br>")));
                break;
            case 4:
                descriptions = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "ShareScreen/Descriptions/c_fullMoon.plist");
                text1.setText(AppUtils.fromHtml(descriptions.get(0).replace("\\n", "<br>")));
                text2.setText(AppUtils.fromHtml(descriptions.get(1).replace("\\n", "<br>")));
                text3.setText(AppUtils.fromHtml(descriptions.get(2).replace("\\n", "<br>")));
                text4.setText(AppUtils.fromHtml(descriptions.get(3).replace("\\n", "<br>")));
                break;
            case 5:
                descriptions = AppUtils.readStringArray(context, NavamsaApplication.getInfoPath() + "ShareScreen/Descriptions/c_newMoon.plist");
                text1.setText(AppUtils.fromHtml(descriptions.get(0).replace("\\n", "<br>")));
                text2.setText(AppUtils.fromHtml(descriptions.get(1).replace("\\n", "<br>")));
                text3.setText(AppUtils.fromHtml(descriptions.get(2).replace("\\n", "<br>")));
                text4.setText(AppUtils.fromHtml(descriptions.get(3).replace("\\n", "<br>")));
                break;
        }
    }

    private void setLunarDay(Context context, int day) {
        DescriptionPair lunarDescription = AppUtils.getLunarDayDescription(context, day, true);
        lunarDayTitle.setText(lunarDescription.getTitle());
        lunarDayDesc.setText(lunarDescription.getDescription());
        lunarDayTitle.setTextColor(getPrimaryColor());
        lunarDayDesc.setTextColor(getPrimaryColor());
    }

    /**
     * Text is set only when the title view, the context and the description all exist, but
     * setPlanet runs in every case.
     */
    private void setWeekdayPlanet(Context context, int day) {
        if (weekdayPlanetTitle != null && context != null) {
            DescriptionPair weekdayDescription = AppUtils.getWeekdayDescription(context, day, true);

            if (weekdayDescription != null) {
                weekdayPlanetTitle.setText(weekdayDescription.getTitle());
                weekdayPlanetDesc.setText(weekdayDescription.getDescription());
                weekdayPlanetTitle.setTextColor(getPrimaryColor());
                weekdayPlanetDesc.setTextColor(getPrimaryColor());
            }
        }

        setPlanet(day);
    }

    /**
     * All five dots are hidden first, so dots from an earlier day do not remain, and an empty list
     * leaves all of them hidden.
     */
    void setColorDots(Context context, Calendar calendar) {
        this.color1.setVisibility(View.INVISIBLE);
        this.color2.setVisibility(View.INVISIBLE);
        this.color3.setVisibility(View.INVISIBLE);
        this.color4.setVisibility(View.INVISIBLE);
        this.color5.setVisibility(View.INVISIBLE);


        ArrayList<LunarDateInfoFragment.ColorEntry> dayColors = LunarDateInfoFragment.getDayColors(context, calendar);
        // After reversing, the last returned entry fills color1. Entries past the fifth are
        // ignored, e.g. seven colors show only the last five, in reverse order.
        Collections.reverse(dayColors);

        for (int i = 0; i < dayColors.size(); i++) {
            LunarDateInfoFragment.ColorEntry currentColor = dayColors.get(i);
            if (i == 0) {
                this.color1.setImageTintList(ColorStateList.valueOf(currentColor.color));
                this.color1.setVisibility(View.VISIBLE);
            }
            if (i == 1) {
                this.color2.setImageTintList(ColorStateList.valueOf(currentColor.color));
                this.color2.setVisibility(View.VISIBLE);
            }
            if (i == 2) {
                this.color3.setImageTintList(ColorStateList.valueOf(currentColor.color));
                this.color3.setVisibility(View.VISIBLE);
            }
            if (i == 3) {
                this.color4.setImageTintList(ColorStateList.valueOf(currentColor.color));
                this.color4.setVisibility(View.VISIBLE);
            }
            if (i == 4) {
                this.color5.setImageTintList(ColorStateList.valueOf(currentColor.color));
                this.color5.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bindViews must run first because every later step writes to the bound fields. One calendar
     * supplies the weekday for the planet and gradient, the color dots and the caption.
     */
    public void populate(View view, Context context, Calendar calendar, int zodiac, int lunarDay) {
        bindViews(view);
        applyBackground(context);
        int weekclay = calendar.get(Calendar.DAY_OF_WEEK);
        setZodiac(context, zodiac);

        setMoonImage(context, lunarDay);
        setWeekdayPlanet(context, weekclay);

        setLunarDay(context, lunarDay);
        applyBackgroundGradient(context, zodiac, weekclay);
        updateSpecialDay(context, calendar);
        updateDescriptions(context);

        // "d MMMM" gives the day without padding and the full month name in AppLocale's locale,
        // e.g. "5 March" for English.
        DateFormat formatter = new SimpleDateFormat("d MMMM", AppLocale.get());
        moonCalendarDay.setText(formatter.format(calendar.getTime()));
    }
}
