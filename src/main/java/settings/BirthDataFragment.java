/*
 * Lets the user edit their birth date, time, city and time zone, keeping every value in
 * AppSettings rather than in the fragment. setupViews finds the rows, and bindData fills their
 * labels from AppSettings and attaches click handlers. Each picker callback writes its new value
 * first, then calls AppSettings.initCalculator and asks the main activity to redraw its calendar.
 * hostRef is set only by newInstance and decides both the toolbar title and where the city row
 * leads.
 */
package settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.horoscope.ui.HoroscopeNavigator;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import pickers.DatePickerHelper;
import pickers.TimePickerDialog;

import java.util.TimeZone;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

public class BirthDataFragment extends BaseFragment {

    /**
     * Set from outside by BirthDataFragmentInjector.injectNavigator; the screen's own navigation
     * goes through hostRef.
     */
    protected SettingsNavigator navigator;
    private TextView birthDateText;
    private View birthdayContainer;
    private TextView birthTimeText;
    private View birthTimeContainer;
    private View cityContainer;
    private TextView timezoneText;
    private View timezoneContainer;
    private TextView birthPlaceText;

    // Host that opened this screen: either SettingsNavigator or HoroscopeNavigator
    private Object hostRef;

    private void onBirthDateClick(View v) {
        showDatePicker();
    }

    private void onBirthTimeClick(View v) {
        showTimePicker();
    }

    private void onCityClick(View v) {
        openCitySelect();
    }

    /**
     * Stores the offset string itself as the name, like the location screen. The zone ID is written
     * before initCalculator and updateBirthTimestamp, which read the birth settings.
     */
    private void onTimezoneSelected(DialogInterface dialog, int which) {
        // The chosen offset becomes a custom zone ID, e.g. "+9:30" gives "GMT+9:30"; the "0:00"
        // entry has no sign, so TimeZone falls back to plain GMT, which is the same offset.
        TimeZone tz = TimeZone.getTimeZone("GMT" + SettingsLocationFragment.TIMEZONE_OFFSETS[which].toString());
        AppSettings.setBirthTimeZoneName(SettingsLocationFragment.TIMEZONE_OFFSETS[which].toString());
        AppSettings.setBirthTimeZoneId(tz.getID());
        AppSettings.initCalculator(this.getContext());
        updateBirthTimestamp();
        this.timezoneText.setText(AppSettings.getBirthTimeZoneName());
        updateCalendar();
    }

