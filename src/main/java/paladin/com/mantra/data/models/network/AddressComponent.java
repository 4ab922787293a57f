package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * types starts as an empty list; both name fields start null.
 */
public class AddressComponent {
    @c_2("long_name")
    private String longName;
    @c_2("short_name")
    private String shortName;
    @c_2("types")
    private List<String> types = new ArrayList<>();
}
