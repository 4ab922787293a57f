/*
 * Shows the help menu. Each of its four entries sends its own analytics event and asks the
 * presenter to open a help page, passing a page name and a title. The presenter must be injected
 * before bindData, which sets the screen title and the what's-new label. That label text is also
 * the title of the what's-new page, and a view event is sent on every resume.
 */
package settings;

import android.view.View;

import analytics.AnalyticsManager;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

public class HelpMainFragment extends BaseFragment {
    /**
     * Set by HelpMainFragmentInjector; it must be non-null by the time bindData and the click
     * handlers run.
     */
    protected SettingsNavigator presenter;
    protected TextViewWithFont newBadge;

    public static HelpMainFragment newInstance() {
        HelpMainFragment fragment = new HelpMainFragment();
        return fragment;
    }

    /**
     * Joins the localized label, one space and the app version string, so the badge and the
     * what's-new page title always read the same.
     */
    private String getNewVersionText() {
        return getString(R.string.new_in_version) + " " + AppUtils.getAppVersion(false);
    }

    @Override
    protected void setupViews(View view) {
        if (view != null) {
            // The badge is looked up and the click listeners are set again on every call.
            newBadge = view.findViewById(R.id.help_new);
            view.findViewById(R.id.help_calendar).setOnClickListener(this::onCalendarClick);
            view.findViewById(R.id.help_ekadashi).setOnClickListener(this::onEkadashiClick);
            view.findViewById(R.id.help_premium).setOnClickListener(this::onPremiumClick);
            // The badge view is also the what's-new entry, so tapping it opens that page.
            view.findViewById(R.id.help_new).setOnClickListener(this::onNewClick);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_help_main_fragment;
    }

    @Override
    protected void bindData() {
        presenter.setTitle(R.string.help);
        newBadge.setText(getNewVersionText());
    }

    @Override
    public void onResume() {
        // Sent before the superclass call, on each return of this screen to the foreground.
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_faq_view");
        super.onResume();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    private void onCalendarClick(View view) {
        showCalculationAccuracy();
    }

    private void onEkadashiClick(View view) {
        showEkadashiInfo();
    }

    private void onPremiumClick(View view) {
        showPremium();
    }

    private void onNewClick(View view) {
        showWhatsNew();
    }

    /**
     * Public so callers can open a page directly. Like the three methods after it, it sends its
     * event first and then navigates.
     */
    public void showCalculationAccuracy() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_faq_calendar_view");
        presenter.showHelpInfo("settings/calculation accuracy", getString(R.string.help_calculation_accuracy));
    }

    public void showEkadashiInfo() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_faq_ekadashi_calc_view");
        presenter.showHelpInfo("settings/s_about_ekadashi", getString(R.string.calculation_ekadashi));
    }

    public void showWhatsNew() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_faq_new_view");
        presenter.showHelpInfo("settings/s_about_whatsNew", getNewVersionText());
    }

    public void showPremium() {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_faq_premium_view");
        presenter.showHelpInfo("settings/s_about_premium", getString(R.string.premuim));
    }

}
