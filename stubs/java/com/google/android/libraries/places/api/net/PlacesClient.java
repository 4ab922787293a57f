// Stands in for the Google Places SDK's PlacesClient (see api/Places.java): it answers from the
// city table in CityTable, with each place's current UTC offset computed from its IANA zone.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both calls return a finished Task; its listeners run later on the main thread, as with the SDK.
 */
public class PlacesClient {
    /**
     * The service gives at most five suggestions per request.
     */
    private static final int MAX_PREDICTIONS = 5;

    /**
     * A city matches when its full text ("Moscow, Russia") starts with the query, or its name
     * starts with the query's part before the first comma, ignoring case. An empty country code in
     * the request restricts nothing.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (query.isEmpty()) {
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
        }
        int comma = query.indexOf(',');
        String cityPart = (comma < 0 ? query : query.substring(0, comma)).trim();
        for (int index = 0; index < CityTable.CITIES.length && predictions.size() < MAX_PREDICTIONS; index++) {
            String[] city = CityTable.city(index);
            if (!isCountryAllowed(request.getCountries(), city[1])) {
                continue;
            }
            String fullText = CityTable.fullText(city);
            if (fullText.toLowerCase(Locale.ROOT).startsWith(query)
                    || (!cityPart.isEmpty() && city[0].toLowerCase(Locale.ROOT).startsWith(cityPart))) {
                predictions.add(new AutocompletePrediction(CityTable.placeId(index), fullText));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /**
     * An unknown place ID fails the task, like the service's NOT_FOUND.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        int index = CityTable.indexOf(request.getPlaceId());
        if (index < 0) {
            // The task fails with a plain Exception whose message starts with NOT_FOUND, while the
            // SDK fails it with an ApiException that carries a status code, so a check for
            // ApiException never matches here.
            return Tasks.forException(new Exception("NOT_FOUND: " + request.getPlaceId()));
        }
        String[] city = CityTable.city(index);
        List<Place.Field> fields = request.getPlaceFields();
        LatLng latLng = new LatLng(Double.parseDouble(city[2]), Double.parseDouble(city[3]));
        // The offset in force now, so a zone with daylight saving time gives its summer offset in
        // summer.
        int offsetSeconds = ZoneId.of(city[4]).getRules().getOffset(Instant.now()).getTotalSeconds();
        Place place = new Place(
                fields.contains(Place.Field.ID) ? request.getPlaceId() : null,
                fields.contains(Place.Field.NAME) ? city[0] : null,
                fields.contains(Place.Field.ADDRESS) ? CityTable.fullText(city) : null,
                fields.contains(Place.Field.LAT_LNG) ? latLng : null,
                fields.contains(Place.Field.UTC_OFFSET) ? offsetSeconds / 60 : null);
        return Tasks.forResult(new FetchPlaceResponse(place));
    }

    private static boolean isCountryAllowed(List<String> countries, String countryCode) {
        if (countries == null || countries.isEmpty()) {
            return true;
        }
        for (String country : countries) {
            if (country == null || country.isEmpty() || country.equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }
}
