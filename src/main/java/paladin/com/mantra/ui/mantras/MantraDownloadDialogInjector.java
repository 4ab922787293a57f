/*
 * Static helper that writes the given playlist manager into the dialog's mantraList field.
 */
package paladin.com.mantra.ui.mantras;

public abstract class MantraDownloadDialogInjector {
    public static void injectMantraList(MantraDownloadDialog target, MantraPlaylistManager mantraList) {
        target.mantraList = mantraList;
    }
}
