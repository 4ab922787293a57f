package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * time is a long. rating is an int here, while PlaceDetails stores its rating as a double.
 */
public class Review {
    @c_2("aspects")
    private List<Aspect> aspects = new ArrayList<>();
    @c_2("rating")
    private int rating;
    @c_2("text")
    private String text;
    @c_2("time")
    private long time;
    @c_2("author_name")
    private String authorName;
    @c_2("language")
    private String language;
    @c_2("author_url")
    private String authorUrl;
    @c_2("relative_time_description")
    private String relativeTimeDescription;
}
