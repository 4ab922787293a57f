/*
 * Developer screen that lists stored preferences. setupViews finds the RecyclerView once, bindData
 * gives it a vertical LinearLayoutManager and an adapter over AppSettings.getAllAsJsonLines(), and
 * onResume sets the toolbar title through the navigator that is injected from outside.
 */
package settings;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppSettings;

import paladin.com.mantra.R;

/**
 * Developer screen: every stored preference as one JSON line, for checking what the app keeps.
 */
public class DevSettingsFragment extends BaseFragment {
    protected RecyclerView linesList;
    protected SettingsNavigator navigator;

    public static DevSettingsFragment newInstance() {
        return new DevSettingsFragment();
    }

    @Override
    protected void setupViews(View view) {
        // bindData dereferences linesList without a check, so this lookup must have succeeded
        // before it runs; the null test keeps a repeated setupViews from looking the list up
        // again.
        if (view != null && linesList == null) {
            linesList = view.findViewById(R.id.rvJsonLines);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dev_settings;
    }

    @Override
    protected void bindData() {
        linesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        linesList.setAdapter(new JsonLinesAdapter(AppSettings.getAllAsJsonLines()));
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator.setTitle(R.string.dev_screen);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }
}
