/*
 * Callbacks that set a date, or select a day and optionally add it to an alert.
 */
package paladin.com.mantra.ui.calculations;

import java.util.Calendar;

public interface CalculationMainInterface {
     void setDate(Calendar calendar);
     void selectDay(Calendar day, boolean addToAlert);
 }
