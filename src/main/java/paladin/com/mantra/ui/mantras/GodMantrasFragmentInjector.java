/*
 * Static helpers that set the fragment's three injected fields directly, one field per method,
 * with no checks.
 */
package paladin.com.mantra.ui.mantras;

import audio.AudioPlayer;

public abstract class GodMantrasFragmentInjector {
    public static void injectAdapter(GodMantrasFragment fragment, Object object) {
        // The untyped value is cast, so anything other than a MantraAudioAdapter throws
        // ClassCastException.
        fragment.mantraAdapter = (MantraAudioAdapter) object;
    }

    public static void injectDataHelper(GodMantrasFragment fragment, AudioPlayer dataHelper) {
        fragment.dataHelper = dataHelper;
    }

    public static void injectMantraStore(GodMantrasFragment fragment, MantraPlaylistManager mantraStore) {
        fragment.mantraStore = mantraStore;
    }

}
