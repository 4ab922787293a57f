/*
 * Supplies a fixed two-level list of categories to an expandable view. The constructor builds ten
 * group entries, and each pairs a CategoryGroup with a list of CategoryChild items read from
 * string and int array resources. The position-based getters index straight into that list in
 * insertion order. The Detail getters instead search it by group id and child id, and return null
 * when nothing matches. Nothing in the class adds or removes entries after the constructor, so
 * positions and ids stay stable for the object's lifetime.
 */
package paladin.com.mantra.ui.category;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import paladin.com.mantra.R;

import util.GroupEntry;

public class CategoryExpandableAdapter extends ExpandableDataProvider {

    /**
     * Raw list of GroupEntry objects: each group field holds a CategoryGroup and each children
     * field holds a List of CategoryChild. The casts in every getter rely on this.
     */
    private List groups;
    private Context context;
    private int selectedGroup;
    private long selectedId;
    private int selectedChild;


    public CategoryExpandableAdapter(Context context) {
        selectedGroup = -1;
        selectedId = -1;
        selectedChild = -1;
        this.context = context;
        groups = new LinkedList();

        // Groups are added in display order. The CategoryGroup id does not follow the position:
        // position 1 has id 2, and position 4 has id 6. The first argument of buildChildren runs 0
        // to 9 with the position and only feeds the stars keys. The first group reads all four
        // child arrays from the child_empty resources.
        groups.add(new GroupEntry(
                new CategoryGroup(0, context.getString(R.string.txt_standart_calendar),
                          R.drawable.stars_group,
                          R.drawable.bg_category_group_main_calendar,
                          R.color.category_group_main_calendar,
                          -1),
                          buildChildren(0, R.array.child_empty, R.array.child_empty,
                                  R.array.child_empty_int, R.array.child_empty)
        ));
        groups.add(new GroupEntry(
                new CategoryGroup(2, context.getString(R.string.delovaya_activnost),
                        R.drawable.business,
                        R.drawable.bg_category_group_work_active,
                        R.color.category_group_work_active,
                        3),
                        buildChildren(1, R.array.child_1, R.array.child_1_for_calendar, R.array.child_1_ids,
                                R.array.child_1_analytics_event)
                )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(3, context.getString(R.string.krasota),
                        R.drawable.beauty,
                        R.drawable.bg_category_group_beauty,
                        R.color.category_group_beauty,
                        2),
                buildChildren(2, R.array.child_2, R.array.child_2_for_calendar,
                        R.array.child_2_ids, R.array.child_2_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(4, context.getString(R.string.obuchenie_i_tvorchestvo),
                        R.drawable.edu,
                        R.drawable.bg_category_group_training,
                        R.color.category_group_training,
                        1),
                buildChildren(3, R.array.child_3, R.array.child_3_for_calendar,
                        R.array.child_3_ids, R.array.child_3_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(6, context.getString(R.string.lechenie),
                        R.drawable.health,
                        R.drawable.bg_category_group_health,
                        R.color.category_group_health,
                        2),
                buildChildren(4, R.array.child_5, R.array.child_5_for_calendar,
                        R.array.child_5_ids, R.array.child_5_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(5, context.getString(R.string.dom),
                        R.drawable.home,
                        R.drawable.bg_category_group_home,
                        R.color.category_group_home,
                        2),
                buildChildren(5, R.array.child_4, R.array.child_4_for_calendar,
                        R.array.child_4_ids, R.array.child_4_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(7, context.getString(R.string.sadovodstvo),
                        R.drawable.garden,
                        R.drawable.bg_category_group_garden,
                        R.color.category_group_garden,
                        1),
                buildChildren(6, R.array.child_6, R.array.child_6_for_calendar,
                        R.array.child_6_ids, R.array.child_6_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(9, context.getString(R.string.otnoshenia),
                        R.drawable.relationship,
                        R.drawable.bg_category_group_relationship,
                        R.color.category_group_relationship,
                        1),
                buildChildren(7, R.array.child_8, R.array.child_8_for_calendar,
                        R.array.child_8_ids, R.array.child_8_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(10, context.getString(R.string.deti),
                        R.drawable.children,
                        R.drawable.bg_category_group_children,
                        R.color.category_group_children,
                        0),
                buildChildren(8, R.array.child_9, R.array.child_9_for_calendar,
                        R.array.child_9_ids, R.array.child_9_analytics_event)
            )
        );
        groups.add(new GroupEntry(
                new CategoryGroup(8, context.getString(R.string.drugoe),
                        R.drawable.other,
                        R.drawable.bg_category_group_other,
                        R.color.category_group_other,
                        2),
                buildChildren(9, R.array.child_7, R.array.child_7_for_calendar,
                        R.array.child_7_ids, R.array.child_7_analytics_event)
            )
        );

    }

    /**
     * Reads four parallel resource arrays and joins them by index into CategoryChild objects. The
     * title array sets the count, so each of the other three must have at least as many entries,
     * or the loop throws ArrayIndexOutOfBoundsException. The fifth array becomes each child's
     * subtitle, and groupId only builds the stars keys.
     */
    private List buildChildren(int groupId, int titlesId, int calendarNamesId, int childIdsId, int childSubtitlesId) {
        String[] childNames = context.getResources().getStringArray(titlesId);
        String[] calendarNames = context.getResources().getStringArray(calendarNamesId);
        String[] childSubtitles = context.getResources().getStringArray(childSubtitlesId);
        int[] childrenResOrdinals = context.getResources().getIntArray(childIdsId);

        List children = new ArrayList();
        for (int i = 0; i < childNames.length; i++) {
            // The child id comes from the int array, not from i. The stars keys name the group and
            // the index, so the third child of group 2 gets stars_gr2_ch2_l and stars_gr2_ch2_r.
            children.add(new CategoryChild(childrenResOrdinals[i],
                    childNames[i],
                    calendarNames[i],
                    String.format("stars_gr%d_ch%d_l", groupId, i),
                    String.format("stars_gr%d_ch%d_r", groupId, i),
                    childSubtitles[i]
                    )
            );
        }
        return children;

    }


    /**
     * Group row data: resource ids for icon, background and color, a priority, and a slot for the
     * chosen child that starts as null. The constructor fixes weight at 1.
     */
    public final class CategoryGroup extends GroupItem {

        private int iconRes;
        private int backgroundRes;
        private int colorRes;
        private int priority;
        private CategoryChild selectedChild;
        private long weight;

        CategoryGroup(long id, String title, int iconRes, int backgroundRes, int colorRes, int priority) {
            selectedChild = null;
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
            this.colorRes = colorRes;
            this.priority = priority;
            this.weight = 1;
        }


        public int getBackgroundRes() {
            return backgroundRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public CategoryChild getSelectedChild() {
            return selectedChild;
        }

        public int getPriority() {
            return priority;
        }

        public void setSelectedChild(CategoryChild selectedChild) {
            this.selectedChild = selectedChild;
        }
    }


    /**
     * Child row data: besides the inherited id, title and subtitle, it holds the calendar name and
     * the two stars keys produced in buildChildren.
     */
    public class CategoryChild extends ChildItem {

        private String calendarName;
        private String leftStarsKey;
        private String rightStarsKey;

        CategoryChild(long id, String title, String calendarName, String leftStarsKey, String rightStarsKey, String subTitle) {
            this.id = id;
            this.title = title;
            this.calendarName = calendarName;
            this.leftStarsKey = leftStarsKey;
            this.rightStarsKey = rightStarsKey;
            this.subtitle = subTitle;
        }

        public String getCalendarName() {
            return calendarName;
        }

        public String getLeftStarsKey() {
            return leftStarsKey;
        }

        public String getRightStarsKey() {
            return rightStarsKey;
        }
    }


    @Override
    public int getChildCount(int groupPosition) {
        // There is no explicit range check here; an out-of-range groupPosition still fails inside
        // List.get with IndexOutOfBoundsException.
        return ((List) ((GroupEntry) groups.get(groupPosition)).children).size();
    }

    @Override
    public ChildItem getChildItem(int groupPosition, int childPosition) {
        // Both positions are checked before the casts, so a bad argument raises an
        // IndexOutOfBoundsException that names it.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final List children = (List) ((GroupEntry) groups.get(groupPosition)).children;
        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return (ChildItem) children.get(childPosition);
    }

    /**
     * Both arguments are matched against ids, not positions. The method takes the first group
     * whose id equals groupId, then the first child in it whose id equals the second argument. For
     * example, groupId 6 searches the children built from child_5 at list position 4. It returns
     * null when either search fails.
     */
    @Override
    public ChildItem getChildItemDetail(int groupId, int childPosition) {

        // Starting with an empty list means an unknown groupId skips the second loop and leaves
        // detail null.
        List children = new ArrayList();
        ChildItem detail = null;

        for (int i = 0; i < groups.size(); i++){
            // The cast to CategoryGroup holds because the constructor only stores CategoryGroup
            // instances.
            if ( ((CategoryGroup) ((GroupEntry) groups.get(i)).group).getId() == groupId ) {
                children = ((List) ((GroupEntry) groups.get(i)).children);
                break;
            }
        }

        for (int i = 0; i < children.size(); i++){
            if ( ((CategoryChild) children.get(i)).getId() == childPosition ){
                detail = (CategoryChild) children.get(i);
                break;
            }
        }

        return detail;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public GroupItem getGroupItem(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return (GroupItem) ((GroupEntry) groups.get(groupPosition)).group;
    }

    /**
     * Matches the argument against group ids, not positions. An argument of 2 returns the group at
     * position 1, and an id that no group has, such as 1, returns null.
     */
    @Override
    public GroupItem getGroupItemDetail(int groupPosition) {

        List children = new ArrayList();
        GroupItem detail = null;

        for (int i = 0; i < groups.size(); i++){
            if ( ((CategoryGroup) ((GroupEntry) groups.get(i)).group).getId() == groupPosition ) {
                detail = (CategoryGroup) ((GroupEntry) groups.get(i)).group;
                break;
            }
        }

        return detail;
    }

}
