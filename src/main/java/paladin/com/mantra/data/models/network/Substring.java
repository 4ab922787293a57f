package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * offset and length are ints that read 0 when unset.
 */
public class Substring {
    @c_2("offset")
    private int offset;
    @c_2("length")
    private int length;
}
