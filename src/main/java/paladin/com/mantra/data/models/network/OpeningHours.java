/*
 * Gson model of whether something is open now, plus its list of open and close Periods, which is
 * empty when absent.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OpeningHours {
    @SerializedName("open_now")
    private boolean openNow;
    @SerializedName("periods")
    private List<Period> periods = new ArrayList<>();
}