    private void showTimezonePicker(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // The row index `which` is also the index into TIMEZONE_OFFSETS, so the shown list and the
        // lookup share one array.
        builder.setTitle(R.string.select_timezone).setItems(SettingsLocationFragment.TIMEZONE_OFFSETS, (DialogInterface.OnClickListener) (dialog, which) -> onTimezoneSelected(dialog, which));
        final Dialog dialog = builder.create();
        dialog.show();
        // Sizing is applied after show(); it first fills the parent, then shrinks to 90% of the
        // visible frame, e.g. a 1080x2000 frame gives a 972x1800 dialog.
        dialog.getWindow().setLayout(-1, -1);
        Rect displayRectangle = new Rect();
        Window window = this.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.9f));
    }

    private void onBirthDateSet(DatePickerHelper datePickerHelper, DialogInterface dialog, int which) {
        // The picker may call back after the fragment has been detached; in that case nothing is
        // written and the dialog is not dismissed here.
        if (!isAdded()) {
            return;
        }

        // The picker's months are 1-based and AppSettings stores them 0-based, so picking month 3
        // stores 2; showDatePicker adds the 1 back.
        AppSettings.setBirthDate(datePickerHelper.getYear(), datePickerHelper.getMonth() - 1, datePickerHelper.getDay());
        birthDateText.setText(AppUtils.getBirthDateText());
        // Uses the application context, so it does not depend on the fragment still having an
        // activity.
        AppSettings.initCalculator(NavamsaApplication.instance.getApplicationContext());
        updateBirthTimestamp();
        updateCalendar();
        datePickerHelper.dismiss();
    }

    private void onBirthTimeSet(TimePickerDialog timePickerDialog, DialogInterface dialog, int which) {
        if (!isAdded()) {
            return;
        }

        // The new hour and minute are stored before initCalculator and before the label is rebuilt
        // from AppSettings.
        AppSettings.setBirthTime(timePickerDialog.getHour(), timePickerDialog.getMinute());
        AppSettings.initCalculator(NavamsaApplication.instance.getApplicationContext());
        updateBirthTimeText();
        updateBirthTimestamp();
        updateCalendar();
        timePickerDialog.dismiss();
    }

    /**
     * Any host type other than the two navigators is accepted but leaves the title and the city
     * row doing nothing.
     */
    public static BirthDataFragment newInstance(Object obj) {
        BirthDataFragment fragment = new BirthDataFragment();
        fragment.hostRef = obj;
        return fragment;
    }

    private void notifyHost() {
        // Exact class comparison, so a subclass of either navigator matches neither branch.
        if (hostRef.getClass() == SettingsNavigator.class) {
            ((SettingsNavigator) hostRef).setTitle(R.string.your_birth_data);
        }
        if (hostRef.getClass() == HoroscopeNavigator.class) {
            ((HoroscopeNavigator) hostRef).setTitle(R.string.your_birth_data);
        }
    }

    private void showDatePicker() {
        if (!isAdded()) {
            return;
        }
        DatePickerHelper datePickerHelper = new DatePickerHelper(getActivity());
        datePickerHelper.init(
                AppSettings.getBirthYear(),
                AppSettings.getBirthMonth() + 1,
                AppSettings.getBirthDay(),
                (DialogInterface.OnClickListener) (dialog, which) -> onBirthDateSet(datePickerHelper, dialog, which),
                (DialogInterface.OnClickListener) (dialog, which) -> datePickerHelper.dismiss());

        datePickerHelper.show();
    }

    private void showTimePicker() {
        // The dialog is built on the activity, so the screen must still have one.
        if (!isAdded() || this.getActivity() == null) {
            return;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this.getActivity());
        timePickerDialog.init(this.getString(R.string.dialog_time_title),
                AppSettings.getBirthHour(),
                AppSettings.getBirthMinute(),
                (DialogInterface.OnClickListener) (dialog, which) -> onBirthTimeSet(timePickerDialog, dialog, which),
                (DialogInterface.OnClickListener) (dialog, which) -> timePickerDialog.dismiss());

        timePickerDialog.show();
    }

    private void openCitySelect() {
        // From settings the city row opens the birthday city search; from the horoscope host it
        // goes to showPlanets instead.
        if (hostRef.getClass() == SettingsNavigator.class) {
            ((SettingsNavigator) hostRef).showSelectCityBirthday();
        }
        if (hostRef.getClass() == HoroscopeNavigator.class) {
            ((HoroscopeNavigator) hostRef).showPlanets();
        }
    }

    // Converts the birth moment to device-local time and stores the natal moon value
    private void updateBirthTimestamp() {
        // Runs only AppSettings.initCalculator with the activity as context, after callers have
        // stored the new birth fields.
        AppSettings.initCalculator(getActivity());
    }

    private void updateBirthTimeText() {
        birthTimeText.setText(AppUtils.getBirthTimeText());
    }

    private void updateCalendar() {
        // mainActivity comes from BaseFragment.
        mainActivity.updateCalendar();
    }

    @Override
    protected void setupViews(View root) {
        // With a null root every view field stays null and bindData would throw on its first line.
        if (root != null) {
            birthDateText = root.findViewById(R.id.data_rozdenia_value);
            birthTimeText = root.findViewById(R.id.vremya_rozdenia_value);
            birthdayContainer = root.findViewById(R.id.birthday_container);
            birthTimeContainer = root.findViewById(R.id.birthday_time_container);
            cityContainer = root.findViewById(R.id.selected_city_container_b);
            timezoneText = root.findViewById(R.id.timezone_rozdenia_value);
            timezoneContainer = root.findViewById(R.id.birthday_timezone_container);
            birthPlaceText = root.findViewById(R.id.mesto_rozdenia_value);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_rozdenie_fragment;
    }

    @Override
    protected void bindData() {
        // Each row gets its click handler and its label from AppSettings before the calculator is
        // initialized.
        birthdayContainer.setOnClickListener((v) -> onBirthDateClick(v));
        birthDateText.setText(AppUtils.getBirthDateText());
        birthTimeContainer.setOnClickListener((v) -> onBirthTimeClick(v));
        updateBirthTimeText();
        cityContainer.setOnClickListener((v) -> onCityClick(v));
        timezoneText.setText(AppSettings.getBirthTimeZoneName());
        timezoneContainer.setOnClickListener((v) -> showTimezonePicker(v));
        birthPlaceText.setText(AppSettings.getBirthCity());
        AppSettings.initCalculator(this.getContext());
        updateBirthTimestamp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied on every resume, so returning to this screen restores it over
        // whatever title the previous screen set.
        notifyHost();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }
}
