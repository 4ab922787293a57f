/*
 * Gson model pairing an opening and a closing OneDayPeriod.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class Period {
    @SerializedName("open")
    private OneDayPeriod open;
    @SerializedName("close")
    private OneDayPeriod close;
}
