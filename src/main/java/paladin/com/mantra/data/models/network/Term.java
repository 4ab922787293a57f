/*
 * Gson model of one text piece and its offset.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Term {
    @SerializedName("offset")
    private int offset;
    @SerializedName("value")
    private String value;
}
