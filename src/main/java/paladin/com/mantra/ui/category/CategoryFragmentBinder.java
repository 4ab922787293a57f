/*
 * Assigns a CategoryAdapter to a CategoryFragment's package-visible adapter field.
 */
package paladin.com.mantra.ui.category;

public abstract class CategoryFragmentBinder {

    public static void bindAdapter(CategoryFragment f, CategoryAdapter adapter) {
        f.adapter = adapter;
    }

}
