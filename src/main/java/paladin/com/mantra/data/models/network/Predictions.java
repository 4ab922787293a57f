/*
 * Gson model of one prediction entry: its description split into Terms, the matched Substring
 * spans, type tags and identifiers. Absent list keys leave the lists empty.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Predictions {
    @SerializedName("terms")
    private List<Term> terms = new ArrayList<>();
    @SerializedName("types")
    private List<String> types = new ArrayList<>();
    @SerializedName("matched_substrings")
    private List<Substring> matchedSubStrings = new ArrayList<>();
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private String id;
    @SerializedName("reference")
    private String reference;
    @SerializedName("place_id")
    private String placeId;
}
