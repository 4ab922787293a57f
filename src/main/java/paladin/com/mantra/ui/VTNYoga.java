/*
 * Classifies a day against tables of Vedic yoga rules. populate fills four rule lists. Each find
 * method takes a VedicCalendar, reads its tithi number, nakshatra sequence and weekday, and
 * returns the first rule in list order that matches, or null. Weekday arrays are picked by
 * getDayValues, which compares the localized weekday name with string resources. On a match, a
 * find method either copies sun or moon rise and set holders into timer fields of this object, or
 * passes them with two static holders to VedicCalendar.intersectRanges. populate must run before
 * any lookup; until then every list is empty and every find method returns null.
 */
package paladin.com.mantra.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import paladin.com.mantra.R;

import app.moon.AppUtils;

/**
 * Each instance keeps its own rule lists and timer fields. A timer therefore holds what the last
 * matching find call on this instance copied into it, and a lookup that returns null leaves the
 * timers as they were.
 */
public class VTNYoga {

    /**
     * A rule matched by findYogaDay. Each weekday array lists the tithi numbers on which the yoga
     * holds on that weekday, and an empty array means the rule can never match on that weekday.
     */
    public class YogaDay implements VxYogaDataInterface {
        int[] monDays;
        int[] tuesDays;
        int[] wedDays;
        int[] thurDays;
        int[] fridDays;
        int[] satDays;
        int[] sunDays;

        public String name;
        public String subtitle;
        /**
         * Unboxed in getColor, so it must not be null or a NullPointerException is thrown there.
         */
        public Boolean good;

        /**
         * Arguments run Monday to Sunday, unlike WEEKDAY_NAMES, which starts at Sunday, and good
         * comes before subtitle. The arrays are kept by reference.
         */
        YogaDay(String name, Boolean good, String subtitle, int[] monDays, int[] tuesDays, int[] wedDays, int[] thurDays, int[] fridDays, int[] satDays, int[] sunDays){
            this.name=name;
            this.subtitle=subtitle;
            this.good=good;
            this.monDays = monDays;
            this.tuesDays = tuesDays;
            this.wedDays = wedDays;
            this.thurDays = thurDays;
            this.fridDays = fridDays;
            this.satDays = satDays;
            this.sunDays = sunDays;
        }

        public int[] getMon() {
            return monDays;
        }

        public int[] getTues() {
            return tuesDays;
        }

        public int[] getWed() {
            return wedDays;
        }

        public int[] getThur() {
            return thurDays;
        }

        public int[] getFrid() {
            return fridDays;
        }

        public int[] getSat() {
            return satDays;
        }

        public int[] getSun() {
            return sunDays;
        }


        /**
         * Returns a colour resource id rather than a colour value: good_day_color when good is
         * true, bad_day_color otherwise.
         */
        public int getColor(){
            if(good) return R.color.good_day_color;
            return R.color.bad_day_color;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike. So "Сиддха" with subtitle "Завершенная"
         * gives "Сиддха (Завершенная)", while a rule whose subtitle is "" shows only its name.
         */
        public String getDisplayName(){
            if (TextUtils.isEmpty(subtitle)) return name;
            return String.format("%s (%s)",name, subtitle);
        }
    }

    /**
     * A rule matched by findExtendedYoga only when the current tithi is in the main array for the
     * weekday and the current nakshatra is in the Alt array for the same weekday. An empty array
     * on either side rules that weekday out.
     */
    public class YogaExtended implements VxYogaDataInterface {
        /**
         * Colour class used by getColor: 1 gives good, 0 gives bad, and any other value gives
         * neutral. populate uses 2 for the neutral entries.
         */
        int type;
        int[] monDays;
        int[] tuesDays;
        int[] wedDays;
        int[] thurDays;
        int[] fridDays;
        int[] satDays;
        int[] sunDays;
        /**
         * Nakshatra sequences. getDayValues reads them straight from these fields with wantOther
         * true, because the interface only exposes the main arrays.
         */
        int[] monDaysAlt;
        int[] tuesDaysAlt;
        int[] wedDaysAlt;
        int[] thurDaysAlt;
        int[] fridDaysAlt;
        int[] satDaysAlt;
        int[] sunDaysAlt;

