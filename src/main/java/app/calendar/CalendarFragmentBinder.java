/*
 * Assigns the given audio player to the day-score fragment's injected helper field.
 */
package app.calendar;

import audio.AudioPlayer;

public abstract class CalendarFragmentBinder {

    public static void bindDetails(DayScoreFragment2 dayScoreFragment, AudioPlayer audioPlayer) {
        dayScoreFragment.injectedHelper = audioPlayer;
    }
}
