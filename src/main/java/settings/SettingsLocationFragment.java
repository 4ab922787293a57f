/*
 * Shows and edits the user's current city and time zone, all stored in AppSettings. bindData fills
 * both labels and wires three actions: the city row asks the navigator for the city list, the
 * time-zone row opens a list of fixed offsets, and the detect button starts a location request
 * through GlobalFunctions. Each action ends by writing or re-reading AppSettings and redrawing the
 * main activity's calendar. The injected navigator and GlobalFunctions must be set before bindData
 * and the detect click.
 */
package settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppSettings;

import analytics.AnalyticsManager;

import java.util.TimeZone;

import app.dialogs.LoadingDialog;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.GlobalFunctions;

public class SettingsLocationFragment extends BaseFragment {

    /**
     * UTC offsets from +14:00 down to -12:00, shown as dialog rows here and in BirthDataFragment;
     * each entry is stored as the zone name and, prefixed with "GMT", resolved to a zone ID.
     */
    public static CharSequence[] TIMEZONE_OFFSETS = {"+14:00", "+13:00", "+12:45", "+12:00", "+11:00", "+10:30", "+10:00", "+9:30", "+9:00", "+8:45", "+8:00", "+7:00", "+6:30", "+6:00", "+5:45", "+5:30", "+5:00", "+4:30", "+4:00", "+3:30", "+3:00", "+2:00", "+1:00", "0:00", "-1:00", "-2:00", "-3:00", "-3:30", "-4:00", "-5:00", "-6:00", "-7:00", "-8:00", "-9:00", "-9:30", "-10:00", "-11:00", "-12:00"};

    protected SettingsNavigator navigator;
    protected GlobalFunctions globalFunctions;
    protected TextView currentTimeZoneText;

    protected View selectedCityContainer;
    protected View timeZoneContainer;
    protected TextView selectedCityText;
    protected View detectLocationButton;


    private void onDetectLocationClick(View v) {
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_location_detect");
        // The loading dialog stays up until the location callback dismisses it.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), getString(R.string.loading), true, true, null);
        // The callback only re-reads the city and zone from AppSettings, so it expects
        // requestCurrentLocation to have stored them before calling back.
        globalFunctions.requestCurrentLocation((AppCompatActivity) this.getActivity(), () -> onLocationDataReceived(loadingDialog));
    }

    public static SettingsLocationFragment newInstance() {
        return new SettingsLocationFragment();
    }

    private void refreshCalendar() {
        mainActivity.updateCalendar();
    }

    private void onSelectCityClick(View v) {
        this.navigator.showSelectCity();
    }

    /**
     * Stores the offset string as the name, like every other time-zone writer, and the ID of the
     * matching "GMT" zone, e.g. "+5:30" and "GMT+05:30". The label is then re-read from
     * AppSettings so it matches what was saved.
     */
    private void onTimeZoneSelected(DialogInterface dialog, int which) {
        TimeZone tz = TimeZone.getTimeZone("GMT" + TIMEZONE_OFFSETS[which].toString());
        AppSettings.setCurrentTimeZoneName(TIMEZONE_OFFSETS[which].toString());
        AppSettings.setCurrentTimeZoneId(tz.getID());
        this.currentTimeZoneText.setText(AppSettings.getCurrentTimeZoneName());
        refreshCalendar();
    }

    private void showTimeZoneDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.select_timezone).setItems(TIMEZONE_OFFSETS, (DialogInterface.OnClickListener) (dialog, which) -> onTimeZoneSelected(dialog, which));
        final Dialog dialog = builder.create();
        dialog.show();
        // Sizing is applied after show(): first fill the parent, then 90% of the visible frame,
        // e.g. 1080x2000 gives 972x1800.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Rect displayRectangle = new Rect();
        Window window = this.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.9f));
    }

    /**
     * Runs when the location request completes; it closes the loading dialog, refreshes both
     * labels from AppSettings and redraws the calendar.
     */
    private void onLocationDataReceived(LoadingDialog dlg) {
        Log.e("loc_issue", "globalFunctions.updateCurrentLocation -> onDataGot");
        dlg.dismiss();
        // The request completes asynchronously, so the views are checked for null before use.
        if (this.selectedCityText != null) {
            this.selectedCityText.setText(AppSettings.getCurrentCity());
        }
        if (this.currentTimeZoneText != null) {
            this.currentTimeZoneText.setText(AppSettings.getCurrentTimeZoneName());
        }
        refreshCalendar();
    }

    @Override
    protected void setupViews(View root) {
        if (root != null) {
            currentTimeZoneText = root.findViewById(R.id.currentTimeZoneValue);
            selectedCityContainer = root.findViewById(R.id.selected_city_container);
            timeZoneContainer = root.findViewById(R.id.currentTimeZoneContainer);
            selectedCityText = root.findViewById(R.id.selected_city_value);
            detectLocationButton = root.findViewById(R.id.btnGetCurrentLocation);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_mestopolozenie_fragment;
    }

    @Override
    protected void bindData() {
        // The city row only asks the navigator to push the city list; the chosen city appears when
        // this screen is built again.
        selectedCityContainer.setOnClickListener((v) -> onSelectCityClick(v));
        timeZoneContainer.setOnClickListener((v) -> showTimeZoneDialog(v));
        Log.e("GoogleMaps", "SettingsMestopolozenieFragment = " + this.toString());
        Log.e("GoogleMaps", "getCurrentCity = " + AppSettings.getCurrentCity());
        this.selectedCityText.setText(AppSettings.getCurrentCity());
        this.currentTimeZoneText.setText(AppSettings.getCurrentTimeZoneName());
        detectLocationButton.setOnClickListener((v) -> onDetectLocationClick(v));
        // Needs the injected navigator; without it this line throws.
        navigator.setTitle(R.string.your_location);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }
}
