/*
 * Gson model pairing an aspect type with an integer rating, which is 0 when absent.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Aspect {
    @SerializedName("type")
    private String type;
    @SerializedName("rating")
    private int rating;
}
