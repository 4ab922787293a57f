/*
 * Gson model of one address part with its long and short names and type tags; an absent "types"
 * key leaves the empty list.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressComponent {
    @SerializedName("long_name")
    private String longName;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("types")
    private List<String> types = new ArrayList<>();
}
