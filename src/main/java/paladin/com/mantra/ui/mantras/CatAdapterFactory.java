/*
 * Static helper that returns a new CatAdapter on every call.
 */
package paladin.com.mantra.ui.mantras;

import javax.inject.Provider;

public abstract class CatAdapterFactory implements Provider {

    public static CatAdapter create() {
        return new CatAdapter();
    }
}
