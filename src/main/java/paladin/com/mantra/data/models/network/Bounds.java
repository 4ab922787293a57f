/*
 * Gson model of a rectangle given by its northeast and southwest Location corners.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Bounds {
    @SerializedName("northeast")
    private Location northeast;
    @SerializedName("southwest")
    private Location southwest;
}
