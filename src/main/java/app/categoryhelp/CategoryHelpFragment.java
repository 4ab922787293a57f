/*
 * Shows a fixed help page: BaseFragment inflates the layout getLayoutResId names. The setup,
 * injection and binding hooks are left empty, since the page has no views to fill, no dependencies
 * and no data.
 */
package app.categoryhelp;

import android.view.View;

import app.base.BaseFragment;

import paladin.com.mantra.R;

/**
 * Page 3 of the calendar page: how the planner rates the days of a category.
 */
public class CategoryHelpFragment extends BaseFragment {

    public static CategoryHelpFragment newInstance() {
        return new CategoryHelpFragment();
    }

    @Override
    protected void setupViews(View view) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_category_help;
    }

    @Override
    protected void inject() {
    }

    @Override
    protected void bindData() {
    }
}
