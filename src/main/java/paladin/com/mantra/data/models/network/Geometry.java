package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * viewport and bounds share the Bounds type; location is a single point.
 */
public class Geometry {
    @c_2("viewport")
    private Bounds viewport;
    @c_2("bounds")
    private Bounds bounds;
    @c_2("location")
    private Location location;
    @c_2("location_type")
    private String locationType;
}
