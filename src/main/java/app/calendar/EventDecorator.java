/*
 * Decorates days of a MaterialCalendarView with a colour span plus either one shared text label or
 * per-day labels, for dates held in a HashSet. Static factories pair a NavamsaApplication day
 * colour with a label string, and each has a twin that uses the matching Disabled colour. The
 * createMarked factories instead start with an empty per-day label map. decorate caches the facade
 * it receives, and shouldDecorate rebuilds that facade for each labelled day. Callers add, remove
 * or replace dates and labels, wholesale or by year and month, between redraws.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.DayViewFacades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.spans.DayColorSpan;
import app.spans.DayLabelSpan;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

public class EventDecorator implements DayViewDecorator {
    // Day colours whose labels are drawn in the disabled text colour
    private static Integer[] specialDayTypes = {
            NavamsaApplication.goodDayColorDisabled,
            NavamsaApplication.bestDayColorDisabled,
            NavamsaApplication.badDayColorDisabled,
            NavamsaApplication.ekadashiDayColorDisabled,
            NavamsaApplication.newMoonDayColorDisabled,
            NavamsaApplication.fullMoonDayColorDisabled,
            NavamsaApplication.solarEclipseDayColorDisabled,
            NavamsaApplication.lunarEclipseDayColorDisabled};

    /**
     * A copy of the factory's collection, so later add and remove calls leave the caller's list
     * untouched.
     */
    private final HashSet dates;
    /**
     * Colour value used for the colour span and the dot, and matched against specialDayTypes to
     * choose the label colour.
     */
    private final int type;
    /**
     * Shared label for every date; null for the lunar-day and marked factories.
     */
    private final String label;
    /**
     * Set only by the createMarked factories; getLabel, addLabel and the other label methods
     * require it to be present.
     */
    private final HashMap labels;


    private EventDecorator(int type, Collection dates, String label) {
        this.type = type;
        this.dates = new HashSet(dates);
        this.label = label;
        this.labels = null;
    }

    private EventDecorator(int type, Collection dates, String label, HashMap labels) {
        this.type = type;
        this.dates = new HashSet(dates);
        this.label = label;
        this.labels = labels;
    }

    /**
     * Factories come in pairs: the first uses the normal day colour, the second the matching
     * Disabled colour, whose label is then drawn in the disabled text colour.
     */
    static EventDecorator createFullMoonA(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.fullMoonDayColor, dates, context.getString(R.string.polnolunie));
    }

    /**
     * Kept between calls: the shared label span and the dot are built once, and facade is the last
     * one passed to decorate.
     */
    private DayLabelSpan labelSpan;
    private Drawable dotDrawable = null;
    private DayViewFacade facade;

    static EventDecorator createFullMoonB(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.fullMoonDayColorDisabled, dates, context.getString(R.string.polnolunie));
    }

    static EventDecorator createEclipseC(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.solarEclipseDayColor, dates, context.getString(R.string.zatmenie));
    }

    static EventDecorator createEclipseD(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.solarEclipseDayColorDisabled, dates, context.getString(R.string.zatmenie));
    }

    /**
     * No label, so only the bad-day colour span is drawn.
     */
    static EventDecorator createLunarDayL(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.badDayColor, dates, null);
    }

    static EventDecorator createLunarDayM(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.badDayColorDisabled, dates, null);
    }

    /**
     * Eclipse label on the general bad-day colour rather than an eclipse colour.
     */
    static EventDecorator createEclipseN(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.badDayColor, dates, context.getString(R.string.zatmenie));
    }

    static EventDecorator createEclipseO(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.badDayColorDisabled, dates, context.getString(R.string.zatmenie));
    }

    /**
     * Starts with an empty per-day label map, filled later through addLabel, addLabels or
     * setLabels.
     */
    public static EventDecorator createMarkedP(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.bestDayColor, dates, null, new HashMap());
    }

    public static EventDecorator createMarkedQ(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.bestDayColorDisabled, dates, null, new HashMap());
    }

    /**
     * Oval drawable painted in the given colour; its size comes from the bounds it is drawn in.
     */
    public static Drawable createDot(int color) {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());

        final Paint paint = dot.getPaint();
        paint.setColor(color);
        return dot;
    }

    static EventDecorator createEkadashiS(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.ekadashiDayColor, dates, context.getString(R.string.ekadashi));
    }

    static EventDecorator createEkadashiT(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.ekadashiDayColorDisabled, dates, context.getString(R.string.ekadashi));
    }

    public static EventDecorator createMarkedU(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.goodDayColor, dates, null, new HashMap());
    }

    public static EventDecorator createMarkedV(ArrayList dates) {
        return new EventDecorator(NavamsaApplication.goodDayColorDisabled, dates, null, new HashMap());
    }

    static EventDecorator createEclipseW(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.lunarEclipseDayColor, dates, context.getString(R.string.zatmenie));
    }

    static EventDecorator createEclipseX(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.lunarEclipseDayColorDisabled, dates, context.getString(R.string.zatmenie));
    }

    static EventDecorator createNewMoonY(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.newMoonDayColor, dates, context.getString(R.string.novolunie));
    }

    static EventDecorator createNewMoonZ(Context context, ArrayList dates) {
        return new EventDecorator(NavamsaApplication.newMoonDayColorDisabled, dates, context.getString(R.string.novolunie));
    }

    HashMap getLabels() {
        return this.labels;
    }

    Collection getDates() {
        return this.dates;
    }

    /**
     * Empty string for days without a label; needs a label map.
     */
    String getLabel(CalendarDay day) {
        if (this.labels.containsKey(day)) {
            return (String) this.labels.get(day);
        }
        return "";
    }

    void removeDate(CalendarDay day) {
        if (this.dates.contains(day)) {
            this.dates.remove(day);
        }
    }

    void removeLabel(CalendarDay day) {
        if (this.labels.containsKey(day)) {
            this.labels.remove(day);
        }
    }

    /**
     * Removes labels only for stored dates in the given year and month; labelled days that are not
     * in dates keep their labels.
     */
    void removeLabelsOnDay(int year, int month) {
        for (CalendarDay date : (HashSet<CalendarDay>) this.dates) {
            if (this.labels.containsKey(date) && (date.getMonth() == month) && (date.getYear() == year)) {
                removeLabel(date);
            }
        }
    }

    void removeDates(ArrayList remove) {
        for (CalendarDay date : (ArrayList<CalendarDay>) remove) {
            removeDate(date);
        }
    }

    /**
     * Goes through the iterator's remove, because removing from the set inside a for-each loop
     * would throw ConcurrentModificationException.
     */
    void removeDatesOnDay(int year, int month) {

        Iterator it = dates.iterator();
        while (it.hasNext()) {
            final CalendarDay dt = (CalendarDay) it.next();
            if ((dt.getMonth() == month) && (dt.getYear() == year)) {
                it.remove();
            }
        }
    }

    @Override
    public void decorate(DayViewFacade view) {
        facade = view;
        if (dotDrawable == null) {
            dotDrawable = createDot(type);
        }
        // A colour span is added on every call, and the label span below only when a shared label
        // exists.
        view.addSpan(new DayColorSpan(type));
        if (label != null) {
            int labelColor;
            // type is boxed and compared by value, so a Disabled colour such as
            // fullMoonDayColorDisabled selects the disabled text colour.
            if (Arrays.asList(specialDayTypes).contains(type)) {
                labelColor = NavamsaApplication.disabledDayTextColor;
            } else labelColor = NavamsaApplication.blackColor;

            // Built on the first call and reused afterwards; type is final, so the colour chosen
            // never changes.
            if (labelSpan == null) {
                labelSpan = new DayLabelSpan(label, labelColor);
            }

            view.addSpan(labelSpan);
        }
    }

    // Per-day labels, used only when no common label is set
    private void decorateDay(DayViewFacade view, CalendarDay day) {
        if (label == null) {
            int labelColor;
            if (Arrays.asList(specialDayTypes).contains(type)) {
                labelColor = NavamsaApplication.disabledDayTextColor;
            } else labelColor = NavamsaApplication.blackColor;
            // Only days present in the map get a label span; other days show just the colour.
            if (labels != null && this.labels.containsKey(day)) {
                String l = (String) this.labels.get(day);

                view.addSpan(new DayLabelSpan(l, labelColor));

            }
        }

    }

    /**
     * The calendar decorates once for all days and asks this right before it puts the facade on
     * the day, so with per-day labels the facade is cleared back to this decorator's colour here
     * and the day's own label added.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (facade != null && labels != null && dates.contains(day)) {
            DayViewFacades.reset(facade);
            decorate(facade);
            decorateDay(facade, day);
        }
        // The result depends only on membership; the rebuild above runs only for labelled
        // decorators after decorate has stored a facade.
        return dates.contains(day);
    }

    public void addDate(CalendarDay day) {
        if (!dates.contains(day)) {

            dates.add(day);
        }
    }

    /**
     * Keeps the first label for a day and ignores later ones; call removeLabel first to change it.
     */
    void addLabel(CalendarDay day, String label) {
        if (!labels.containsKey(day)) {
            labels.put(day, label);
        }
    }

    /**
     * putAll overwrites existing entries, unlike addLabel.
     */
    void addLabels(HashMap labels) {
        this.labels.putAll(labels);
    }

    void addDates(Collection dates) {
        for (CalendarDay date : (Collection<CalendarDay>) dates) {
            addDate(date);
        }
    }

    /**
     * Replaces all labels: clears the map, then copies every entry from the given one.
     */
    void setLabels(HashMap labels) {
        clearLabels();
        addLabels(labels);
    }

    /**
     * Replaces the whole date set with the given list.
     */
    void setDates(ArrayList dates) {
        clearDates();
        addDates(dates);
    }

    public void clearLabels() {
        this.labels.clear();
    }

    public void clearDates() {
        this.dates.clear();
    }
}
