package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * All three lists start empty, so a fresh instance can be iterated without null checks. Matched
 * substrings reuse the Substring offset and length pair.
 */
public class Predictions {
    @c_2("terms")
    private List<Term> terms = new ArrayList<>();
    @c_2("types")
    private List<String> types = new ArrayList<>();
    @c_2("matched_substrings")
    private List<Substring> matchedSubStrings = new ArrayList<>();
    @c_2("description")
    private String description;
    @c_2("id")
    private String id;
    @c_2("reference")
    private String reference;
    @c_2("place_id")
    private String placeId;
}
