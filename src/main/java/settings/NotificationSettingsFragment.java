/*
 * Edits notification settings with four event checkboxes, two timing switches and two time labels.
 * Each edit first brings the two groups into line: if every checkbox ends up off, both switches go
 * off; if both switches end up off, every checkbox clears; if one group is turned on while the
 * other is empty, defaults are switched on. All eight values are then written to AppSettings.
 * bindData loads them back, and on API 31 and later, while notifications are disabled, touches on
 * the controls are intercepted to ask for permission.
 */
package settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;

import analytics.AnalyticsManager;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import pickers.TimePickerDialog;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

public class NotificationSettingsFragment extends BaseFragment {
    /**
     * Injected from outside; used for the screen title on resume.
     */
    protected SettingsNavigator presenter;
    protected CheckBox cekadashiCheckBox;
    protected CheckBox cpolnolunieCheckBox;
    protected CheckBox cnovolunieCheckBox;
    protected CheckBox czatmenieCheckBox;
    protected Switch sbeforeOneDaySwitch;
    protected Switch ssameDaySwitch;
    protected TextViewWithFont ttimeBeforeOneDayTime;
    protected TextViewWithFont ttimeSameDayTime;
    /**
     * One listener instance is shared by all eight controls so updateTouchListeners can attach or
     * clear it as a unit.
     */
    private final View.OnTouchListener touchListener;

