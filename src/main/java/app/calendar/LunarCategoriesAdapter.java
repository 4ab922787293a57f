/*
 * Fills a list of day-score categories, one row per entry, and routes a tap on a row into the
 * activity's category screen for the adapter's date. Rows are built with a view-holder kept in the
 * view's tag, so recycled rows are rebound on every call to getView. A null period hides a row's
 * content, and a locked entry shown to a non-premium user gets a lock, a subscription prompt and a
 * question-mark indicator. Its tap goes to the premium screen instead. The hosting Activity must
 * implement MainActivityInterface, because both click paths cast it.
 */
package app.calendar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.category.CategoryExpandableAdapter;
import paladin.com.mantra.ui.category.ExpandableDataProvider;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

public class LunarCategoriesAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    private Activity activity;
    private Calendar date;
    private List items;

    public LunarCategoriesAdapter(Activity activity, List items, Calendar calendar) {
        super(activity, R.layout.item_lunar_categories, items);
        this.activity = activity;
        this.items = items;
        // The calendar is cloned here and in setDate, so later changes the caller makes to its own
        // Calendar never shift the date passed on a category tap.
        this.date = (Calendar) calendar.clone();
    }

    /**
     * Repeats the lock check from getView, so tapping a locked row while not premium opens the
     * premium screen and skips category selection.
     */
    private void onCategoryClicked(ScoreDataManager.DayScoreEntry score, View v){
        if (score.locked&&!AppUtils.isPremium()){
            ((MainActivityInterface) activity).scrollToPremium("gp_cal_act");
            return;
        }
        ExpandableDataProvider dp = ((MainActivityInterface) activity).getExpandDataProvider();
        // indexes[0] picks the group and indexes[1] the child within it in the expandable data
        // provider. The child is marked as selected on its group before the group is opened with
        // the adapter's current date.
        CategoryExpandableAdapter.CategoryChild child = (CategoryExpandableAdapter.CategoryChild) dp.getChildItemDetail(score.indexes[0], score.indexes[1]);
        CategoryExpandableAdapter.CategoryGroup group = (CategoryExpandableAdapter.CategoryGroup) dp.getGroupItemDetail(score.indexes[0]);
        group.setSelectedChild(child);
        ((MainActivityInterface) activity).selectCategoryWithDate(group, true, date);
    }

    public void setDate(Calendar calendar){
        date = (Calendar) calendar.clone();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder hl;
        if (view == null) {
            if (inflater == null)
                inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.item_lunar_categories, parent, false);

            hl = new ViewHolder();
            hl.indicatorView = view.findViewById(R.id.ivIndicator);
            hl.backgroundView = view.findViewById(R.id.ivCategoryBgr);
            hl.nameView = view.findViewById(R.id.tvCategoryName);
            hl.descriptionView = view.findViewById(R.id.tvCategoryDescription);
            hl.periodView = view.findViewById(R.id.tvCategoryPeriod);
            hl.lockView = view.findViewById(R.id.ivLock);
            hl.containerView = view.findViewById(R.id.container);
            view.setTag(hl);
        } else {
            hl = (ViewHolder) view.getTag();
        }

        ScoreDataManager.DayScoreEntry score = (ScoreDataManager.DayScoreEntry) items.get(position);
        // INVISIBLE rather than GONE keeps the row's height, so an entry with no period still
        // takes space in the list but shows nothing and has no fresh listeners bound.
        if (score.period==null){
            hl.containerView.setVisibility(View.INVISIBLE);
            return view;
        }else {
            hl.containerView.setVisibility(View.VISIBLE);
        }

        hl.nameView.setText(score.name);
        hl.descriptionView.setText(score.description);
        // Listeners are set again on every bind, so a recycled row's lambdas capture the current
        // entry and holder rather than those of the row it last showed.
        hl.backgroundView.setOnClickListener(view1 -> onCategoryClicked(score, view1));
        hl.backgroundView.setOnTouchListener((view1, event) -> {
            if (event != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hl.backgroundView.setImageResource(R.drawable.lunar_category_bgr_pressed);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hl.backgroundView.setImageResource(R.drawable.lunar_category_bgr);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    hl.backgroundView.setImageResource(R.drawable.lunar_category_bgr);
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the pressed image has been swapped back.
            return false;
        });

        // An empty period shows a dash, and otherwise each hyphen gains spaces, so "06:00-09:30"
        // becomes "06:00 - 09:30".
        if (score.period.isEmpty())hl.periodView.setText("—");
        else hl.periodView.setText(score.period.replace("-", " - "));

        // The premium state is read on each bind, so calling notifyDataSetChanged after a
        // subscription change is enough to unlock or lock the rows.
        if (score.locked&&!AppUtils.isPremium()){
            hl.lockView.setVisibility(View.VISIBLE);
            hl.periodView.setVisibility(View.GONE);
            hl.descriptionView.setText(R.string.lunar_get_subscription);
            hl.indicatorView.setImageResource(R.drawable.lunar_question);
        }else {
            hl.lockView.setVisibility(View.GONE);
            hl.periodView.setVisibility(View.VISIBLE);
            switch (score.type) {
                case BEST:
                    hl.indicatorView.setImageResource(R.drawable.lunar_yellowcircle);
                    break;
                case GOOD:
                    hl.indicatorView.setImageResource(R.drawable.lunar_greencircle);
                    break;
                case REGULAR:
                    hl.indicatorView.setImageResource(R.drawable.lunar_graycircle);
                    break;
                case BAD:
                    hl.indicatorView.setImageResource(R.drawable.lunar_redcircle);
                    break;
            }
        }

        return view;
    }

    static class ViewHolder {
        ImageView indicatorView;
        ImageView backgroundView;
        TextView nameView;
        TextView descriptionView;
        TextView periodView;
        ImageView lockView;
        RelativeLayout containerView;
    }

}
