/*
 * Finds the device's position and turns it into a city name and UTC offset stored in AppSettings.
 * requestCurrentLocation checks location permission and the GPS provider, then reads the last
 * known location from the fused provider. It hands that location to fetchCityAndTimeZone, which
 * reverse-geocodes with CityGeocoder and asks PlacesTimeZoneHelper for the offset of that city
 * name. Each outcome, whether success, fallback or failure, ends by calling OnDataGot, so the
 * callback means the lookup has finished, not that it succeeded. The geocoder and timeZoneHelper
 * fields must be assigned before fetchCityAndTimeZone runs.
 */
package paladin.com.mantra.ui.objects;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import location.LocationServices;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.TimeZone;

import analytics.AnalyticsManager;

import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.R;

public class GlobalFunctions {
    /**
     * Used only to decide whether failure toasts can be shown; they appear only when it is an
     * AppCompatActivity.
     */
    private Context context;
    protected CityGeocoder geocoder;
    protected PlacesTimeZoneHelper timeZoneHelper;

    public GlobalFunctions(Context context) {
        this.context = context;
    }

    public interface OnDataGot {
        void onDataGot();
    }

    /**
     * Coordinates are saved before any lookup, so they are kept even when the city or time zone
     * cannot be found; the city is saved only after the time-zone step answers.
     */
    public void fetchCityAndTimeZone(Double latitude, Double longitude, OnDataGot callback) {
        Log.e("loc_issue", "getCityAndTimeZone: lat=" + latitude + ", lon=" + longitude);
        AppSettings.setCurrentLatitude(latitude);
        AppSettings.setCurrentLongitude(longitude);
        
        // First, get the city name from coordinates using Geocoder
        geocoder.reverseGeocode(latitude, longitude, new CityGeocoder.GeocoderCallback() {
            @Override
            public void onSuccess(String cityName, String countryName) {
                Log.d("loc_issue", "City found: " + cityName);
                
                // Then, call PlacesTimeZoneHelper with city name as query
                timeZoneHelper.fetchUtcOffset(cityName, new PlacesTimeZoneHelper.TimeZoneCallback() {
                    @Override
                    public void onSuccess(int utcOffsetMinutes, String placeId) {
                        // The helper reports minutes while formatOffset takes seconds, so 330
                        // minutes become 19800. The stored id is that formatted offset with a GMT
                        // prefix.
                        String timeZoneName = AppUtils.formatOffset(utcOffsetMinutes * 60);
                        String timeZoneIdWithGmt = "GMT" + timeZoneName;

                        Log.d("loc_issue", "Timezone found: " + timeZoneIdWithGmt + " (offset: " + timeZoneName + ")");
                        AppSettings.setCurrentCity(cityName);
                        AppSettings.setCurrentTimeZoneName(timeZoneName);
                        AppSettings.setCurrentTimeZoneId(timeZoneIdWithGmt);

                        if(callback != null) {
                            callback.onDataGot();
                        }
                    }

                    @Override
                    public void onFailure(String queryPlace) {
                        Log.e("loc_issue", "Failed to get timezone: " + queryPlace);
                        AppSettings.setCurrentCity(cityName);
                        
                        // Fallback: try system default timezone
                        long now = System.currentTimeMillis();
                        TimeZone defaultTimeZone = TimeZone.getDefault();
                        String defaultTimeZoneId = defaultTimeZone.getID();
                        // The geocoded city is still saved, but the offset comes from the device's
                        // default zone at this instant, so daylight saving is included; 19800000
                        // ms become 19800 s. The stored id is that zone's own id rather than a GMT
                        // form.
                        int offsetMillis = defaultTimeZone.getOffset(now);
                        String timeZoneName = AppUtils.formatOffset(offsetMillis / 1000);
                        AppSettings.setCurrentTimeZoneName(timeZoneName);
                        AppSettings.setCurrentTimeZoneId(defaultTimeZoneId);
                        Log.w("loc_issue", "Using system timezone as fallback: " + defaultTimeZoneId);

                        if(context instanceof AppCompatActivity) {
                            AppUtils.showToast((AppCompatActivity) context, R.string.error_occurred_try_again);
                        }
                        
                        if(callback != null) {
                            callback.onDataGot();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // When no city is found, only the coordinates stay stored, and the callback still
                // runs so the caller can finish.
                Log.e("loc_issue", "Failed to get city name: " + errorMessage);
                if(context instanceof AppCompatActivity) {
                    AppUtils.showToast((AppCompatActivity) context, R.string.error_occurred_try_again);
                }

                if(callback != null) {
                    callback.onDataGot();
                }
            }
        });
    }

    /**
     * Location is read only when fine or coarse permission is held and the GPS provider is on;
     * otherwise the callback runs at once with nothing new stored.
     */
    public void requestCurrentLocation(AppCompatActivity activity, OnDataGot callback) {
        Log.e("loc_issue", "updateCurrentLocation");
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AnalyticsManager.getInstance().getRouter().sendEvent("settings_location_request_view");
            // Request code 201 identifies this request when the activity receives the permission
            // result; the callback below runs immediately, before the user answers.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    },
                    201);
            callback.onDataGot();
        } else {
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, and with it off no other provider is tried.
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!enabled) {
                AppUtils.showToast(activity, R.string.enable_gps);
                callback.onDataGot();
            } else {
                // getLastLocation can succeed with a null Location when none is cached; the
                // success listener handles that case.
                Task task = LocationServices.getFusedLocationProviderClient(activity).getLastLocation();
                Log.e("loc_issue", "updateCurrentLocation: " + task);
                task.addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Location value = (Location) o;
                        if (value != null) {
                            Log.e("loc_issue", "updateCurrentLocation: getLastLocation -> onSuccess: " + value.getLatitude() + ", " + value.getLongitude());
                            fetchCityAndTimeZone(value.getLatitude(), value.getLongitude(), callback);
                        } else {
                            Log.e("loc_issue", "updateCurrentLocation: getLastLocation -> onSuccess: null");
                            AppUtils.showToast(activity, R.string.enable_gps);
                            callback.onDataGot();
                        }
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e("loc_issue", "updateCurrentLocation: getLastLocation -> onFailure: " + exception.getMessage());
                        if(callback != null)
                        callback.onDataGot();
                    }
                });
                task.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e("loc_issue", "updateCurrentLocation: getLastLocation -> onCanceled");
                        if(callback != null)
                        callback.onDataGot();
                    }
                });
                // Only logs, because the success, failure and cancel listeners already call the
                // callback, and calling it here too would run it twice for one lookup.
                task.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task completedTask) {
                        Log.e("loc_issue", "updateCurrentLocation: getLastLocation -> onComplete: var1 = " + completedTask);
                    }
                });
            }
        }
    }
}
