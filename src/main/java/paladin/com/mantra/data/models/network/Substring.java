/*
 * Gson model of a span given by offset and length, both 0 when absent.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Substring {
    @SerializedName("offset")
    private int offset;
    @SerializedName("length")
    private int length;
}
