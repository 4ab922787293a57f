package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * rating is a primitive int, so an unset value reads 0.
 */
public class Aspect {
    @c_2("type")
    private String type;
    @c_2("rating")
    private int rating;
}
