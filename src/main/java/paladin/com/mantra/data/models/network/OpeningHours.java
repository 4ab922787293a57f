package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * openNow defaults to false, and periods starts as an empty list.
 */
public class OpeningHours {
    @c_2("open_now")
    private boolean openNow;
    @c_2("periods")
    private List<Period> periods = new ArrayList<>();
}
