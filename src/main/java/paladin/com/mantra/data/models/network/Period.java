package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * Pairs an opening and a closing OneDayPeriod; either may be null.
 */
public class Period {
    @c_2("open")
    private OneDayPeriod open;
    @c_2("close")
    private OneDayPeriod close;
}
