/*
 * Feeds an ExpandableDataProvider into a two-level expandable list. Counts and ids come straight
 * from the provider, and items are cast to CategoryExpandableAdapter's group and child types when
 * bound. Group rows pass taps to SelectCategoryInterface.categoryClick. Child rows store the
 * tapped child on its group and report selectCategory, and lock icons report lockClick. Children
 * at or past a group's priority index get a lock overlay unless a gold-year SKU id is stored.
 * setDataProvider and setListener must both be called before the list binds or is tapped, because
 * every count, bind and click dereferences them.
 */
package paladin.com.mantra.ui.category;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ContentFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

public class CategoryAdapter extends AbstractExpandableItemAdapter {
    /**
     * Source of all counts, ids and items; it stays null until setDataProvider is called, so any
     * count or bind before that throws.
     */
    private ExpandableDataProvider dataProvider;
    /**
     * Receives group, child and lock taps; the click handlers call it without a null check.
     */
    private SelectCategoryInterface listener;

    public CategoryAdapter() {
        // Ids come from getGroupId and getChildId, which return the provider items' ids, so every group and child id
        // must be unique and must not change between binds.
        setHasStableIds(true);
    }

    public void setDataProvider(ExpandableDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setListener(SelectCategoryInterface listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // Group and child counts are read fresh on every call, so provider changes appear after a
        // notify.
        return dataProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataProvider.getGroupItem(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataProvider.getChildItem(groupPosition, childPosition).getId();
    }

    /**
     * Groups and children each use one view type, so the holder factories ignore viewType.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_category_group, parent, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_category_child, parent, false));
    }

    /**
     * These casts hold because group holders come from onCreateGroupViewHolder and child holders
     * come from onCreateChildViewHolder.
     */
    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder h, int groupPosition, int viewType) {
        bindGroupViewHolder((GroupViewHolder) h, groupPosition, viewType);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder h, int groupPosition, int childPosition, int viewType) {
        bindChildViewHolder((ChildViewHolder) h, groupPosition, childPosition, viewType);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder h, int groupPosition, int x, int y, boolean expand) {
        // The group holder cast holds because every group holder comes from
        // onCreateGroupViewHolder.
        return canExpandOrCollapseGroup((GroupViewHolder) h, groupPosition, x, y, expand);
    }

    public void bindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {

        // Resources are taken from the row's own context, so the dimensions below follow that
        // context's configuration.
        Resources res = holder.nameText.getContext().getResources();

        // Only position 0 is hidden. The default category is selected from group 0 in code rather
        // than by tapping this row; a recycled holder is shown again for the other groups.
        holder.itemView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        // The cast holds only while the provider returns CategoryGroup instances for its groups.
        final CategoryExpandableAdapter.CategoryGroup group = (CategoryExpandableAdapter.CategoryGroup) dataProvider.getGroupItem(groupPosition);
        // Both branches apply the same layout params, margins, padding and text size, so every
        // group row looks alike. They are reset on each bind because a recycled holder keeps
        // whatever the last bind set.
        if (groupPosition == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            holder.container.setLayoutParams(params);
            // The existing RecyclerView.LayoutParams are reused, because inflate was given the
            // RecyclerView as parent; only their margins change.
            RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params2.setMargins(res.getDimensionPixelSize(R.dimen.dimen_32),
                    res.getDimensionPixelSize(R.dimen.dimen_16),
                    res.getDimensionPixelSize(R.dimen.dimen_32), 0);
            holder.itemView.setLayoutParams(params2);
            holder.container.setPadding(res.getDimensionPixelSize(R.dimen.dimen_24),
                    res.getDimensionPixelSize(R.dimen.dimen_13), 0,
                    res.getDimensionPixelSize(R.dimen.dimen_13));
            holder.nameText.setPadding(res.getDimensionPixelSize(R.dimen.dimen_24), 0,
                    res.getDimensionPixelSize(R.dimen.dimen_16),
                    res.getDimensionPixelSize(R.dimen.dimen_2));
            // getDimension returns pixels; AppUtils.getScaledFontSize turns that into the value
            // applied here as sp.
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    AppUtils.getScaledFontSize(res.getDimension(R.dimen.font_16)));
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            holder.container.setLayoutParams(params);
            RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params2.setMargins(res.getDimensionPixelSize(R.dimen.dimen_32),
                    res.getDimensionPixelSize(R.dimen.dimen_16),
                    res.getDimensionPixelSize(R.dimen.dimen_32), 0);
            holder.itemView.setLayoutParams(params2);
            holder.container.setPadding(res.getDimensionPixelSize(R.dimen.dimen_24),
                    res.getDimensionPixelSize(R.dimen.dimen_13), 0,
                    res.getDimensionPixelSize(R.dimen.dimen_13));
            holder.nameText.setPadding(res.getDimensionPixelSize(R.dimen.dimen_24), 0,
                    res.getDimensionPixelSize(R.dimen.dimen_16),
                    res.getDimensionPixelSize(R.dimen.dimen_2));
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    AppUtils.getScaledFontSize(res.getDimension(R.dimen.font_16)));
        }
        holder.groupIcon.setImageResource(group.getIconRes());
        holder.nameText.setText(group.getTitle());
        holder.container.setBackgroundResource(group.getBackgroundRes());
        // Every bound row is set non-clickable, so canExpandOrCollapseGroup returns false and the
        // expandable manager never toggles a group on its own; expansion only happens through
        // container taps and onGroupClick.
        holder.itemView.setClickable(false);
        // The lambda captures this bind's groupPosition, and each rebind replaces it.
        holder.container.setOnClickListener(v -> onGroupClick(groupPosition, v));
    }

    private void onGroupClick(int groupPosition, View v) {
        // The adapter only reports the position; the listener decides whether to expand or
        // collapse.
        listener.categoryClick(groupPosition);
    }

    public void bindChildViewHolder(ChildViewHolder h, int groupPosition, int childPosition, int viewType) {
        // Both casts assume the provider returns CategoryExpandableAdapter item types for this
        // group.
        final CategoryExpandableAdapter.CategoryChild child = (CategoryExpandableAdapter.CategoryChild) dataProvider.getChildItem(groupPosition, childPosition);
        final CategoryExpandableAdapter.CategoryGroup group = (CategoryExpandableAdapter.CategoryGroup) dataProvider.getGroupItem(groupPosition);
        // Star images are resolved from the child's keys against the current theme, so each theme
        // can supply its own drawables.
        h.starsLeft.setImageResource(AppUtils.getThemedResource(h.starsLeft.getContext(), child.getLeftStarsKey()));
        h.starsRight.setImageResource(AppUtils.getThemedResource(h.starsRight.getContext(), child.getRightStarsKey()));
        // Only the first child of a group has no divider above it.
        h.divider.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        // getChildCount(groupPosition) is the child count, so only the last child gets the end
        // background.
        h.layoutContent.setBackgroundResource(childPosition == getChildCount(groupPosition) - 1 ?
                R.drawable.bg_category_child_end : R.color.category_child_background);
        h.nameText.setText(child.getTitle());
        // Example: with priority 2 and 5 children, positions 0 and 1 are never locked and 2 to 4
        // are covered. A stored gold-year SKU id removes the lock from every child.
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) || childPosition < group.getPriority()) {
            h.lockContainer.setVisibility(View.GONE);
        } else {
            // The lock icon is shown once, centered over the locked children
            if ((getChildCount(groupPosition) - group.getPriority()) % 2 == 1) {
                // Odd number of locked children: top and bottom icons are hidden and one middle
                // icon marks the central locked row.
                h.lockTop.setVisibility(View.GONE);
                h.lockBottom.setVisibility(View.GONE);
                // Example: priority 2 and 5 children leave 3 locked, so i = 2 + 3 / 2 = 3 and the
                // middle icon sits on position 3.
                int i = group.getPriority() + (getChildCount(groupPosition) - group.getPriority()) / 2;
                if (childPosition == i) {
                    h.lockMiddle.setVisibility(View.VISIBLE);
                    h.lockMiddle.setOnClickListener(v -> onMiddleLockClick(v));
                } else {
                    h.lockMiddle.setVisibility(View.GONE);
                }
            } else {
                // Even number of locked children: two icons meet across the midpoint, one at the
                // bottom edge of the upper row and one at the top edge of the lower row.
                h.lockMiddle.setVisibility(View.GONE);
                // Example: priority 1 and 5 children leave 4 locked, so i = 1 + 2 - 1 = 2 and j =
                // 3. Each lock icon is set to GONE on every other row, so recycled holders show no
                // stale icons.
                int i = group.getPriority() + (getChildCount(groupPosition) - group.getPriority()) / 2 - 1;
                int j = group.getPriority() + (getChildCount(groupPosition) - group.getPriority()) / 2;
                if (childPosition == i) {
                    h.lockTop.setOnClickListener(v -> onTopLockClick(v));
                    h.lockTop.setVisibility(View.VISIBLE);
                } else {
                    h.lockTop.setVisibility(View.GONE);
                }
                if (childPosition == j) {
                    h.lockBottom.setOnClickListener(v -> onBottomLockClick(v));
                    h.lockBottom.setVisibility(View.VISIBLE);
                } else {
                    h.lockBottom.setVisibility(View.GONE);
                }
            }
            // The last locked child gets the rounded overlay to match its rounded content
            // background; other locked children get the flat overlay color.
            h.lockContainer.setBackgroundResource(childPosition == getChildCount(groupPosition) - 1 ?
                    R.drawable.bg_category_child_end_lock :
                    R.color.lock_overlay);
            h.lockContainer.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's group and child, so a tap always refers to the item
        // bound here.
        h.layoutContent.setOnClickListener(v -> onChildClick(group, child, v));

    }

    /**
     * All three lock icons lead to the same lockClick; only their placement differs.
     */
    private void onBottomLockClick(View v) {
        listener.lockClick();
    }

    private void onTopLockClick(View v) {
        listener.lockClick();
    }

    private void onMiddleLockClick(View v) {
        listener.lockClick();
    }

    private void onChildClick(CategoryExpandableAdapter.CategoryGroup group, CategoryExpandableAdapter.CategoryChild child, View v) {
        // The selection is stored on the group before the listener is told, so the listener reads
        // the chosen child from the group. The drawer flag is always false here.
        group.setSelectedChild(child);
        listener.selectCategory((CategoryExpandableAdapter.CategoryGroup) group, false);
    }

    /**
     * Allows a toggle only when the provider item is not enabled and the row is both enabled and
     * clickable. Because bindGroupViewHolder makes every row non-clickable, bound rows always
     * return false.
     */
    public boolean canExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return !dataProvider.getGroupItem(groupPosition).isEnabled() &&
                holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    /**
     * Implemented by the screen that hosts the list; the adapter calls it from taps only.
     */
    public interface SelectCategoryInterface {
        void selectCategory(CategoryExpandableAdapter.CategoryGroup group, boolean drawer);

        void categoryClick(int groupPosition);

        void lockClick();
    }

    public static class GroupViewHolder extends AbstractExpandableItemViewHolder {
        protected ImageView groupIcon;
        protected RelativeLayout container;
        protected TextViewWithFont nameText;

        /**
         * The fields are still null inside the constructor, so each view is looked up once per
         * holder.
         */
        GroupViewHolder(View v) {
            super(v);
            if (groupIcon == null)
                groupIcon = v.findViewById(R.id.imageGroupIcon);
            if (container == null)
                container = v.findViewById(R.id.container);
            if (nameText == null)
                nameText = v.findViewById(R.id.textName);
        }
    }

    public static class ChildViewHolder extends AbstractExpandableItemViewHolder {

        protected View divider;
        protected RelativeLayout layoutContent;
        protected ImageView starsLeft;
        protected ImageView starsRight;
        protected TextViewWithFont nameText;
        /**
         * Overlay that covers a locked child; it holds the three lock icons, of which at most one
         * is shown per row.
         */
        protected ContentFrameLayout lockContainer;
        protected ImageView lockMiddle;
        protected ImageView lockTop;
        protected ImageView lockBottom;

        public ChildViewHolder(View v) {
            super(v);
            if (divider == null)
                divider = v.findViewById(R.id.divider);
            if (layoutContent == null)
                layoutContent = v.findViewById(R.id.layoutContent);
            if (starsLeft == null)
                starsLeft = v.findViewById(R.id.imageStarsLeft);
            if (starsRight == null)
                starsRight = v.findViewById(R.id.imageStarsRight);
            if (nameText == null)
                nameText = v.findViewById(R.id.textName);
            if (lockContainer == null)
                lockContainer = v.findViewById(R.id.imageLockContainerAudioRow);
            if (lockMiddle == null)
                lockMiddle = v.findViewById(R.id.imageDataLock);
            if (lockTop == null)
                lockTop = v.findViewById(R.id.imageLockTop);
            if (lockBottom == null)
                lockBottom = v.findViewById(R.id.imageLockBottom);
        }

    }

}