        public String name;
        public String subtitle;

        /**
         * Takes the seven main arrays Monday to Sunday, then the seven Alt arrays in the same
         * order. Swapping the two blocks would test the tithi against nakshatra tables and the
         * reverse.
         */
        YogaExtended(String name, int type, String subtitle, int[] monDays, int[] tuesDays, int[] wedDays, int[] thurDays, int[] fridDays, int[] satDays, int[] sunDays
        , int[] monDaysAlt, int[] tuesDaysAlt, int[] wedDaysAlt, int[] thurDaysAlt, int[] fridDaysAlt, int[] satDaysAlt, int[] sunDaysAlt){
            this.name=name;
            this.subtitle=subtitle;
            this.type=type;
            this.monDays = monDays;
            this.tuesDays = tuesDays;
            this.wedDays = wedDays;
            this.thurDays = thurDays;
            this.fridDays = fridDays;
            this.satDays = satDays;
            this.sunDays = sunDays;

            this.monDaysAlt = monDaysAlt;
            this.tuesDaysAlt = tuesDaysAlt;
            this.wedDaysAlt = wedDaysAlt;
            this.thurDaysAlt = thurDaysAlt;
            this.fridDaysAlt = fridDaysAlt;
            this.satDaysAlt = satDaysAlt;
            this.sunDaysAlt = sunDaysAlt;

        }

        public int[] getMon() {
            return monDays;
        }

        public int[] getTues() {
            return tuesDays;
        }

        public int[] getWed() {
            return wedDays;
        }

        public int[] getThur() {
            return thurDays;
        }

        public int[] getFrid() {
            return fridDays;
        }

        public int[] getSat() {
            return satDays;
        }

        public int[] getSun() {
            return sunDays;
        }


        public int getColor(){
            // Трипушкара and Двипушкара use type 2, so they fall through to the default neutral
            // colour.
            switch (type){
                case 1: return R.color.good_day_color;
                case 0: return R.color.bad_day_color;
                default: return R.color.neitral_day_color;
            }
        }

        /**
         * Formats the same way as YogaDay.getDisplayName, adding the subtitle in brackets only
         * when it is non-empty.
         */
        public String getDisplayName(){
            if (TextUtils.isEmpty(subtitle)) return name;
            return String.format("%s (%s)",name, subtitle);
        }
    }


    /**
     * Same layout as YogaDay, but findWeekdayYoga tests these weekday arrays against the nakshatra
     * sequence instead of the tithi number.
     */
    public class YogaWeekday implements VxYogaDataInterface {
        int[] monDays;
        int[] tuesDays;
        int[] wedDays;
        int[] thurDays;
        int[] fridDays;
        int[] satDays;
        int[] sunDays;

        public String name;
        public String subtitle;
        public Boolean good;
        YogaWeekday(String name, Boolean good, String subtitle, int[] monDays, int[] tuesDays, int[] wedDays, int[] thurDays, int[] fridDays, int[] satDays, int[] sunDays){
            this.name=name;
            this.subtitle=subtitle;
            this.good=good;
            this.monDays = monDays;
            this.tuesDays = tuesDays;
            this.wedDays = wedDays;
            this.thurDays = thurDays;
            this.fridDays = fridDays;
            this.satDays = satDays;
            this.sunDays = sunDays;
        }

        public int[] getMon() {
            return monDays;
        }

        public int[] getTues() {
            return tuesDays;
        }

        public int[] getWed() {
            return wedDays;
        }

        public int[] getThur() {
            return thurDays;
        }

        public int[] getFrid() {
            return fridDays;
        }

        public int[] getSat() {
            return satDays;
        }

        public int[] getSun() {
            return sunDays;
        }

        /**
         * Unboxes good just as YogaDay.getColor does, so good must be set.
         */
        public int getColor(){
            if(good) return R.color.good_day_color;
            return R.color.bad_day_color;
        }

