/*
 * Hosts the category list. The adapter is injected through CategoryFragmentBinder. bindData
 * creates the layout manager and gives the adapter the activity's data provider and this fragment
 * as listener. onViewCreated wraps the adapter in a RecyclerViewExpandableItemManager, restores
 * expansion state saved by onSaveInstanceState, and attaches it to the list, so it needs
 * layoutManager and adapter to be set by then. Taps on group rows arrive at categoryClick.
 * Expanding group 0 selects the default category, and expanding any other group collapses the
 * rest. onDestroyView releases the manager, the list and the wrapped adapter.
 */
package paladin.com.mantra.ui.category;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.base.BaseActivity;
import app.base.BaseFragment;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

public class CategoryFragment extends BaseFragment implements RecyclerViewExpandableItemManager.OnGroupExpandListener,
        CategoryAdapter.SelectCategoryInterface, BuySubscriptionInterface {
    protected RecyclerView recyclerView;
    /**
     * Assigned from outside by CategoryFragmentBinder.bindAdapter, which needs the field to be
     * visible in the package.
     */
    protected CategoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewExpandableItemManager expandableManager;

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        return fragment;
    }

    public ExpandableDataProvider getDataProvider() {
        // The hosting activity must implement MainActivityInterface, or this cast throws.
        return ((MainActivityInterface) getActivity()).getExpandDataProvider();
    }

    @Override
    protected void setupViews(View v) {
        if (v != null) {
            recyclerView = v.findViewById(R.id.recyclerView);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void bindData() {
        layoutManager = new LinearLayoutManager(getContext());
        adapter.setDataProvider(getDataProvider());
        adapter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        // The adapter and animator are detached from the list before the wrapped adapter is passed
        // to WrapperAdapterUtils.releaseAll and its reference dropped.
        if (expandableManager != null) {
            expandableManager.release();
            // Clearing the field makes onSaveInstanceState skip saving once the view is gone.
            expandableManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        wrappedAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (expandableManager != null)
            outState.putParcelable("RecyclerViewExpandableItemManager", expandableManager.getSavedState());
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        Parcelable wrappedSavedState = null;

        if (savedState != null) {
            wrappedSavedState = savedState.getParcelable("RecyclerViewExpandableItemManager");
        }

        // With no saved state, null is passed and the manager starts from its defaults.
        expandableManager = new RecyclerViewExpandableItemManager(wrappedSavedState);
        expandableManager.setOnGroupExpandListener(this);
        wrappedAdapter = expandableManager.createWrappedAdapter(adapter);
        final SimpleItemAnimator animator = new RefactoredDefaultItemAnimator();

        // Change animations are off, so rebinding a row does not cross-fade it.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);

        expandableManager.attachRecyclerView(recyclerView);
    }

    @Override
    protected void inject() {
        ((BaseActivity)getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public void selectCategory(CategoryExpandableAdapter.CategoryGroup group, boolean drawer) {
        mainActivity.selectCategory(group, drawer);
    }

    public void selectDefaultCategory(boolean drawer) {
       // Group 0 is treated as the default category; its row is hidden by the adapter.
       selectCategory((CategoryExpandableAdapter.CategoryGroup) getDataProvider().getGroupItem(0), drawer);
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean isExpand, Object payload) {
        if (isExpand) {
            // Group 0 selects the default category and returns early, so the other groups are not
            // collapsed.
            if (groupPosition == 0) {
                selectDefaultCategory(false);
                return;
            }
            // Keep only the clicked group expanded
            for (int i = 0; i < expandableManager.getGroupCount(); i++) {
                if (i != groupPosition) {
                    expandableManager.collapseGroup(i);
                }
            }
            // The manager has already expanded the group; this helper only scrolls it to the top.
            expandGroup(groupPosition);
        }
    }

    @Override
    public void updateSubscription() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void lockClick() {
        // Lock taps send the user to the premium offer under a fixed key.
        mainActivity.scrollToPremium("gp_mntr_plst");
    }

    private void expandGroup(int groupPosition) {
        expandableManager.scrollToGroup(groupPosition, 0, 0, 0);
    }

    @Override
    public void categoryClick(int groupPosition) {
        // The adapter's group rows are never clickable for the manager, so this is the only place
        // a group expands or collapses.
        if (expandableManager.isGroupExpanded(groupPosition)) {
            expandableManager.collapseGroup(groupPosition);
        } else {
            expandableManager.expandGroup(groupPosition);
            // The handler is called directly so the other groups collapse and the list scrolls
            // right after expanding.
            onGroupExpand(groupPosition, true, null);
            switch (groupPosition) {
                // Group 9 also scrolls to the last item of the wrapped adapter, which counts group
                // and child rows together.
                case 9:
                    recyclerView.smoothScrollToPosition(wrappedAdapter.getItemCount() - 1);
                    break;
            }
        }
    }


}
