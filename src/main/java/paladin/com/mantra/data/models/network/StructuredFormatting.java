/*
 * Gson model of a main and a secondary text, with the matched spans within the main text kept as
 * Substring offsets and lengths.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StructuredFormatting {
    @SerializedName("main_text")
    private String mainText;
    @SerializedName("secondary_text")
    private String secondaryText;
    @SerializedName("main_text_matched_substrings")
    private List<Substring> mainTextMatchedSubStrings = new ArrayList<>();
}
