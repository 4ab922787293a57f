/*
 * Hosts the settings screens as child fragments. Binding data or a subscription update gives the
 * presenter this fragment's child fragment manager and shows the main screen. The three accessors
 * return the presenter's fragments, or null before a presenter is injected.
 */
package settings;

import android.view.View;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;

public class SettingsFragment extends BaseFragment implements BuySubscriptionInterface {
    protected SettingsNavigator presenter;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected void setupViews(View view) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_fragment;
    }

    @Override
    protected void bindData() {
        refreshSettings();
    }

    /**
     * Does nothing without a presenter. It is also called on subscription updates, so the main
     * screen is shown again each time.
     */
    private void refreshSettings() {
        if (presenter != null) {
            presenter.setFragmentManager(getChildFragmentManager());
            presenter.showMain();
        }
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * The primary accessor returns the dev fragment and the secondary one the main fragment.
     */
    public DevSettingsFragment getPrimaryFragment() {
        if (presenter != null)
            return presenter.getDevFragment();
        return null;
    }

    public MainSettingsFragment getSecondaryFragment() {
        if (presenter != null)
            return presenter.getMainFragment();
        return null;
    }

    public NotificationSettingsFragment getNotificationFragment() {
        if (presenter != null)
            return presenter.getNotificationFragment();
        return null;
    }

    @Override
    public void updateSubscription() {
        refreshSettings();
    }

}
