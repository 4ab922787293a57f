/*
 * Abstract source of a two-level list: group and child counts, plus item lookups by position.
 * Every item has a title, subtitle, id and enabled flag. CategoryAdapter uses the ids as stable
 * list ids, so they must be unique and unchanging. The item classes are inner, not static, so each
 * item is created through a provider instance.
 */
package paladin.com.mantra.ui.category;

public abstract class ExpandableDataProvider {

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract ChildItem getChildItem(int groupPosition, int childPosition);

    public abstract ChildItem getChildItemDetail(int groupPosition, int childPosition);

    public abstract GroupItem getGroupItem(int groupPosition);

    public abstract GroupItem getGroupItemDetail(int groupPosition);

    public abstract class ItemBase {
        protected String title;
        protected String subtitle;
        protected long id;
        /**
         * CategoryAdapter lets the manager toggle a group only while this flag is false.
         */
        protected boolean enabled;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public abstract class ChildItem extends ItemBase {
    }

    public abstract class GroupItem extends ItemBase {
    }
}
