package ui.citysearch;

import app.base.BaseActivity;
import app.prefs.AppSettings;

import settings.SettingsNavigator;

/**
 * Search of the current city from the location settings. It works like the birth-city search,
 * but the chosen place becomes the current place and time zone, and the calendar follows it.
 */
public class SelectCityFragment extends CitySearchFragment {

    /**
     * Set by the injector; it is also the host that the search returns to.
     */
    public SettingsNavigator navigator;

    public static SelectCityFragment newInstance() {
        return new SelectCityFragment();
    }

    @Override
    protected void saveCity(String placeName, double latitude, double longitude) {
        AppSettings.setCurrentCity(placeName);
        AppSettings.setCurrentLatitude(latitude);
        AppSettings.setCurrentLongitude(longitude);
    }

    @Override
    protected void saveTimeZone(String timeZoneName, String timeZoneId) {
        AppSettings.setCurrentTimeZoneName(timeZoneName);
        AppSettings.setCurrentTimeZoneId(timeZoneId);
        mainActivity.updateCalendar();
    }

    /**
     * Injection runs before bindData, which needs the host.
     */
    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
        host = navigator;
    }
}
