/*
 * Fills a list with one row per PrayerTimeBuilder.Slot from the list it is given. getView inflates
 * or reuses a row through a ViewHolder and hides slots whose label contains "x". For other slots
 * it shows one of four rating bars chosen by colorIndex. It also sets a red, green or gray
 * indicator, description and star drawable by hourIndex, plus the formatted time range. The range
 * text takes the branch's highlight colour only while the current time is inside the slot, and the
 * connecting line is hidden on the second-to-last row.
 */
package app.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fuzzproductions.ratingbar.RatingBar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.PrayerTimeBuilder;

public class LunarPeriodAdapter extends ArrayAdapter {
    private Activity activity;
    /**
     * The same list handed to ArrayAdapter; getView reads slots straight from it.
     */
    private List periods;
    /**
     * Taken from the activity on the first inflation and reused afterwards.
     */
    LayoutInflater inflater;

    // Takes the start (first 5 chars) and end (from index 8) of the label and drops a leading zero from each
    private String formatPeriod(String label) {

        // The label needs at least 9 characters; e.g. "09:30 - 10:45" gives start "09:30" and end
        // "10:45", formatted as "9:30 - 10:45".
        String startS = label.substring(0, 5);
        String endS = label.substring(8);

        if (startS.substring(0, 1).equals("0")) {
            startS = startS.replaceFirst("0", "");
        }
        if (endS.substring(0, 1).equals("0")) {
            endS = endS.replaceFirst("0", "");
        }
        return startS + " - " + endS;
    }

    // Shows only the rating bar matching the item's rating and returns it
    private RatingBar selectRatingBar(ViewHolder viewHolder, PrayerTimeBuilder.Slot item) {
        RatingBar rb = null;
        int index = item.colorIndex;
        // colorIndex 1 to 4 picks the bar; any other value returns rating4 and leaves each bar's
        // visibility as the recycled row had it.
        switch (index) {
            case 1:
                rb = viewHolder.rating1;
                viewHolder.rating1.setVisibility(View.VISIBLE);
                viewHolder.rating2.setVisibility(View.GONE);
                viewHolder.rating3.setVisibility(View.GONE);
                viewHolder.rating4.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.rating1.setVisibility(View.GONE);
                viewHolder.rating2.setVisibility(View.VISIBLE);
                viewHolder.rating3.setVisibility(View.GONE);
                viewHolder.rating4.setVisibility(View.GONE);
                rb = viewHolder.rating2;
                break;
            case 3:
                viewHolder.rating1.setVisibility(View.GONE);
                viewHolder.rating2.setVisibility(View.GONE);
                viewHolder.rating3.setVisibility(View.VISIBLE);
                viewHolder.rating4.setVisibility(View.GONE);
                rb = viewHolder.rating3;
                break;
            case 4:
                viewHolder.rating1.setVisibility(View.GONE);
                viewHolder.rating2.setVisibility(View.GONE);
                viewHolder.rating3.setVisibility(View.GONE);
                viewHolder.rating4.setVisibility(View.VISIBLE);
                rb = viewHolder.rating4;
                break;
            default:
                rb = viewHolder.rating4;
                break;
        }
        return rb;
    }

    private boolean isCurrentPeriod(PrayerTimeBuilder.Slot item){
        Calendar now = Calendar.getInstance();
        Date startDate = item.getStartTime();
        Date endDate = item.getEndTime();
        // Strictly between start and end, so a slot that starts or ends exactly now is not
        // current.
        return now.getTime().before(endDate) && now.getTime().after(startDate);
    }

    public LunarPeriodAdapter(Activity a, List d) {
        super(a, R.layout.item_lunar_periods, d);
        activity = a;
        periods = d;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Recycled rows carry their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null) {
            if (inflater == null)
                inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.item_lunar_periods, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.line = view.findViewById(R.id.ivLine);
            viewHolder.indicator = view.findViewById(R.id.ivIndicator);
            viewHolder.periodText = view.findViewById(R.id.tvPeriod);
            viewHolder.descriptionText = view.findViewById(R.id.tvPeriodDescription);
            viewHolder.rating1 = view.findViewById(R.id.rbRating1);
            viewHolder.rating2 = view.findViewById(R.id.rbRating2);
            viewHolder.rating3 = view.findViewById(R.id.rbRating3);
            viewHolder.rating4 = view.findViewById(R.id.rbRating4);
            viewHolder.container = view.findViewById(R.id.container);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PrayerTimeBuilder.Slot item = (PrayerTimeBuilder.Slot) periods.get(position);
        // Rows whose label contains "x" are hidden
        if (!item.label.contains("x")) {
            viewHolder.container.setVisibility(View.VISIBLE);
            RatingBar selectedRatingBar = selectRatingBar(viewHolder, item);
            // Each branch uses its highlight colour only while the slot is current and shares one
            // dark colour otherwise.
            int color;
            switch (item.hourIndex) {
                case 0:
                    viewHolder.indicator.setImageResource(R.drawable.lunar_redcircle);
                    // colorIndex below 3 gives the milder text; e.g. colorIndex 2 shows "bad",
                    // while 3 or 4 shows "very bad".
                    viewHolder.descriptionText.setText(item.colorIndex < 3 ? R.string.bad : R.string.very_bad);
                    selectedRatingBar.setFilledDrawable(R.drawable.lunar_star_red);
                    if (isCurrentPeriod(item)){
                        color = Color.parseColor("#f786a1");
                    } else {
                        color = Color.parseColor("#2d3e54");
                    }
                    break;
                case 1:
                    viewHolder.indicator.setImageResource(R.drawable.lunar_greencircle);
                    viewHolder.descriptionText.setText(item.colorIndex < 3 ? R.string.good : R.string.very_good);
                    selectedRatingBar.setFilledDrawable(R.drawable.lunar_star_green);
                    if (isCurrentPeriod(item)){
                        color = Color.parseColor("#52E093");
                    } else {
                        color = Color.parseColor("#2d3e54");
                    }
                    break;
                default:
                    viewHolder.indicator.setImageResource(R.drawable.lunar_graycircle);
                    viewHolder.descriptionText.setText(R.string.neutral);
                    selectedRatingBar.setFilledDrawable(R.drawable.lunar_star_gray);
                    if (isCurrentPeriod(item)){
                        color = Color.parseColor("#C6D0DB");
                    } else {
                        color = Color.parseColor("#2d3e54");
                    }
                    break;
            }
            viewHolder.periodText.setText(formatPeriod(item.label));
            viewHolder.periodText.setTextColor(color);

            // For 10 slots the line is hidden on position 8 only; the last row, position 9, keeps
            // it.
            if (position == periods.size() - 2) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
        } else {
            // A hidden row stays in the adapter with its container gone, so positions and the
            // count do not change.
            viewHolder.container.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches a row's views so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView indicator;
        TextView periodText;
        TextView descriptionText;
        RelativeLayout container;
        ImageView line;
        RatingBar rating1;
        RatingBar rating2;
        RatingBar rating3;
        RatingBar rating4;
    }
}
