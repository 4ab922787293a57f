/*
 * Shows details for one day: sunrise and sunset text, two time windows derived from the sun
 * calculation, a tara label and up to two yoga labels. Views are bound in setupViews, and outside
 * callers push data through updateDayInfo and updateTara with a VedicCalendar. Each update first
 * checks that its views exist, so a call made before setupViews changes nothing. updateTara also
 * refreshes the yoga labels, so no separate yoga call is needed.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.VTNYoga;
import paladin.com.mantra.ui.VedicCalendar;

public class DayDetailsFragment extends BaseFragment {

    protected TextView lblSunriseSunset;
    protected TextView lblAbhidjitMuhurtaValue;
    protected TextView lblBrahmaMuhurtaValue;
    protected View taraContainer;
    protected TextView lblTaraValue;
    protected View yoga1Container;
    protected TextView yoga1Title;
    protected TextView yoga1Value;
    protected View yoga2Container;
    protected TextView yoga2Title;
    protected TextView yoga2Value;

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            // Each lookup runs on every call, so a recreated view is bound again.
            lblSunriseSunset = view.findViewById(R.id.txt_sunrise_sunset);
            lblAbhidjitMuhurtaValue = view.findViewById(R.id.txtabhidjitMuhurtaValue);
            lblBrahmaMuhurtaValue = view.findViewById(R.id.txtBrahmaMuhurtaValue);
            taraContainer = view.findViewById(R.id.lblTaraContainer);
            lblTaraValue = view.findViewById(R.id.lblTaraValue);

            yoga1Container = view.findViewById(R.id.lblYoga1Container);
            yoga1Title = view.findViewById(R.id.lblYoga1Title);
            yoga1Value = view.findViewById(R.id.lblYoga1Value);

            yoga2Container = view.findViewById(R.id.lblYoga2Container);
            yoga2Title = view.findViewById(R.id.lblYoga2Title);
            yoga2Value = view.findViewById(R.id.lblYoga2Value);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calc_bottom_first_page_fragment;
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    // 24 minutes either side of the middle of the day
    String formatDayWindow(Calendar sunrise, Calendar sunset) {
        long dayLengthMillis = sunset.getTimeInMillis() - sunrise.getTimeInMillis();
        long dayLengthSec = dayLengthMillis / 1000;
        // Seconds since midnight, taken from the sunrise Calendar's own clock fields, so its time
        // zone is already applied; for example, 06:00:00 gives 21600.
        double sunriseSec = sunrise.get(Calendar.SECOND) + sunrise.get(Calendar.MINUTE) * 60 + sunrise.get(Calendar.HOUR_OF_DAY) * 3600;
        // With sunrise at 06:00 and sunset at 18:00, the day lasts 43200 s, so fr = 21600 + 21600
        // = 43200, which is 12:00.
        double fr = sunriseSec + dayLengthSec / 2.0;

        // 24 * 60 seconds is 24 minutes, so the example above gives 11:36 – 12:24.
        Date d1 = new Date((long) (1000 * (fr - 24 * 60)));
        Date d2 = new Date((long) (1000 * (fr + 24 * 60)));
        DateFormat format = new SimpleDateFormat("HH:mm");
        // The seconds are turned into an epoch Date and printed in GMT, so the output reads as the
        // time of day without any further zone shift; values past 86400 wrap onto the next day's
        // clock.
        format.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));
        return format.format(d1) + " – " + format.format(d2);
    }

    // from 96 to 48 minutes before sunrise
    String formatNightWindow(Calendar sunrise) {
        double sunriseSec = sunrise.get(Calendar.SECOND) + sunrise.get(Calendar.MINUTE) * 60 + sunrise.get(Calendar.HOUR_OF_DAY) * 3600;
        // 4 * 24 * 60 seconds is 96 minutes and the end adds 2 * 24 * 60, which is 48 minutes, so
        // a 06:00 sunrise gives 04:24 – 05:12. A sunrise before 01:36 makes fr negative, and a
        // Date before the epoch still prints the previous evening's clock time.
        double fr = sunriseSec - 4 * 24 * 60;

        Date d1 = new Date((long) (1000 * fr));
        Date d2 = new Date((long) (1000 * (fr + 2 * 24 * 60)));
        DateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));
        return format.format(d1) + " – " + format.format(d2);
    }

    /**
     * Both containers are hidden first so results from an earlier day do not linger. An extended
     * yoga fills slot 1 and returns early, which skips the combination check. Otherwise a day yoga
     * can fill slot 1 and a weekday yoga slot 2, and a combination found afterwards overwrites
     * slot 1 in the bad-day color.
     */
    void updateYoga(VedicCalendar vedic) {
        if (null != yoga1Container && null != yoga2Container && null != yoga1Title && null != yoga1Value && null != yoga2Title && null != yoga2Value) {
            yoga1Container.setVisibility(View.INVISIBLE);
            yoga2Container.setVisibility(View.INVISIBLE);

            // A new VTNYoga is built and populated on every call, before any lookup.
            VTNYoga yoga = new VTNYoga(getActivity());
            yoga.populate();

            VTNYoga.YogaExtended ex = yoga.findExtendedYoga(vedic);
            if (null != ex) {
                yoga1Title.setText(R.string.vtn_yoga);
                yoga1Value.setText(ex.getDisplayName());
                yoga1Value.setTextColor(ContextCompat.getColor(getActivity(), ex.getColor()));
                yoga1Container.setVisibility(View.VISIBLE);
                return;
            } else {
                VTNYoga.YogaDay y1 = yoga.findYogaDay(vedic);
                if (null != y1) {
                    yoga1Title.setText(R.string.vt_yoga_colon);
                    yoga1Value.setText(y1.getDisplayName());
                    yoga1Value.setTextColor(ContextCompat.getColor(getActivity(), y1.getColor()));
                    yoga1Container.setVisibility(View.VISIBLE);
                }

                VTNYoga.YogaWeekday y2 = yoga.findWeekdayYoga(vedic);
                if (null != y2) {
                    yoga2Title.setText(R.string.vn_yoga_colon);
                    yoga2Value.setText(y2.getDisplayName());
                    yoga2Value.setTextColor(ContextCompat.getColor(getActivity(), y2.getColor()));
                    yoga2Container.setVisibility(View.VISIBLE);
                }
            }

            VTNYoga.YogaCombination yc = yoga.findCombination(vedic);
            if (null != yc) {
                yoga1Title.setText(R.string.tn_yoga_colon);
                yoga1Value.setText(yc.getName());
                yoga1Value.setTextColor(ContextCompat.getColor(getActivity(), R.color.bad_day_color));
                yoga1Container.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateDayInfo(VedicCalendar vedic) {
        // vedic itself is dereferenced without a check; the sun data's start is passed as the
        // sunrise and its end as the sunset.
        if (null != vedic.lastSunCalc && null != lblSunriseSunset && null != lblAbhidjitMuhurtaValue && null != lblBrahmaMuhurtaValue) {
            lblSunriseSunset.setText(vedic.lastSunCalc.getSunriseSunset());
            lblAbhidjitMuhurtaValue.setText(formatDayWindow(vedic.lastSunCalc.start, vedic.lastSunCalc.end));
            lblBrahmaMuhurtaValue.setText(formatNightWindow(vedic.lastSunCalc.start));
        }
    }

    public void updateTara(VedicCalendar vedic) {
        if (null != taraContainer && null != lblTaraValue) {
            // A good tara is shown in the good-day color and any other in the bad-day color;
            // without a tara, the container is hidden but keeps its space.
            if (null != vedic.getCurrentTara()) {
                lblTaraValue.setText(vedic.getCurrentTara().name);
                lblTaraValue.setTextColor(vedic.getCurrentTara().isGood() ? ContextCompat.getColor(getActivity(), R.color.good_day_color) : ContextCompat.getColor(getActivity(), R.color.bad_day_color));
                taraContainer.setVisibility(View.VISIBLE);
            } else {
                taraContainer.setVisibility(View.INVISIBLE);
            }

            // The yoga labels are refreshed only when the tara views exist.
            updateYoga(vedic);
        }
    }

}