        public String getDisplayName(){
            if (TextUtils.isEmpty(subtitle)) return name;
            return String.format("%s (%s)",name, subtitle);
        }
    }

    /**
     * Pairs a set of tithi numbers (firstDays) with a set of nakshatra sequences (secondDays). It
     * has no weekday arrays, so it does not implement VxYogaDataInterface and never passes through
     * getDayValues.
     */
    public class YogaCombination {
        int[] firstDays;
        int[] secondDays;
        public String name;
        YogaCombination(String name, int[] firstDays, int[] secondDays){
            this.firstDays = firstDays;
            this.secondDays = secondDays;
            this.name=name;
        }

        public String getName(){
            return name;
        }
    }

    private final Context context;

    /**
     * The weekday names in the order of VedicCalendar.weekdayIndex (0 = Sunday). The find methods
     * look the day's name up here, so it is always in the language getDayValues compares with.
     */
    private static final int[] WEEKDAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * Static, so every VTNYoga instance shares them, and they are handed to
     * VedicCalendar.intersectRanges whenever any instance matches an extended yoga.
     */
    static VedicCalendar.TimeHolder extraA =new VedicCalendar.TimeHolder();
    static VedicCalendar.TimeHolder extraB =new VedicCalendar.TimeHolder();
    static int counter=0;
    /**
     * mainTimer and subTimer are set only by findWeekdayYoga, to the sunrise and sunset of the
     * matched day.
     */
    VedicCalendar.TimeHolder mainTimer =new VedicCalendar.TimeHolder();
    VedicCalendar.TimeHolder subTimer =new VedicCalendar.TimeHolder();
    /**
     * Set only by findYogaDay, from the moonrise.
     */
    VedicCalendar.TimeHolder dayTimer =new VedicCalendar.TimeHolder();

    /**
     * startTimer is set by findYogaDay from the moonset. endTimer and stopTimer are set by
     * findCombination to the bounds of its sun and moon window.
     */
    VedicCalendar.TimeHolder startTimer =new VedicCalendar.TimeHolder();
    VedicCalendar.TimeHolder endTimer =new VedicCalendar.TimeHolder();
    VedicCalendar.TimeHolder stopTimer =new VedicCalendar.TimeHolder();

    String title="", subtitle="", description="", note="";



    /**
     * Raw lists. Each find method casts the elements of its own list to one rule type, so adding
     * any other type to a list makes that cast throw ClassCastException.
     */
    private ArrayList yogaDays=new ArrayList();
    private ArrayList combinations=new ArrayList();
    private ArrayList weekdayYogas=new ArrayList();
    private ArrayList extendedYogas=new ArrayList();

    /**
     * Lets getDayValues take the main array for a weekday from a YogaDay, YogaWeekday or
     * YogaExtended without knowing which one it holds.
     */
    public interface VxYogaDataInterface{
        int[] getMon();
        int[] getTues();
        int[] getWed();
        int[] getThur();
        int[] getFrid();
        int[] getSat();
        int[] getSun();
    }

    /**
     * The context is used on every lookup to read the localized weekday names. These inner
     * classes are non-static, so each needs an enclosing VTNYoga instance.
     */
    public VTNYoga(Context context){
        this.context=context;
    }

