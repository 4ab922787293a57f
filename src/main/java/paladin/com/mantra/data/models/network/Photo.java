/*
 * Gson model of a photo's pixel height and width and its reference string.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Photo {
    @SerializedName("height")
    private int height;
    @SerializedName("width")
    private int width;
    @SerializedName("photo_reference")
    private String photoReference;
}
