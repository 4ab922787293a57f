package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The matched-substring list reuses Substring and starts empty.
 */
public class StructuredFormatting {
    @c_2("main_text")
    private String mainText;
    @c_2("secondary_text")
    private String secondaryText;
    @c_2("main_text_matched_substrings")
    private List<Substring> mainTextMatchedSubStrings = new ArrayList<>();
}
