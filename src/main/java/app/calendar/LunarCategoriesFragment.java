/*
 * Lists the day's category scores for one date in a ListView, through LunarCategoriesAdapter. The
 * date arrives as epoch milliseconds in the arguments, which onAttach reads. bindData builds the
 * score provider and the adapter, then calls loadCategories. loadCategories may be called earlier
 * or again with a new date. It always stores the date, but it rebuilds the list only once bindData
 * has created the list and the provider.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;

public class LunarCategoriesFragment extends BaseFragment implements BuySubscriptionInterface {

    private static final String KEY_DATE_NAME = "KEY_DATE_NAME";
    private static final String KEY_DATE_MILLIS = "KEY_DATE_MILLIS";
    private static final String KEY_DATE_FILE_NAME = "KEY_DATE_FILE_NAME";

    private String dateName;
    private String dateFileName;
    private long dateMillis;
    private Calendar calendar;
    private Context context;
    private ScoreDataManager categoryProvider;
    Map dataMap;
    ArrayList categories;
    LunarCategoriesAdapter categoriesAdapter;

    private ListView listView;

    public LunarCategoriesFragment() {
        // Required empty public constructor
    }

    public static LunarCategoriesFragment newInstance(Calendar calendar){
        LunarCategoriesFragment fragment = new LunarCategoriesFragment();
        Bundle args = new Bundle();

        args.putString(KEY_DATE_NAME, "");
        args.putString(KEY_DATE_FILE_NAME, "");
        // A null calendar is stored as 0, which bindData turns into a Calendar at the epoch.
        if (calendar!=null)
            args.putLong(KEY_DATE_MILLIS, calendar.getTimeInMillis());
        else
            args.putLong(KEY_DATE_MILLIS, 0);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View view) {
        if (view == null) return;
        listView = view.findViewById(R.id.listCategories);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lunar_categories;
    }

    @Override
    protected void bindData() {
        context = getActivity();
        // The calendar is set from the arguments only if loadCategories has not already stored
        // one, so a date pushed before the view was bound wins over the original argument.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMillis);
        }

        dataMap = AppUtils.getCategoryMap(context);
        categoryProvider = new ScoreDataManager(context, dataMap);

        categories = new ArrayList();
        categoriesAdapter = new LunarCategoriesAdapter((Activity) context, categories, calendar);
        listView.setAdapter(categoriesAdapter);

        loadCategories(calendar, AppSettings.getPanchaDateEvent());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dateName = getArguments().getString(KEY_DATE_NAME);
        dateFileName = getArguments().getString(KEY_DATE_FILE_NAME);
        dateMillis = getArguments().getLong(KEY_DATE_MILLIS);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    void loadCategories(Calendar calendar, int event){
        // The clone is stored before the early return, so a call made before bindData is not lost;
        // bindData later loads that same date.
        this.calendar = (Calendar) calendar.clone();
        if (categories==null||categoryProvider==null)
            return;

        categories.clear();
        categoriesAdapter.setDate(this.calendar);
        categoryProvider.calculateScores(this.calendar, event);

        // categoryIndexes and categoryOptions are read by the same index, so categoryOptions needs
        // at least as many elements. Entries for which buildCategoryEntry returns null are left
        // out, so the list can be shorter than the index array.
        for (int i=0; i<AppUtils.categoryIndexes.length; i++){
            if (context!=null) {
                ScoreDataManager.DayScoreEntry entry = AppUtils.buildCategoryEntry(context, calendar, AppUtils.categoryIndexes[i], AppUtils.categoryOptions[i], categoryProvider);
                if (entry != null) {
                    categories.add(entry);
                }
            }
        }

        // empty entry at the end of the list
        categories.add(new ScoreDataManager.DayScoreEntry());
        if (categoriesAdapter!=null) {
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloading rebinds every row, so the lock state the adapter reads from the premium flag is
     * redrawn for the current date.
     */
    @Override
    public void updateSubscription() {
        loadCategories(calendar, AppSettings.getPanchaDateEvent());
    }


}