    /**
     * The weekday plays no part here. The first combination whose tithi array and nakshatra array
     * both contain the current values is returned, so list order matters. For example, tithi 3
     * with nakshatra 12 fits an Ашубха entry and a later Невезение 10 месяцев entry, and only the
     * Ашубха one is returned.
     */
    public YogaCombination findCombination(VedicCalendar v){
        int t = v.currentTithi.number;
        int n = v.currentNakshatra.sequence;
        for (Object combinationO : combinations) {
            YogaCombination combination = (YogaCombination) combinationO;
            Boolean first = AppUtils.contains(combination.firstDays, t);
            Boolean second = AppUtils.contains(combination.secondDays, n);
            Boolean B = first && second;
            if (B) {


                // Only these millisecond values decide which holders get copied. Example: sunrise
                // 06:00 and moonrise 09:00 make endTimer the moonrise, and sunset 18:00 and
                // moonset 15:00 make stopTimer the moonset, giving a 09:00 to 15:00 window.
                long sunRise = v.sunRiseHolder.getTimeMillis();
                long sunSet = v.sunSetHolder.getTimeMillis();
                long moonRise = v.moonRiseHolder.getTimeMillis();
                long moonSet = v.moonSetHolder.getTimeMillis();

                // interval from the later rise to the earlier set
                if (sunRise > moonRise) {
                    endTimer.copyFrom(v.sunRiseHolder);
                } else {
                    endTimer.copyFrom(v.moonRiseHolder);
                }

                // Ties go to the moon: equal set times copy the moonset, just as equal rise times
                // copy the moonrise above.
                if (sunSet < moonSet) {
                    stopTimer.copyFrom(v.sunSetHolder);
                } else {
                    stopTimer.copyFrom(v.moonSetHolder);
                }

                return combination;
            }
        }

        return null;
    }

    /**
     * Tests the nakshatra against each weekday rule's array for today, and the first match wins.
     * On Monday, nakshatra 4 is listed by С.Сиддхи, Амрита and Устраняющая трудности, and С.Сиддхи
     * is returned because it comes first.
     */
    public YogaWeekday findWeekdayYoga(VedicCalendar v){
        int n = v.currentNakshatra.sequence;
        // A weekdayIndex outside 0 to 6 throws ArrayIndexOutOfBoundsException here, before any
        // rule is checked.
        String day = context.getString(WEEKDAY_NAMES[v.weekdayIndex]);
        for(Object yoga : weekdayYogas) {
            // wantOther false takes the main array through the interface getters.
            int[] DAYS = getDayValues(day,(YogaWeekday)yoga, false);
            Boolean B = AppUtils.contains(DAYS,n);
            if (B) {
                this.mainTimer.copyFrom(v.sunRiseHolder);
                this.subTimer.copyFrom(v.sunSetHolder);
                return (YogaWeekday)yoga;
            }
        }
        return null;
    }

    /**
     * Both tests must hold for the same rule. On Tuesday with tithi 2 and nakshatra 3, Винаса
     * lists tithi 2 but not nakshatra 3, so the loop goes on to Трипушкара, which lists both. With
     * tithi 7 and nakshatra 12, Сута already matches and Трипушкара is never reached.
     */
    public YogaExtended findExtendedYoga(VedicCalendar v){
        int t = v.currentTithi.number;
        int n = v.currentNakshatra.sequence;
        String day = context.getString(WEEKDAY_NAMES[v.weekdayIndex]);

        for(Object yoga : extendedYogas) {

            int[] DAYS = getDayValues(day, (YogaExtended) yoga, false);

            int[] otherDAYS = getDayValues(day, (YogaExtended) yoga, true);

            Boolean B = AppUtils.contains(DAYS, t);
            Boolean C = AppUtils.contains(otherDAYS, n);

            if (B && C) {
                // Runs only on a match. It leaves the instance timer fields untouched and works
                // with the static extraA and extraB holders.
                v.intersectRanges(v.moonRiseHolder,v.moonSetHolder,v.sunRiseHolder,v.sunSetHolder,extraA, extraB, false);
                return (YogaExtended) yoga;
            }
        }
        return null;
    }

    /**
     * Tests only the tithi number against today's array. On Monday with tithi 6, the loop skips
     * Сиддха (empty Monday array), Амрита and Дагдха, then returns Виша. Хутасана also lists 6 on
     * Monday, but it comes later.
     */
    public YogaDay findYogaDay(VedicCalendar v){
        int t = v.currentTithi.number;
        String day = context.getString(WEEKDAY_NAMES[v.weekdayIndex]);

            for (Object yoga : yogaDays) {
                int[] DAYS = getDayValues(day ,(YogaDay)yoga, false);
                Boolean B = AppUtils.contains(DAYS, t);
                if (B) {
                    // dayTimer takes the moonrise and startTimer the moonset of the calendar day.
                    this.dayTimer.copyFrom(v.moonRiseHolder);
                    this.startTimer.copyFrom(v.moonSetHolder);
                    return (YogaDay) yoga;
                }
            }

        return null;
    }


