package paladin.com.mantra.ui.mantras;

import vg.a_2;

/**
 * Being abstract, it cannot be instantiated; create returns a new CatAdapter on every call.
 */
public abstract class CatAdapterFactory implements a_2 {

    public static CatAdapter create() {
        return new CatAdapter();
    }
}
