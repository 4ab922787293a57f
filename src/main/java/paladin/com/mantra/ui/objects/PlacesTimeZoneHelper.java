/*
 * Looks up the current UTC offset of a city in minutes, using two asynchronous Places API
 * requests. The first request asks for autocomplete predictions limited to cities in the AppLocale
 * country and keeps the first prediction's place id. The second request fetches that place's
 * details, including UTC_OFFSET. Both requests carry the same session token from sessionManager.
 * Every listener outcome ends the session, so the next lookup starts a fresh one. Results reach
 * the TimeZoneCallback from the request listeners, after fetchUtcOffset has already returned.
 */
package paladin.com.mantra.ui.objects;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.prolificinteractive.materialcalendarview.AppLocale;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import places.AutocompleteSessionManager;

public class PlacesTimeZoneHelper {
    private static final String TAG = "PlacesTimeZoneHelper";
    private final Context context;
    /**
     * Created on the first lookup that gets past the input checks, then reused by later lookups.
     */
    private PlacesClient placesClient;
    /**
     * Holds the token shared by one lookup's autocomplete and details requests. A session that is
     * still active when a new lookup starts is reused rather than replaced.
     */
    private AutocompleteSessionManager sessionManager;

    public PlacesTimeZoneHelper(Context context) {
        this.context = context;
        this.sessionManager = new AutocompleteSessionManager();
    }

    /**
     * Callback interface for receiving UTC offset in minutes
     */
    public interface TimeZoneCallback {
        /**
         * The offset is in minutes, so a UTC+5:30 city arrives as 330. placeId is the id of the
         * first autocomplete prediction.
         */
        void onSuccess(int utcOffsetMinutes, String placeId);

        void onFailure(String errorMessage);
    }

    /**
     * Fetches the UTC offset for a given city name.
     * First finds the place_id via FindAutocompletePredictions API,
     * then gets place details including utc_offset_minutes.
     *
     * @param cityName The name of the city to get UTC offset for
     * @param callback The callback to receive the result (UTC offset in minutes)
     */
    public void fetchUtcOffset(String cityName, TimeZoneCallback callback) {
        // A null or empty name fails synchronously, before any SDK setup or session start.
        if (TextUtils.isEmpty(cityName)) {
            callback.onFailure("City name is empty");
            return;
        }

        // Check if API key is available
        String apiKey = "YOUR_MAPS_API_KEY";
        if (TextUtils.isEmpty(apiKey)) {
            Log.e(TAG, "MAPS_API_KEY is empty");
            callback.onFailure("API key is not configured");
            return;
        }

        // Initialize Places API if not already initialized
        if (!Places.isInitialized()) {
            // Initialization is process-wide, so the guard makes it happen once and later calls
            // skip it.
            Places.initialize(
                this.context.getApplicationContext(), apiKey);
        }

        // Create Places client
        if (placesClient == null) {
            placesClient = Places.createClient(this.context);
        }

        // Get or create session token
        if (!sessionManager.isSessionActive()) {
            // If a previous session was never ended, its token is reused here instead of starting
            // a new session.
            sessionManager.startSession();
        }
        // This token goes into both the autocomplete request and the details request. Results are
        // restricted to cities in the country from AppLocale.get().
        AutocompleteSessionToken sessionToken = sessionManager.getSessionToken();

        // Create request to find place by name
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(sessionToken)
                .setQuery(cityName)
                .setTypeFilter(TypeFilter.CITIES)
                .setCountries(Collections.singletonList(AppLocale.get().getCountry()))
                .build();

        // Both listeners run later, so the caller must not expect the callback to have fired when
        // this method returns.
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> handleAutocompleteResponse(cityName, callback, sessionToken, response))
                .addOnFailureListener(exception -> handleAutocompleteFailure(cityName, callback, exception));
    }

    /**
     * A null or empty prediction list ends the session and reports "City not found". Otherwise the
     * details step continues with the same session still open.
     */
    private void handleAutocompleteResponse(String cityName, TimeZoneCallback callback, AutocompleteSessionToken sessionToken, FindAutocompletePredictionsResponse response) {
        if (response.getAutocompletePredictions() == null ||
                response.getAutocompletePredictions().isEmpty()) {
            Log.w(TAG, "No predictions found for city: " + cityName);
            sessionManager.endSession();
            callback.onFailure("City not found: " + cityName);
            return;
        }

        // Only the first prediction is used, so an ambiguous name resolves to whichever city the
        // API lists first.
        AutocompletePrediction prediction = response.getAutocompletePredictions().get(0);
        String placeId = prediction.getPlaceId();

        if (TextUtils.isEmpty(placeId)) {
            Log.e(TAG, "Place ID is empty for city: " + cityName);
            sessionManager.endSession();
            callback.onFailure("Place ID not found for city: " + cityName);
            return;
        }

        // Passing the same token links the details fetch to the autocomplete request it came from.
        fetchPlaceDetails(placeId, sessionToken, callback);
    }

    /**
     * A failed search closes the session and passes the exception message to the callback.
     */
    private void handleAutocompleteFailure(String cityName, TimeZoneCallback callback, Exception exception) {
        Log.e(TAG, "Autocomplete request failed for city: " + cityName, exception);
        sessionManager.endSession();
        callback.onFailure("Failed to search city: " + exception.getMessage());
    }

    /**
     * Fetches place details including UTC offset using the place_id
     */
    private void fetchPlaceDetails(String placeId, AutocompleteSessionToken sessionToken,
                                   TimeZoneCallback callback) {
        // Specify fields we want to retrieve
        List<Place.Field> placeFields = Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS,
                Place.Field.UTC_OFFSET
        );

        // The shared token goes on the details request as well. UTC_OFFSET in placeFields is what
        // makes getUtcOffsetMinutes available, and NAME is read for logging.
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                .setSessionToken(sessionToken)
                .build();

        placesClient.fetchPlace(request)
                .addOnSuccessListener((FetchPlaceResponse response) -> handlePlaceDetailsResponse(callback, placeId, response))
                .addOnFailureListener((Exception exception) -> handlePlaceDetailsFailure(placeId, callback, exception));
    }

    /**
     * The session is ended before any checks, so each outcome of the details request, success or
     * failure, leaves no session active.
     */
    private void handlePlaceDetailsResponse(TimeZoneCallback callback, String placeId, FetchPlaceResponse response) {
        // Session token is complete
        sessionManager.endSession();

        if (response == null || response.getPlace() == null) {
            Log.e(TAG, "Place details response is null");
            callback.onFailure("Place details not found");
            return;
        }

        Place place = response.getPlace();
        // The offset is a boxed Integer that can be null. Checking it first avoids a
        // NullPointerException when it is unboxed into the int parameter of onSuccess.
        Integer utcOffsetMinutes = place.getUtcOffsetMinutes();

        if (utcOffsetMinutes == null) {
            Log.e(TAG, "UTC offset is null for place: " + place.getName());
            callback.onFailure("UTC offset not available for this place");
            return;
        }

        Log.d(TAG, "UTC offset found: " + utcOffsetMinutes + " minutes for place: " + place.getName());
        callback.onSuccess(utcOffsetMinutes, placeId);
    }

    /**
     * A failed details fetch closes the session and reports the exception message.
     */
    private void handlePlaceDetailsFailure(String placeId, TimeZoneCallback callback, Exception exception) {
        Log.e(TAG, "Place details request failed for place_id: " + placeId, exception);
        sessionManager.endSession();
        callback.onFailure("Failed to get place details: " + exception.getMessage());
    }
}
