/*
 * Declares the Google Maps web service requests as Retrofit methods, each taking string query
 * parameters and returning an RxJava Observable of a response type. ApiGoogleMapsFactory.create
 * wires a Gson-based Retrofit instance to ENDPOINT and returns a generated implementation of the
 * interface.
 */
package paladin.com.mantra.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import paladin.com.mantra.data.responses.AutoCompleteResponse;
import paladin.com.mantra.data.responses.GeocodeResponse;
import paladin.com.mantra.data.responses.PlaceDetailsResponse;
import paladin.com.mantra.data.responses.TimeZoneResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import uk.z_2;

import vm.a_2;

import xm.f_2;
import xm.t_2;

public interface ApiGoogleMaps {

    /**
     * Retrofit requires a base URL ending in '/', so relative paths such as "geocode/json" resolve
     * beneath ".../maps/api/".
     */
    String ENDPOINT = "https://maps.googleapis.com/maps/api/";

    /**
     * Fixed values that fit the lookFor and sensor parameters below; the interface never applies
     * them by itself.
     */
    String TYPES = "(cities)";
    String SENSOR = "false";

    /**
     * Unlike the other requests, this one sends no key parameter, only address and sensor.
     */
    @f_2("geocode/json")
    Observable<GeocodeResponse> geocodeNameToCoordinate(@t_2("address") String name,
                                                        @t_2("sensor") String sensor);

    @f_2("geocode/json")
    Observable<GeocodeResponse> geocodeCoordinateToName(@t_2("latlng") String coordinate,
                                                        @t_2("key") String key);

    @f_2("place/autocomplete/json")
    Observable<AutoCompleteResponse> getAutoCompleteList(@t_2("input") String search,
                                                         @t_2("types") String lookFor,
                                                         @t_2("language") String language,
                                                         @t_2("key") String key);

    @f_2("place/details/json")
    Observable<PlaceDetailsResponse> getPlaceDetails(@t_2("placeid") String placeID,
                                                     @t_2("key") String key);

    /**
     * Location and timestamp go out exactly as the caller formatted them; nothing here converts
     * them.
     */
    @f_2("timezone/json")
    Observable<TimeZoneResponse> getTimeZone(@t_2("location") String location,
                                             @t_2("timestamp") String timestamp,
                                             @t_2("key") String key);


    abstract class ApiGoogleMapsFactory {
        /**
         * Each call builds a fresh Gson, client and Retrofit instance rather than reusing one.
         */
        public static ApiGoogleMaps create() {
            Gson gson = new GsonBuilder()
                    .create();

            z_2 client = new z_2.a_2().a();

            // The RxJava2 adapter lets the methods return Observable, and no request runs until
            // that Observable is subscribed.
            return new Retrofit.Builder()
                    .baseUrl(ENDPOINT)
                    .g(client)
                    .addConverterFactory(a_2.f(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiGoogleMaps.class);

        }
    }

}
