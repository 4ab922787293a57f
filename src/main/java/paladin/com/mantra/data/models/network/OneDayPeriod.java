/*
 * Gson model of a day number and a time string, one side of a Period.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

public class OneDayPeriod {
    @SerializedName("day")
    private int day;
    @SerializedName("time")
    private String time;
}
