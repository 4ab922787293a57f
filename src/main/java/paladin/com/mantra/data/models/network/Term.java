package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * offset reads 0 when unset; value may be null.
 */
public class Term {
    @c_2("offset")
    private int offset;
    @c_2("value")
    private String value;
}
