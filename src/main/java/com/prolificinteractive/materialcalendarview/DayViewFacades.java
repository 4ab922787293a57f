/*
 * Sits in the library's own package so it can call a package-level method; code in other packages
 * clears a facade through reset here.
 */
package com.prolificinteractive.materialcalendarview;

/**
 * Clears a DayViewFacade, whose reset() material-calendarview 1.4.3 keeps to its own package.
 * EventDecorator uses it to give each labelled day its own label on the decorator's facade.
 */
public final class DayViewFacades {

    private DayViewFacades() {
    }

    public static void reset(DayViewFacade facade) {
        facade.reset();
    }
}
