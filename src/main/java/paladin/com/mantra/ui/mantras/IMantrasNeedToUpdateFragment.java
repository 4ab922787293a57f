/*
 * Declares one no-argument callback, updateAdapter, for classes in this package.
 */
package paladin.com.mantra.ui.mantras;

interface IMantrasNeedToUpdateFragment {
    void updateAdapter();
}
