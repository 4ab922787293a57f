/*
 * Gives each activity a context whose resources use the language from AppLanguage, a Dagger
 * activity component, notification channels and keyboard helpers, then runs the subclass hooks.
 * The config-persistent component lives in a static map keyed by an activity id. The id is written
 * to the saved bundle and read back in onCreate, so a re-created activity gets the same component.
 * onDestroy drops the entry unless a configuration change is under way, and it disposes
 * subscription and extraSubscription.
 */
package app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.prolificinteractive.materialcalendarview.AppLanguage;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.moon.AppUtils;
import app.moon.DisposableUtils;
import app.moon.StatusBarUtils;
import app.injection.component.DaggerConfigPersistentComponent;
import injection.ActivityModule;
import keyboard.KeyboardUtils;
import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.injection.component.ActivityComponent;
import paladin.com.mantra.injection.component.ConfigPersistentComponent;

/**
 * Abstract activity that handles creation of Dagger components and makes sure that instances
 * of {@link ConfigPersistentComponent} survive across configuration changes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all activities in the process; each activity created without saved state takes the
     * next value, e.g. the first gets 0 and the second 1.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);
    /**
     * If an id has no entry, e.g. after the process restarted and this static map is empty,
     * onCreate builds a new component for it.
     */
    private static final Map<Long, ConfigPersistentComponent> componentCache = new HashMap<>();

    private ActivityComponent activityComponent;

    private long activityId;
    protected NotificationManager notificationManager;
    protected Disposable extraSubscription;


    @Override
    protected void attachBaseContext(Context baseContext) {
        AppUtils.log("log_li", "attachBaseContext: "+ AppLanguage.getLanguage());
        super.attachBaseContext(createLocaleContext(baseContext, AppLanguage.getLanguage()));
        // Must come after super.attachBaseContext, since getResources reads from the base context
        // just attached.
        String configLanguage = getResources().getConfiguration().getLocales().get(0).getLanguage();

        AppUtils.log("log_li", "attachBaseContext: configLanguage = "+configLanguage);
        // If the resources did not take the language from AppLanguage.getLanguage(), the language actually in use is
        // stored with AppLanguage.setLanguage, made the JVM default, and reported to the user.
        if (!AppLanguage.getLanguage().equals(configLanguage)) {
            AppUtils.log("log_li", "attachBaseContext: langs NOT equal");
            AppLanguage.setLanguage(configLanguage);

            Locale.setDefault(new Locale(configLanguage));
            AppUtils.showMessage(baseContext, R.string.failed_change_language);

        }
    }

    /**
     * Sets the JVM default locale as a side effect, then returns a new context whose configuration
     * carries only this locale and its layout direction, so a right-to-left language also flips
     * layouts.
     */
    Context createLocaleContext(Context context, String language) {
        final Locale locale = new Locale(language);
        AppUtils.log("log_li", "changeLocale: locale = " + locale.getLanguage());
        Locale.setDefault(locale);

        AppUtils.log("log_li", "changeLocale: default locale lang = " + Locale.getDefault().getLanguage());

        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    protected Disposable subscription;

    /**
     * Returns layout resource id associated with this activity
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    public void hideKeyboard() {
        if (KeyboardUtils.isKeyboardVisible(this)) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                // When nothing has focus a new View is used so getWindowToken has an object to be
                // called on.
                currentFocus = new View(this);
            }
            inputMethodManager.hideSoftInputFromWindow(currentFocus .getWindowToken(), 0);
        }

    }

    protected abstract void initViews();

    protected abstract void setupViews();

    protected abstract void loadData();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not given to super, so the framework restores no fragments or view
        // state from it; here it is read only for the activity id.
        super.onCreate(null);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.headerColor));

        // On first launch a new id is taken; after a rotation the bundle holds the old id, e.g. 0,
        // so the cached component for 0 is reused below.
        activityId = savedInstanceState != null ?
                savedInstanceState.getLong("KEY_ACTIVITY_ID") : idCounter.getAndIncrement();

        ConfigPersistentComponent configPersistentComponent;
        if (!componentCache.containsKey(activityId)) {
            configPersistentComponent = DaggerConfigPersistentComponent.builder().getApplicationComponent(NavamsaApplication.from(this).getComponent()).build();

            componentCache.put(activityId, configPersistentComponent);
        } else {
            configPersistentComponent = componentCache.get(activityId);
        }
        // The activity component is built anew for each instance because its module holds this
        // activity, while the parent component is shared.
        activityComponent = configPersistentComponent.activityComponent(new ActivityModule(this));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AppUtils.initNotificationChannels(this, notificationManager);
        AppUtils.updateNotifications(this, notificationManager);
        // The subclass hooks run in this order: initViews, then the content view is set, then
        // loadData, then setupViews. loadData runs again on every onResume.
        initViews();
        setContentView(getLayoutResId());

        loadData();

        setupViews();
    }

    @Override
    public void onDestroy() {
        DisposableUtils.dispose(subscription);
        DisposableUtils.dispose(extraSubscription);
        // On rotation the entry is kept for the instance about to be re-created; otherwise it is
        // removed so the map stops holding the component.
        if (!isChangingConfigurations()) {
            componentCache.remove(activityId);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Since onResume follows onCreate, loadData runs twice when the activity is first shown.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything saved, including what super stored, is discarded from the bundle; only the
        // activity id is kept, so the re-created activity finds its cached component.
        outState.clear();
        outState.putLong("KEY_ACTIVITY_ID", activityId);

    }

    public void showKeyboard(AppCompatEditText editText) {
        // toggleSoftInput toggles rather than shows, so the visibility check keeps it from closing
        // a keyboard that is already open.
        if (!KeyboardUtils.isKeyboardVisible(this)) {
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }
}
