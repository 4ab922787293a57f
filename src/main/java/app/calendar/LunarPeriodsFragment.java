/*
 * Shows the time periods of one day in a ListView, with gold and non-gold subscription panels and
 * an optional header banner. A footer also links to the biorhythm info sheet. The date comes from
 * the arguments' epoch milliseconds. The period source, a VedicCalendar, arrives only through
 * loadPeriods, which may run before or after bindData. loadPeriods always stores its arguments, so
 * bindData can replay them. It fills the list only when both the list and the data exist, then
 * scrolls to the period containing the current date. The view fields are dropped in onDestroyView
 * and looked up again by setupViews for the next view.
 */
package app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.PrayerTimeBuilder;
import paladin.com.mantra.ui.VedicCalendar;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

public class LunarPeriodsFragment extends BaseFragment implements BuySubscriptionInterface,
        DialogInterface.OnDismissListener{
    private static final String KEY_DATE_NAME = "KEY_DATE_NAME";
    private static final String KEY_DATE_MILLIS = "KEY_DATE_MILLIS";
    private static final String KEY_DATE_FILE_NAME = "KEY_DATE_FILE_NAME";

    private PrayerTimeBuilder periodsProvider = new PrayerTimeBuilder();
    ArrayList periods;
    LunarPeriodAdapter periodsAdapter;

    private String dateName, dateFileName;
    private long dateMillis;
    private Context context;
    private ListView periodsList;
    private RelativeLayout goldPanel, nonGoldPanel;
    private ImageView subscribeButton;
    private VedicCalendar periodsData;
    private boolean periodsLoaded;
    private Calendar date;

    public LunarPeriodsFragment() {
        // Required empty public constructor
    }

    public static LunarPeriodsFragment newInstance(Calendar calendar) {
        LunarPeriodsFragment fragment = new LunarPeriodsFragment();
        Bundle args = new Bundle();

        args.putString(KEY_DATE_NAME, "");
        args.putString(KEY_DATE_FILE_NAME, "");
        if (calendar != null)
            args.putLong(KEY_DATE_MILLIS, calendar.getTimeInMillis());
        else
            args.putLong(KEY_DATE_MILLIS, 0);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The closed flag is saved first, so the banner is not added as a header on the next bindData.
     * The banner is then hidden with a 300 ms automatic transition on the list, which animates the
     * rows moving up.
     */
    private void onBannerClosed(View banner, View closeButton) {
        AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_periods_close");
        AppSettings.setPersonalPeriodsBannerClosed(true);

        final Transition transition = new AutoTransition();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(periodsList, transition);
        banner.setVisibility(View.GONE);
    }

    @Override
    protected void setupViews(View view) {
        if (view == null) return;

        // Each lookup runs only while the field is null. The fields are nulled in onDestroyView,
        // so a recreated view gets fresh references rather than those of the destroyed one.
        if (goldPanel == null) {
            goldPanel = view.findViewById(R.id.rlGoldSubscription);
        }

        if (nonGoldPanel == null) {
            nonGoldPanel = view.findViewById(R.id.rlNotGoldSubscription);
        }

        if (subscribeButton == null) {
            subscribeButton = view.findViewById(R.id.ivGetSubscription);
        }

        if (periodsList == null) {
            periodsList = view.findViewById(R.id.listPeriods);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lunar_periods;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        goldPanel = null;
        nonGoldPanel = null;
        subscribeButton = null;
        periodsList = null;
    }

    @Override
    protected void bindData() {
        context = getContext();
        if (date == null) {
            date = Calendar.getInstance();
            date.setTimeInMillis(dateMillis);
        }

        // The subscription panels are set before the list is filled. periods is created before
        // loadPeriods, which replays the data and flag stored by any earlier call. If no
        // VedicCalendar has arrived yet, the list stays empty until loadPeriods is called again.
        subscribeButton.setOnClickListener(v -> onSubscribeClicked(v));

        updateSubscriptionViews();

        periods = new ArrayList();
        loadPeriods(date, periodsData, periodsLoaded);

        periodsAdapter = new LunarPeriodAdapter(getActivity(), periods);

        LayoutInflater inflater = LayoutInflater.from(context);

        if (!AppSettings.isPersonalPeriodsBannerClosed()) {
            // Inflate and add the banner as the ListView header
            View bannerView = inflater.
                    inflate(R.layout.personal_periods_banner, periodsList, false);
            // The header is added before setAdapter at the end of this method, the order ListView
            // has long required for header views.
            periodsList.addHeaderView(bannerView);

            View bannerContainer = bannerView.findViewById(R.id.clBanner);
            bannerContainer.setVisibility(View.VISIBLE);

            // Set up button click listener
            bannerContainer.setOnClickListener(v -> {
                AnalyticsManager.getInstance().getRouter().sendEvent("banner_about_periods_tap");
                mainActivity.showBiorhythmInfoSheet();
            });

            View closeButton = bannerView.findViewById(R.id.closeBanner);
            closeButton.setOnClickListener(v -> onBannerClosed(bannerContainer, v));

            final View imgOverlay = bannerContainer.findViewById(R.id.hoverOverlayView);
            // The overlay appears while a finger is down and hides on release or cancel. Returning
            // false in every case lets the container's click listener still run.
            bannerContainer.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgOverlay.setVisibility(View.VISIBLE);
                        break;

                    case MotionEvent.ACTION_UP:
                        imgOverlay.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        imgOverlay.setVisibility(View.INVISIBLE);
                        return false;
                }
                return false;
            });
        }

        // The footer is added on every bind, since each bind works on a freshly created ListView
        // after onDestroyView.
        View footer = inflater.inflate(R.layout.personal_periods_footer, periodsList, false);
        periodsList.addFooterView(footer);
        footer.findViewById(R.id.tvPeriodsFooter).setOnClickListener(v -> {
            AnalyticsManager.getInstance().getRouter().sendEvent("calendar_biorthythm_about_tap");
            mainActivity.showBiorhythmInfoSheet();
        });

        periodsList.setAdapter(periodsAdapter);
        periodsList.setSelection(findCurrentPeriodIndex());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dateName = getArguments().getString(KEY_DATE_NAME);
        dateFileName = getArguments().getString(KEY_DATE_FILE_NAME);
        dateMillis = getArguments().getLong(KEY_DATE_MILLIS);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    void loadPeriods(Calendar calendar, VedicCalendar periodsData, boolean periodsLoaded) {
        // The date, data and loaded flag are kept even when the method returns early, so bindData
        // can call it again with the same values.
        this.date = (Calendar) calendar.clone();
        this.periodsData = periodsData;
        this.periodsLoaded = periodsLoaded;
        if (periods == null || periodsData == null)
            return;

        periods.clear();
        // The returned builder replaces the field, and its visibleEntries supply both the logged
        // calculation and the list rows.
        periodsProvider = AppUtils.buildPeriods(date, periodsData, periodsProvider, getContext());

        final double lat = AppSettings.getCurrentLatitude();
        final double lon = AppSettings.getCurrentLongitude();
        // The cast applies to the hour value before the multiplication, which converts hours to
        // seconds; an offset of 3 hours gives 3 * 60 * 60 = 10800.
        final int gmtOffset = (int) AppSettings.getOffsetHours(date.getTimeInMillis()) * 60 * 60;
        final int moonIndex = this.periodsData.getMoonPhase(AppSettings.buildBirthCalendar());

        // The result of calculateNorridorPeriods is only written to the log and is not added to
        // the list.
        Log.i("NorridorPeriods", AppUtils.calculateNorridorPeriods(periodsProvider.visibleEntries, date.getTime(), lat, lon, gmtOffset, moonIndex).toString());

        periods.addAll(AppUtils.getPeriodsForDate(periodsProvider.visibleEntries, date.getTime()));
        // placeholder slot at the end of the list
        periods.add(new PrayerTimeBuilder.Slot(Calendar.getInstance().getTime(), "00:00 x 00:00", 0, 0,
                false, false, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));

        if (periodsAdapter != null) {
            periodsAdapter.notifyDataSetChanged();
        }

        if (periodsList != null) {
            periodsList.setSelection(findCurrentPeriodIndex());
        }
    }


    /**
     * With periodsLoaded true, the fragment's date is tested against each slot; otherwise each
     * slot is tested against its own date field. The first slot that matches wins, and 0, the top
     * of the list, is returned when none matches. For example, with slots 06:00–09:00 and
     * 09:00–12:00, a date of 09:00 selects the second slot.
     */
    private int findCurrentPeriodIndex(){
        Date date2 = date.getTime();
        for (int i = 0; i < periods.size(); i++) {
            if (!periodsLoaded)
                date2 = ((PrayerTimeBuilder.Slot) periods.get(i)).date;
            if (isDateInPeriod((PrayerTimeBuilder.Slot) periods.get(i), date2)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Start is inclusive and end exclusive, so adjacent periods never both match the same moment.
     */
    private boolean isDateInPeriod(PrayerTimeBuilder.Slot period, Date date){
        return (date.compareTo(period.startTime)>=0)
                &&(date.compareTo(period.endTime)<0);
    }

    private void updateSubscriptionViews(){
        // When the panels are not yet found, they are looked up from the current view and the
        // method returns. Their visibility is set on a later call.
        if (goldPanel==null||nonGoldPanel==null){
            setupViews(getView());
            return;
        }

        if (AppUtils.isGoldSubscription()){
            goldPanel.setVisibility(View.VISIBLE);
            nonGoldPanel.setVisibility(View.GONE);
        }else {
            goldPanel.setVisibility(View.GONE);
            nonGoldPanel.setVisibility(View.VISIBLE);
        }
    }

    private void onSubscribeClicked(View v){
        Bundle bundle = new Bundle();
        // The date is sent to analytics only when one is set, formatted as day.month.year.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        if (date!=null)bundle.putString("date", df.format(date.getTime()));
        AnalyticsManager.getInstance().getRouter().sendEvent("calendar_biorthythm_goto_premium", bundle);
        mainActivity.scrollToPremium("gp_cal_bio");
    }

    @Override
    public void updateSubscription() {
        updateSubscriptionViews();
        if (periodsList!=null&&periods!=null){
            periodsList.setSelection(findCurrentPeriodIndex());
        }
    }
}
