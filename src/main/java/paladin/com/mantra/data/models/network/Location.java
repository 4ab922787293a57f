package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * Primitive doubles, so an unset coordinate reads 0.0, never null.
 */
public class Location {
    @c_2("lng")
    private double lng;
    @c_2("lat")
    private double lat;
}
