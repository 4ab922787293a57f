/*
 * Shows sun and moon zodiac names and a lunar month name under two reckonings, labelled Purnimanta
 * and Amanta. bindData does nothing, so outside callers must call updateMonthNames and
 * updateRashis with a VedicCalendar, a Calendar and SeriesTables. Labels are looked up only while
 * still null, and each update returns early when its labels are missing.
 */
package app.calendar.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.data.SeriesTables;
import app.lunar.LunarCalendar;
import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;

public class RashiFragment extends BaseFragment {

    protected TextView lblSuryaRashi;
    protected TextView lblChandraRashi;
    protected TextView lblPurnimantaValue;
    protected TextView lblAmantaValue;

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            if (null == lblSuryaRashi) {
                lblSuryaRashi = view.findViewById(R.id.SuryaRashiValue);
            }
            if (null == lblChandraRashi) {
                lblChandraRashi = view.findViewById(R.id.ChandraRashiValue);
            }
            if (null == lblPurnimantaValue) {
                lblPurnimantaValue = view.findViewById(R.id.PurnimantaValue);
            }
            if (null == lblAmantaValue) {
                lblAmantaValue = view.findViewById(R.id.AmantaValue);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calc_bottom_second_page_fragment;
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    void updateMonthNames(Context context, VedicCalendar vedic, Calendar cal, SeriesTables tables) {
        // The caller's Calendar is cloned because currentDay is moved back during the search.
        Calendar currentDay = (Calendar) cal.clone();
        if (null != lblPurnimantaValue && null != lblAmantaValue) {
            // Finds the phase-0 moment for the day; if it lies after the day, one retry from 27
            // days earlier is made.
            Calendar lastNewMoon = vedic.getMoonTimeAt(0, currentDay);
            if (lastNewMoon.getTimeInMillis() > currentDay.getTimeInMillis()) {
                // the found moment lies ahead, so search again from 27 days earlier
                currentDay.add(Calendar.DAY_OF_YEAR, -27);
                lastNewMoon = vedic.getMoonTimeAt(0, currentDay);
            }
            // Neighbouring phase-0 moments are found by searching from 27 days before and 33 days
            // after the last one.
            Calendar prevNewMoon = (Calendar) lastNewMoon.clone();
            prevNewMoon.add(Calendar.DAY_OF_YEAR, -27);
            prevNewMoon = vedic.getMoonTimeAt(0, prevNewMoon);

            Calendar nextNewMoon = (Calendar) lastNewMoon.clone();
            nextNewMoon.add(Calendar.DAY_OF_YEAR, 33);
            nextNewMoon = vedic.getMoonTimeAt(0, nextNewMoon);

            currentDay = (Calendar) cal.clone();
            // The phase-15 moment is found with the same single 27-day retry.
            Calendar lastFullMoon = vedic.getMoonTimeAt(15, currentDay);
            if (lastFullMoon.getTimeInMillis() > currentDay.getTimeInMillis()) {
                // the found moment lies ahead, so search again from 27 days earlier
                currentDay.add(Calendar.DAY_OF_YEAR, -27);
                lastFullMoon = vedic.getMoonTimeAt(15, currentDay);
            }
            // True when the phase-0 moment is later than the phase-15 moment, meaning the day
            // falls after a phase-0 moment that has had no phase-15 moment since.
            boolean adhika = lastNewMoon.getTimeInMillis() > lastFullMoon.getTimeInMillis();

            // getLunarMonth is treated as 1-based, so subtracting 1 gives an index into
            // lunarMonthNames.
            int mnth = AppUtils.getLunarMonth(context, lastNewMoon, tables) - 1;
            int prevMnth = AppUtils.getLunarMonth(context, prevNewMoon, tables) - 1;
            int nextMnth = AppUtils.getLunarMonth(context, nextNewMoon, tables) - 1;

            // a month equal to the previous one is nija, one equal to the next one is adhika
            String nameAmanta = mnth == prevMnth ? getString(R.string.nija) + vedic.lunarMonthNames[mnth]
                    : mnth == nextMnth ? getString(R.string.adhika) + vedic.lunarMonthNames[mnth] : vedic.lunarMonthNames[mnth];
            // The Purnimanta name repeats the Amanta name only when adhika is true or a prefix
            // applies; otherwise it takes the following month. For example, mnth 4 with neighbours
            // 3 and 5 and adhika false gives index 5, and mnth 11 wraps to index 0.
            String namePurnimanta = mnth == prevMnth && adhika ? getString(R.string.nija) + vedic.lunarMonthNames[mnth]
                    : mnth == nextMnth ? getString(R.string.adhika) + vedic.lunarMonthNames[mnth]
                    : adhika ? vedic.lunarMonthNames[mnth] : vedic.lunarMonthNames[(mnth + 1) % 12];
            lblPurnimantaValue.setText(namePurnimanta);
            lblAmantaValue.setText(nameAmanta);
        }
    }

    void updateRashis(Context context, VedicCalendar vedic, Calendar cal, SeriesTables tables) {
        if (null != lblSuryaRashi && null != lblChandraRashi) {

            // Day types 1 and 2 are read as the sun and moon data; getNumber is treated as 1-based
            // when it indexes zodiacNames.
            LunarCalendar lunarCalendar = AppUtils.getLunarCalendar(context, cal);
            LunarCalendar.LunarDay sunData = lunarCalendar.getDay(1, false, tables);
            LunarCalendar.LunarDay moonData = lunarCalendar.getDay(2, false, tables);

            lblSuryaRashi.setText(vedic.zodiacNames[sunData.getNumber() - 1]);
            lblChandraRashi.setText(vedic.zodiacNames[moonData.getNumber() - 1]);
        }
    }

}
