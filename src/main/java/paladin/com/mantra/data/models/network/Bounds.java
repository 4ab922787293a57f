package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * A box given by two corner points; either corner may be null.
 */
public class Bounds {
    @c_2("northeast")
    private Location northeast;
    @c_2("southwest")
    private Location southwest;
}
