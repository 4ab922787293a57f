/*
 * Holds the BaseActivity given at construction in a final field, so each module stays bound to one
 * activity.
 */
package injection;

import app.base.BaseActivity;

/**
 * The activity a per-activity component is made for.
 */
public class ActivityModule {

    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }
}