    public NotificationSettingsFragment() {
        touchListener = this::onTouchEvent;
    }

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        return fragment;
    }

    /**
     * Runs only with an attached activity, on API 31 or later, and while notifications are
     * disabled. Without notification permission it shows a dialog that leads to the exact-alarm
     * settings. With permission it asks for POST_NOTIFICATIONS on API 33 or later, using request
     * code 202, and does nothing on API 31 and 32.
     */
    private void requestNotificationPermissions() {
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        if (!AppUtils.areNotificationsDisabled(getActivity())) {
            return;
        }
        if (!AppUtils.hasNotificationPermission(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(null)
                    .setMessage(R.string.exact_alarms_permission)
                    .setPositiveButton(R.string.exact_alarms_permission_ok, this::openExactAlarmSettings)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            // Back or an outside tap closes the dialog without opening settings.
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            alert.show();

        } else if (Build.VERSION.SDK_INT >= 33) {
            AnalyticsManager.getInstance().getRouter().sendEvent("settings_notifications_request_view");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    202);
        }
    }

    /**
     * Closes the dialog first, then opens the exact-alarm settings page for this package through a
     * package: URI; the activity must still be attached.
     */
    private void openExactAlarmSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    private void onEkadashiCheckClick(View view) {
        onEkadashiToggled();
    }

    /**
     * Order matters. Clearing this box when no other box is checked turns off both switches.
     * Checking it while both switches are off turns on the day-before switch, and then every
     * control is saved. Example: checking only this box with both switches off leaves it checked
     * and the day-before switch on.
     */
    protected void onEkadashiToggled() {
        syncSwitchesOff();
        syncBeforeOneDayOn(cekadashiCheckBox.isChecked());
        saveSettings();
    }

    private void onPolnolunieCheckClick(View view) {
        onPolnolunieToggled();
    }

    /**
     * Same sequence as onEkadashiToggled, applied to its own checkbox.
     */
    protected void onPolnolunieToggled() {
        syncSwitchesOff();
        syncBeforeOneDayOn(cpolnolunieCheckBox.isChecked());
        saveSettings();
    }

    private void onNovolunieCheckClick(View view) {
        onNovolunieToggled();
    }

    protected void onNovolunieToggled() {
        syncSwitchesOff();
        syncBeforeOneDayOn(cnovolunieCheckBox.isChecked());
        saveSettings();
    }

    private void onZatmenieCheckClick(View view) {
        onZatmenieToggled();
    }

    protected void onZatmenieToggled() {
        syncSwitchesOff();
        syncBeforeOneDayOn(czatmenieCheckBox.isChecked());
        saveSettings();
    }

    private void onBeforeOneDaySwitchClick(View view) {
        onBeforeOneDayToggled();
    }

    /**
     * Turning this switch on while every checkbox is off checks all four. If both switches end up
     * off, all four are cleared. Example: turning it off while the same-day switch is off unchecks
     * every box.
     */
    protected void onBeforeOneDayToggled() {
        syncBeforeOneDay(sbeforeOneDaySwitch.isChecked());
        syncCheckBoxesOff();
        saveSettings();
    }

    private void onSameDaySwitchClick(View view) {
        onSameDayToggled();
    }

    /**
     * Uses the same syncBeforeOneDay helper as the day-before switch, so turning it on also checks
     * all four boxes when none is checked.
     */
    protected void onSameDayToggled() {
        syncBeforeOneDay(ssameDaySwitch.isChecked());
        syncCheckBoxesOff();
        saveSettings();
    }

    /**
     * The picker starts from the stored time, not from the label; saveSettings and bindData keep
     * the two equal.
     */
    private void onBeforeOneDayTimeClick(View view) {
        showTimePicker(AppSettings.getNotifyBeforeOneDayTime(), false);
    }

    private void onSameDayTimeClick(View view) {
        showTimePicker(AppSettings.getNotifySameDayTime(), true);
    }

    // Consumes the touch while notifications are disabled, after asking for permission.
    private boolean onTouchEvent(View view, MotionEvent event) {
        // Permission is requested only on finger-up, but every event, down included, is consumed
        // while notifications are disabled, so the control's own click never runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestNotificationPermissions();
        }
        return AppUtils.areNotificationsDisabled(getActivity());
    }

    /**
     * Both switches go off only when all four checkboxes are unchecked.
     */
    void syncSwitchesOff() {
        if (!cekadashiCheckBox.isChecked() &&
                !cpolnolunieCheckBox.isChecked() &&
                !cnovolunieCheckBox.isChecked() &&
                !czatmenieCheckBox.isChecked()) {
            sbeforeOneDaySwitch.setChecked(false);
            ssameDaySwitch.setChecked(false);
        }
    }

    /**
     * All four checkboxes clear only when both switches are off.
     */
    void syncCheckBoxesOff() {
        if (!sbeforeOneDaySwitch.isChecked() &&
                !ssameDaySwitch.isChecked()) {
            cekadashiCheckBox.setChecked(false);
            cpolnolunieCheckBox.setChecked(false);
            cnovolunieCheckBox.setChecked(false);
            czatmenieCheckBox.setChecked(false);
        }
    }

    /**
     * Turns on only the day-before switch, and only when the given box is checked and neither
     * switch is on; a same-day switch that is already on is left as it is.
     */
    void syncBeforeOneDayOn(boolean enableBeforeOneDay) {
        if (enableBeforeOneDay &&
                !sbeforeOneDaySwitch.isChecked() &&
                !ssameDaySwitch.isChecked()) {
            sbeforeOneDaySwitch.setChecked(true);
        }
    }

    /**
     * Checks all four boxes only when enable is true and none is checked; any existing selection
     * is kept.
     */
    void syncBeforeOneDay(boolean enable) {
        if (enable &&
                !cekadashiCheckBox.isChecked() &&
                !cpolnolunieCheckBox.isChecked() &&
                !cnovolunieCheckBox.isChecked() &&
                !czatmenieCheckBox.isChecked()) {
            cekadashiCheckBox.setChecked(true);
            cpolnolunieCheckBox.setChecked(true);
            cnovolunieCheckBox.setChecked(true);
            czatmenieCheckBox.setChecked(true);
        }
    }

    /**
     * Writes every control, not just the one that changed, so after each call AppSettings matches
     * the screen; the times are stored as their displayed text.
     */
    void saveSettings() {
        AppSettings.setNotifyEkadashi(cekadashiCheckBox.isChecked());
        AppSettings.setNotifyPolnolunie(cpolnolunieCheckBox.isChecked());
        AppSettings.setNotifyNovolunie(cnovolunieCheckBox.isChecked());
        AppSettings.setNotifyZatmenie(czatmenieCheckBox.isChecked());
        AppSettings.setNotifyBeforeOneDay(sbeforeOneDaySwitch.isChecked());
        AppSettings.setNotifySameDay(ssameDaySwitch.isChecked());
        AppSettings.setNotifyBeforeOneDayTime(ttimeBeforeOneDayTime.getText().toString());
        AppSettings.setNotifySameDayTime(ttimeSameDayTime.getText().toString());
    }

    @Override
    protected void setupViews(View view) {
        // Views are looked up and click listeners are set on every call.
        if (view != null) {
            cekadashiCheckBox = view.findViewById(R.id.cbNotifyEkadashi);
            cpolnolunieCheckBox = view.findViewById(R.id.cbNotifyPolnolunie);
            cnovolunieCheckBox = view.findViewById(R.id.cbNotifyNovolunie);
            czatmenieCheckBox = view.findViewById(R.id.cbNotifyZatmenie);
            sbeforeOneDaySwitch = view.findViewById(R.id.switchBeforeOneDay);
            ssameDaySwitch = view.findViewById(R.id.switchSameDay);
            ttimeBeforeOneDayTime = view.findViewById(R.id.tvBeforeOneDayTime);
            ttimeSameDayTime = view.findViewById(R.id.tvSameDayTime);
            view.findViewById(R.id.cbNotifyEkadashi).setOnClickListener(this::onEkadashiCheckClick);
            view.findViewById(R.id.cbNotifyPolnolunie).setOnClickListener(this::onPolnolunieCheckClick);
            view.findViewById(R.id.cbNotifyNovolunie).setOnClickListener(this::onNovolunieCheckClick);
            view.findViewById(R.id.cbNotifyZatmenie).setOnClickListener(this::onZatmenieCheckClick);
            view.findViewById(R.id.switchBeforeOneDay).setOnClickListener(this::onBeforeOneDaySwitchClick);
            view.findViewById(R.id.switchSameDay).setOnClickListener(this::onSameDaySwitchClick);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_notification_fragment;
    }

    @Override
    protected void bindData() {
        cekadashiCheckBox.setChecked(AppSettings.isNotifyEkadashi());
        cpolnolunieCheckBox.setChecked(AppSettings.isNotifyPolnolunie());
        cnovolunieCheckBox.setChecked(AppSettings.isNotifyNovolunie());
        czatmenieCheckBox.setChecked(AppSettings.isNotifyZatmenie());
        sbeforeOneDaySwitch.setChecked(AppSettings.isNotifyBeforeOneDay());
        ssameDaySwitch.setChecked(AppSettings.isNotifySameDay());
        ttimeBeforeOneDayTime.setText(AppSettings.getNotifyBeforeOneDayTime());
        ttimeSameDayTime.setText(AppSettings.getNotifySameDayTime());
        ttimeBeforeOneDayTime.setOnClickListener(this::onBeforeOneDayTimeClick);
        ttimeSameDayTime.setOnClickListener(this::onSameDayTimeClick);
        // The check runs on each bind, so a change to the notification state takes effect the next
        // time data is bound.
        updateTouchListeners();
    }

    @Override
    public void onPause() {
        AppUtils.clearPendingState(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setTitle(R.string.notifications);
        hideKeyboard();
    }

    /**
     * Below API 31 or while detached, the listeners are left as they are. Otherwise the shared
     * touch listener goes on all eight controls while notifications are disabled and comes off
     * once they are enabled.
     */
    public void updateTouchListeners() {
        if (getActivity() != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
            if (AppUtils.areNotificationsDisabled(getActivity())) {
                cekadashiCheckBox.setOnTouchListener(touchListener);
                cpolnolunieCheckBox.setOnTouchListener(touchListener);
                cnovolunieCheckBox.setOnTouchListener(touchListener);
                czatmenieCheckBox.setOnTouchListener(touchListener);
                this.sbeforeOneDaySwitch.setOnTouchListener(touchListener);
                this.ttimeBeforeOneDayTime.setOnTouchListener(touchListener);
                this.ssameDaySwitch.setOnTouchListener(touchListener);
                this.ttimeSameDayTime.setOnTouchListener(touchListener);
            } else {
                cekadashiCheckBox.setOnTouchListener(null);
                cpolnolunieCheckBox.setOnTouchListener(null);
                cnovolunieCheckBox.setOnTouchListener(null);
                czatmenieCheckBox.setOnTouchListener(null);
                this.sbeforeOneDaySwitch.setOnTouchListener(null);
                this.ttimeBeforeOneDayTime.setOnTouchListener(null);
                this.ssameDaySwitch.setOnTouchListener(null);
                this.ttimeSameDayTime.setOnTouchListener(null);
            }
        }
    }

    private void showTimePicker(String time, boolean sameDay) {
        if (!isAdded())
            return;

        // Expects "H:MM" or "HH:MM": for "7:05" the hour is 7 and the minutes parse as 5. With no
        // colon, indexOf returns -1 and substring throws.
        int initial_hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
        int initial_minutes = Integer.parseInt(time.substring(time.indexOf(":") + 1));

        TimePickerDialog timePicker = new TimePickerDialog(getActivity());
        // OK goes to onTimeSelected with this picker; cancel only dismisses it.
        timePicker.init(getString(R.string.dialog_notification_time_title),
                initial_hour,
                initial_minutes,
                (dialog, which) -> onTimeSelected(timePicker, sameDay, dialog, which),
                (dialog, which) -> timePicker.dismiss());
        timePicker.show();
    }

    private void onTimeSelected(TimePickerDialog timePicker, boolean sameDay, DialogInterface dialog, int which) {
        // A selection arriving after the fragment is detached is ignored.
        if (!isAdded())
            return;

        String time;
        // Minutes are zero-padded but hours are not: 9 and 5 give "9:05" and 14 and 30 give
        // "14:30", which showTimePicker can parse back.
        if (timePicker.getMinute() < 10)
            time = timePicker.getHour() + ":0" + timePicker.getMinute();
        else
            time = timePicker.getHour() + ":" + timePicker.getMinute();

        if (sameDay)
            ttimeSameDayTime.setText(time);
        else
            ttimeBeforeOneDayTime.setText(time);
        saveSettings();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

}