    // wantOther selects the alternate day arrays, which only YogaExtended has
    public int[] getDayValues(String day, VxYogaDataInterface yoga, Boolean wantOther){

        // Spaces are removed only from the given name; the resource strings are compared as
        // stored. In the main-array branch, a name that equals none of them yields an empty array.
        day = day.replace(" ","");
        int[] t = new int[1];
        if (!wantOther) {
            if (TextUtils.equals(day, context.getString(R.string.monday))) t = yoga.getMon();
            else if (TextUtils.equals(day, context.getString(R.string.tuesday))) t = yoga.getTues();
            else if (TextUtils.equals(day, context.getString(R.string.wednesday))) t = yoga.getWed();
            else if (TextUtils.equals(day, context.getString(R.string.thursday))) t = yoga.getThur();
            else if (TextUtils.equals(day, context.getString(R.string.friday))) t = yoga.getFrid();
            else if (TextUtils.equals(day, context.getString(R.string.saturday))) t = yoga.getSat();
            else if (TextUtils.equals(day, context.getString(R.string.sunday))) t = yoga.getSun();
            else t = new int[0];
        } else {
            // Alt arrays are read from the fields directly, since the interface has no getters for
            // them.
            if (yoga instanceof YogaExtended ) {
                if (TextUtils.equals(day, context.getString(R.string.monday)))
                    t = ((VTNYoga.YogaExtended) yoga).monDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.tuesday)))
                    t = ((VTNYoga.YogaExtended) yoga).tuesDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.wednesday)))
                    t = ((VTNYoga.YogaExtended) yoga).wedDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.thursday)))
                    t = ((VTNYoga.YogaExtended) yoga).thurDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.friday)))
                    t = ((VTNYoga.YogaExtended) yoga).fridDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.saturday)))
                    t = ((VTNYoga.YogaExtended) yoga).satDaysAlt;
                else if (TextUtils.equals(day, context.getString(R.string.sunday)))
                    t = ((VTNYoga.YogaExtended) yoga).sunDaysAlt;
                else t = new int[0];
            }
        }

        return t;
    }

    /**
     * Fills all four lists in one pass. Checking only yogaDays is enough because the lists are
     * filled together, so a second call adds nothing. The order within each list is the priority
     * order the find methods follow.
     */
    public void populate(){
        if(this.yogaDays.isEmpty()) {
            // YogaDay arguments: name, good, subtitle, then tithi arrays from Monday to Sunday.
            this.yogaDays.add(new YogaDay("Сиддха",true ,"Завершенная", new int[0], new int[]{3, 8, 13, 18, 23, 28}, new int[]{2, 7, 12, 17, 22, 27}, new int[]{5, 10, 15, 20, 25, 30}, new int[]{1, 6, 11, 16, 21, 26}, new int[]{4, 9, 14, 19, 24, 29}, new int[0]));
            this.yogaDays.add(new YogaDay("Амрита",true ,"Бессмертная", new int[]{2, 7, 12, 17, 22, 27}, new int[]{1, 6, 11, 16, 21, 26}, new int[]{3, 8, 13, 18, 23, 28}, new int[]{4, 9, 14, 19, 24, 29}, new int[]{2, 7, 12, 17, 22, 27}, new int[]{5, 10, 15, 20, 25, 30}, new int[]{1, 6, 11, 16, 21, 26}));
            this.yogaDays.add(new YogaDay("Дагдха",false ,"Сожженная", new int[]{11, 26}, new int[]{5, 20}, new int[]{3, 18}, new int[]{6, 21}, new int[]{8, 23}, new int[]{9, 24}, new int[]{12, 27}));
            this.yogaDays.add(new YogaDay("Виша",false, "Яд", new int[]{6, 21}, new int[]{7, 22}, new int[]{2, 17}, new int[]{8, 23}, new int[]{9, 24}, new int[]{7, 22}, new int[]{4, 19}));
            this.yogaDays.add(new YogaDay("Хутасана",false, "Жертвенный огонь", new int[]{6, 21}, new int[]{7, 22}, new int[]{8, 23}, new int[]{9, 24}, new int[]{10, 25}, new int[]{11, 26}, new int[]{12, 27}));
            this.yogaDays.add(new YogaDay("Кракача",false, "Пила", new int[]{11, 26}, new int[]{10, 25}, new int[]{9, 24}, new int[]{8, 23}, new int[]{7, 22}, new int[]{6, 21}, new int[]{12, 27}));
            this.yogaDays.add(new YogaDay("Самвартака",false, "Растворение", new int[0], new int[0], new int[]{1, 16}, new int[0], new int[0], new int[0], new int[]{7, 22}));

            // Combination arguments: name, tithi array, then nakshatra array.
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{1, 16}, new int[]{21}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{2, 17}, new int[]{17}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{3, 18}, new int[]{12, 21, 26}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{5, 20}, new int[]{10}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{6, 21}, new int[]{4}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{7, 22}, new int[]{13, 19}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{8, 23}, new int[]{25}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{9, 24}, new int[]{3}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{11, 26}, new int[]{4}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{12, 27}, new int[]{9}));
            this.combinations.add(new YogaCombination("Ашубха (Неблагоприятная)", new int[]{13, 28}, new int[]{14, 15}));
            // Pairs found only in this group, such as tithi 10 or 25 with nakshatra 5, return this
            // name. Pairs that are also listed in the Ашубха group above return Ашубха.
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{2, 17}, new int[]{17}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{3, 18}, new int[]{12}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев ", new int[]{3, 18}, new int[]{21}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{3, 18}, new int[]{26}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{8, 23}, new int[]{4}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{10, 25}, new int[]{5}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{13, 28}, new int[]{5}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{14, 29}, new int[]{13}));
            this.combinations.add(new YogaCombination("Невезение 10 месяцев", new int[]{15, 30}, new int[]{13}));


            // Weekday rules take nakshatra arrays from Monday to Sunday. Good rules come before
            // bad ones, so Monday nakshatra 3, which is listed by both Шобхана and Наса, returns
            // Шобхана.
            this.weekdayYogas.add(new YogaWeekday("С.Сиддхи",true ,"Полное достижение", new int[]{4, 5, 8, 17, 22}, new int[]{1, 3, 9, 26}, new int[]{3, 4, 5, 13, 17}, new int[]{1, 7, 8, 17, 27}, new int[]{1, 7, 17, 22, 27}, new int[]{4, 15, 22}, new int[]{1, 8, 12, 13, 19, 21, 26  }));
            this.weekdayYogas.add(new YogaWeekday("Сиддха",true ,"Завершенная", new int[]{23}, new int[]{1, 12, 26, 27}, new int[]{3, 11, 12, 17, 20, 21, 26}, new int[]{7}, new int[]{11, 12, 13, 14, 15, 17, 20, 21, 22, 23, 24, 25,  26}, new int[]{15},new int[] { 12, 13, 19, 20, 22, 26, 27 }));
            this.weekdayYogas.add(new YogaWeekday("Амрита",true ,"Бессмертная", new int[]{4, 5, 7, 15, 22}, new int[]{5, 7, 8, 9, 10, 11, 13, 14}, new int[]{6, 7, 8, 9, 10, 13, 14, 15, 16, 22}, new int[]{1, 7, 8, 10, 15}, new int[]{1, 2, 11, 27}, new int[]{3, 4, 15, 24}, new int[0]));
            this.weekdayYogas.add(new YogaWeekday("Шубха",true ,"Благоприятная", new int[0], new int[0], new int[]{4, 18, 24, 26}, new int[]{2, 9, 16, 17, 18, 19, 20, 21, 22, 23}, new int[0], new int[]{1, 2, 5, 6, 8, 10, 16, 17, 18, 19, 21, 22, 23, 25, 26}, new int[0]));
            this.weekdayYogas.add(new YogaWeekday("Умеренно-благоприятная",true ,"", new int[0], new int[]{2, 3, 4, 18, 19, 20, 22}, new int[0], new int[]{13, 14, 25, 26}, new int[0], new int[0], new int[]{2, 3, 4, 5, 6, 7, 9, 11, 14, 15, 20, 23, 24, 25}));
            this.weekdayYogas.add(new YogaWeekday("Шобхана",true ,"Великолепная", new int[]{1, 2, 3, 6, 8, 9, 10, 11, 13, 17, 18, 19, 23, 24, 26, 27}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]));
            this.weekdayYogas.add(new YogaWeekday("Шри",true ,"Процветание", new int[0], new int[0], new int[0], new int[0], new int[]{2, 3, 5, 6, 7}, new int[0], new int[0]));
            this.weekdayYogas.add(new YogaWeekday("Устраняющая трудности",true ,"", new int[]{4, 5, 7, 15, 22}, new int[]{1, 4, 12, 13, 17, 26}, new int[]{3, 5, 11, 12, 17, 20, 21, 25}, new int[]{1, 7, 8, 10, 15}, new int[]{1, 2, 19, 27}, new int[]{3, 4, 15, 24}, new int[]{2, 12, 19, 21, 22, 27}));
            this.weekdayYogas.add(new YogaWeekday("Дагдха",false ,"Сожженная", new int[]{14}, new int[]{21}, new int[]{23}, new int[]{3, 4, 5, 6, 12, 24}, new int[]{18}, new int[]{27}, new int[]{2}));
            this.weekdayYogas.add(new YogaWeekday("Ямагантха",false ,"Правление смерти", new int[]{16}, new int[]{6}, new int[]{19}, new int[]{3}, new int[]{4}, new int[]{13}, new int[]{10}));
            this.weekdayYogas.add(new YogaWeekday("Утпата",false ,"Разрыв", new int[]{20}, new int[]{23}, new int[]{27}, new int[]{4}, new int[]{8}, new int[]{12}, new int[]{16}));
            this.weekdayYogas.add(new YogaWeekday("Мритью",false ,"Смерть", new int[]{21}, new int[]{23, 24}, new int[]{1, 17}, new int[]{5}, new int[]{4, 9, 15}, new int[]{7, 9, 11, 13, 14, 20, 21, 22, 27}, new int[]{16, 17}));
            this.weekdayYogas.add(new YogaWeekday("Кана",false ,"Одноглазая", new int[]{22}, new int[]{25}, new int[]{2}, new int[]{6}, new int[]{10}, new int[]{14}, new int[]{18}));
            this.weekdayYogas.add(new YogaWeekday("Наса",false ,"Потеря", new int[]{3, 12, 14, 16, 20, 21, 26}, new int[]{5, 6, 16, 21, 23, 24, 25}, new int[]{1, 2, 19, 23, 27}, new int[]{12}, new int[]{4, 8, 9, 10, 16, 18}, new int[]{27}, new int[]{1, 10, 16, 17, 18}));


            // Extended rules: main tithi arrays from Monday to Sunday, then Alt nakshatra arrays
            // from Monday to Sunday, with the blank line marking the split.
            this.extendedYogas.add(new YogaExtended("Сута",
                    1, "Устремление", new int[]{5, 7, 20, 22},
                    new int[]{5, 7, 20, 22},
                    new int[]{5, 7, 20, 22},
                    new int[]{13, 28},
                    new int[]{1, 6, 11, 16, 21, 26},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{5, 7, 20, 22},

                    new int[]{5, 15, 22},
                    new int[]{1, 4, 12, 21, 25, 26},
                    new int[]{1, 11, 20, 25},
                    new int[]{7, 20, 27},
                    new int[]{12, 15, 24},
                    new int[]{4, 15, 23},
                    new int[]{8, 13, 19}));


            this.extendedYogas.add(new YogaExtended("Сиддха",
                    1, "Завершенная",
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{1, 3, 6, 8, 11, 13, 16, 18, 21,
                            23, 26, 28},
                    new int[]{2, 3, 7, 8, 12, 13, 17, 18, 22,
                            23, 27, 28},
                    new int[]{4, 5, 7, 9, 13, 14, 19, 20, 22,
                            24, 28, 29},
                    new int[]{1, 2, 6, 7, 11, 12, 16, 17, 21,
                            22, 26, 27},
                    new int[]{2, 4, 7, 9, 12, 14, 17, 19, 22,
                            24, 27, 29},
                    new int[]{1, 4, 6, 7, 12, 16, 19, 21, 22,
                            27},

                    new int[]{4, 5, 7, 14, 22, 23, 24, 25},
                    new int[]{1, 5, 12, 14, 17, 19, 23, 25},
                    new int[]{4, 5, 6, 12, 17, 21},
                    new int[]{1, 7, 8, 10, 15, 20, 25, 27},
                    new int[]{1, 2, 6, 12, 14, 15, 20, 27},
                    new int[]{4, 15, 16, 17, 23, 24},
                    new int[]{8, 12, 13, 19, 21, 22, 26}));



            this.extendedYogas.add(new YogaExtended("Виша",
                    0, "Яд", new int[]{2, 17},
                    new int[]{15},
                    new int[]{7, 22},
                    new int[]{13, 28},
                    new int[]{6, 21},
                    new int[]{8, 23},
                    new int[]{5, 20},

                    new int[]{14},
                    new int[]{4},
                    new int[]{2},
                    new int[]{17},
                    new int[]{22},
                    new int[]{27},
                    new int[]{3}));


            this.extendedYogas.add(new YogaExtended("Винаса",
                    0, "Уничтожение", new int[]{6, 7, 11, 21, 22, 26},
                    new int[]{1, 2, 7, 8, 10, 15, 16, 17, 22, 23, 25},
                    new int[]{2, 3, 8, 9, 17, 18, 23, 24},
                    new int[]{6, 8, 9, 12, 13, 21, 23, 24, 27, 28},
                    new int[]{2, 3, 6, 8, 10, 11, 17, 18, 21, 23, 25, 26},
                    new int[]{3, 7, 9, 11, 18, 22, 24, 26},
                    new int[]{3, 4, 8, 9, 13, 14, 18, 19, 23, 24, 28, 29},

                    new int[]{2, 3, 10, 17, 20, 21, 26},
                    new int[]{6, 7, 18, 20, 21, 22, 23, 24},
                    new int[]{1, 2, 8, 9, 10, 19, 23, 25},
                    new int[]{3, 4, 5, 6, 12, 16, 17, 24},
                    new int[]{4, 7, 10, 16, 17, 18, 22, 23},
                    new int[]{2, 7, 8, 11, 12, 13, 20, 21, 22},
                    new int[]{2, 5, 9, 16, 17, 18, 23}));

            // Трипушкара and Двипушкара share the same tithi arrays, but their nakshatra sets do
            // not overlap. So on Tuesday, Saturday or Sunday at most one of the two can match, and
            // the nakshatra decides which.
            this.extendedYogas.add(new YogaExtended("Трипушкара",
                    2, "три повтора", new int[]{},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{},
                    new int[]{},
                    new int[]{},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{},
                    new int[]{3, 7, 12, 16, 21, 25},

                    new int[]{},
                    new int[]{},
                    new int[]{},
                    new int[]{3, 7, 12, 16, 21, 25},
                    new int[]{3, 7, 12, 16, 21, 25})

            );

            this.extendedYogas.add(new YogaExtended("Двипушкара",
                    2, "два повтора",
                    new int[]{},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{},
                    new int[]{},
                    new int[]{},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{2, 7, 12, 17, 22, 27},
                    new int[]{},
                    new int[]{5, 14, 23},

                    new int[]{},
                    new int[]{},
                    new int[]{},
                    new int[]{5, 14, 23},
                    new int[]{5, 14, 23}
            ));
        }
    }

}
