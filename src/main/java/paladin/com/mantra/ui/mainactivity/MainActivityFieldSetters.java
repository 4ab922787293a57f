/*
 * Writes a call-pause listener and an activity model straight into MainActivity fields from
 * outside that class, with one static method per field.
 */
package paladin.com.mantra.ui.mainactivity;

import pelnozo.CallPauseListener;

import model.ActivityModel;

public abstract class MainActivityFieldSetters {
    public static void setPhoneStateListener(MainActivity activity, CallPauseListener listener) {
        activity.phoneStateListener = listener;
    }

    public static void setMantrasComponent(MainActivity activity, ActivityModel component) {
        activity.mantrasComponent = component;
    }

}
