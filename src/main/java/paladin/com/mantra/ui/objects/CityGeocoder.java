/*
 * Turns a latitude and longitude into a display name of city and country using the platform
 * Geocoder. reverseGeocode rejects bad coordinates and devices without a geocoder at once, and
 * otherwise runs the blocking lookup on a new thread. lookupAddress picks a name with getCityName
 * and combines it with the country. Each branch ends by posting one callback to the main-looper
 * Handler, so callers get results on the main thread and never during the reverseGeocode call
 * itself.
 */
package paladin.com.mantra.ui.objects;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding utility using Android Geocoder
 */
public class CityGeocoder {
    
    private static final String TAG = "CityGeocoder";
    
    private final Context context;
    /**
     * Bound to the main looper; every callback passes through it, including failures found before
     * any thread starts.
     */
    private final Handler handler;

    public interface GeocoderCallback {
        void onSuccess(String cityName, String countryName);
        void onFailure(String errorMessage);
    }

    public CityGeocoder(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void reverseGeocode(double latitude, double longitude, GeocoderCallback callback) {
        if (!isValidCoordinates(latitude, longitude)) {
            handler.post(() -> callback.onFailure("Invalid coordinates: lat=" + latitude + ", lon=" + longitude));
            return;
        }
        if (!Geocoder.isPresent()) {
            Log.w(TAG, "Geocoder is not available on this device");
            handler.post(() -> callback.onFailure("Geocoder is not available on this device"));
            return;
        }
        // getFromLocation blocks on I/O, so each request runs it on its own new thread.
        new Thread(() -> lookupAddress(latitude, longitude, callback)).start();
    }
    
    private void lookupAddress(double latitude, double longitude, GeocoderCallback callback) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address; only the first is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String cityName = getCityName(address);
                String countryName = address.getCountryName();
                
                if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(countryName)) {
                    Log.w(TAG, "City and country names are empty");
                    handler.post(() -> callback.onFailure("City name not found"));
                } else {
                    // With both names present, "Pune" and "India" give "Pune, India". With only a
                    // country, the country also becomes the city, and a lone city stays as it is.
                    // The second callback argument is the bare country, or "" when absent.
                    if(!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(countryName)) {
                        cityName += ", " + countryName;
                    } else if(TextUtils.isEmpty(cityName)) {
                        cityName = countryName;
                    }
                    String finalCityName = cityName;
                    Log.d(TAG, "City found: " + finalCityName + " for coordinates: " + latitude + ", " + longitude);
                    handler.post(() -> callback.onSuccess(finalCityName, countryName != null ? countryName : ""));
                }
            } else {
                Log.w(TAG, "No address found for coordinates: " + latitude + ", " + longitude);
                handler.post(() -> callback.onFailure("No address found for coordinates"));
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException during geocoding: " + e.getMessage(), e);
            handler.post(() -> callback.onFailure("Network error: " + e.getMessage()));
        } catch (IllegalArgumentException e) {
            // Geocoder throws this for out-of-range coordinates; isValidCoordinates normally
            // rejects those before the thread starts.
            Log.e(TAG, "IllegalArgumentException during geocoding: " + e.getMessage(), e);
            handler.post(() -> callback.onFailure("Invalid coordinates: " + e.getMessage()));
        } catch (Exception e) {
            // Any other Exception still produces a failure callback, so the caller is not left
            // waiting.
            Log.e(TAG, "Unexpected error during geocoding: " + e.getMessage(), e);
            handler.post(() -> callback.onFailure("Unexpected error: " + e.getMessage()));
        }
    }
    
    /**
     * Extracts the most specific city/locality name from the address.
     * Priority: locality > subAdminArea > adminArea > featureName
     * 
     * @param address The Address object from Geocoder
     * @return City name or empty string if not found
     */
    private String getCityName(Address address) {
        // Try different address components in order of specificity
        String cityName = address.getLocality();
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        
        cityName = address.getSubAdminArea();
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        
        cityName = address.getAdminArea();
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        
        cityName = address.getFeatureName();
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        
        return "";
    }
    
    /**
     * Validates that latitude and longitude are within valid ranges.
     * @param latitude Latitude value to validate
     * @param longitude Longitude value to validate
     * @return true if coordinates are valid, false otherwise
     */
    private boolean isValidCoordinates(double latitude, double longitude) {
        // Bounds are inclusive: latitude 90.0 and longitude -180.0 pass, latitude 90.5 fails, and
        // NaN or infinite values fail.
        return !Double.isNaN(latitude) && 
               !Double.isNaN(longitude) && 
               !Double.isInfinite(latitude) && 
               !Double.isInfinite(longitude) &&
               latitude >= -90.0 && latitude <= 90.0 &&
               longitude >= -180.0 && longitude <= 180.0;
    }
}
