package paladin.com.mantra.data.models.network;

import df.c_2;

/**
 * day is an int that defaults to 0; time is kept as a string.
 */
public class OneDayPeriod {
    @c_2("day")
    private int day;
    @c_2("time")
    private String time;
}
