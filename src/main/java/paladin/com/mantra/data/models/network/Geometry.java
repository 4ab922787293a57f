/*
 * Gson model of a place's geometry: a point location, a location type and two Bounds rectangles,
 * viewport and bounds.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Geometry {
    @SerializedName("viewport")
    private Bounds viewport;
    @SerializedName("bounds")
    private Bounds bounds;
    @SerializedName("location")
    private Location location;
    @SerializedName("location_type")
    private String locationType;
}
