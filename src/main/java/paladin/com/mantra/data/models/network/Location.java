/*
 * Gson model of a point; a missing coordinate reads as 0.0.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("lng")
    private double lng;
    @SerializedName("lat")
    private double lat;
}
