/*
 * Declares the Retrofit endpoints of the backend, and each one returns the raw response body as a
 * String. The Call methods are one-shot requests that the caller executes or enqueues. The
 * Observable methods are RxJava streams for the status and radioStat calls. Request bodies come in
 * as ready-made strings with a matching Content-Type header.
 */
package paladin.com.mantra.audio;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface NorridorAPI {

    /**
     * Retrofit leaves out any query parameter whose value is null.
     */
    @GET("/cp/v001/login2.php")
    Call<String> getLoginResponse(
            @Query("platform") String platform,
            @Query("version") String version,
            @Query("device") String device,
            @Query("user_id") String user_id,
            @Query("account_id") String account_id
    );

    @GET("/cp/v001/getMantra.php")
    Call<String> getMantraResponse(
            @Query("initialSeed") String initialSeed,
            @Query("seed") String seed,
            @Query("adjunct") String adjunct,
            @Query("radio_id") String radio_id,
            @Query("user_id") String user_id
    );

    /**
     * Uses the same path as above but sends no query parameters.
     */
    @GET("/cp/v001/getMantra.php")
    Call<String> getMantraResponse();

    @GET("/cp/updateStatus.php")
    Observable<String> getUpdateStatusResponse(

            @Query("id") String id,
            @Query("remaining") int remaining
    );

    @PUT("/cp/v001/radioStat.php")
    @Headers("Content-Type: application/json")
    Observable<String> sendReleaseRadioStat(@Body String record);

    /**
     * Sends the same kind of payload as the release call, but to the tools path.
     */
    @PUT("/cp/tools/v001/radioStat.php")
    @Headers("Content-Type: application/json")
    Observable<String> sendDebugRadioStat(@Body String record);

    @GET("/cp/v001/online.txt")
    Call<String> pingViaOnline();

    @POST("/cp/v001/promocode2.php")
    @Headers("Content-Type: application/json")
    Call<String> sendPromocode(@Body String json);

    /**
     * The caller encodes the body, which is declared here as UTF-8 plain text.
     */
    @POST("/cp/v002/index.php")
    @Headers("Content-Type: text/plain; charset=UTF-8")
    Call<String> getBanners(@Body String encodedBody);

    @POST("/cp/v001/account.php")
    @Headers("Content-Type: application/json")
    Call<String> setAccount(@Body String json);

    /**
     * Uses the same path as pingViaOnline, exposed as an Observable instead of a Call.
     */
    @GET("/cp/v001/online.txt")
    Observable<String> getRadioOnline();
}
