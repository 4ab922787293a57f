/*
 * Gson model of a review with its rating, text, author, language and relative-time label, a
 * numeric time held as a long, and per-aspect ratings that default to an empty list.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Review {
    @SerializedName("aspects")
    private List<Aspect> aspects = new ArrayList<>();
    @SerializedName("rating")
    private int rating;
    @SerializedName("text")
    private String text;
    @SerializedName("time")
    private long time;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("language")
    private String language;
    @SerializedName("author_url")
    private String authorUrl;
    @SerializedName("relative_time_description")
    private String relativeTimeDescription;
}
