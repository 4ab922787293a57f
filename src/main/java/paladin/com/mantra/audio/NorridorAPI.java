package paladin.com.mantra.audio;

import io.reactivex.Observable;

import retrofit2.Call;
import rj.a_2;
import rj.f_2;
import rj.k_2;
import rj.o_2;
import rj.p_2;
import rj.t_2;

/**
 * Every method returns the raw response body as a String, so callers parse the result themselves.
 */
public interface NorridorAPI {

    @f_2("/cp/v001/login2.php")
    Call<String> getLoginResponse(
            @t_2("platform") String platform,
            @t_2("version") String version,
            @t_2("device") String device,
            @t_2("user_id") String user_id,
            @t_2("account_id") String account_id
    );

    @f_2("/cp/v001/getMantra.php")
    Call<String> getMantraResponse(
            @t_2("initialSeed") String initialSeed,
            @t_2("seed") String seed,
            @t_2("adjunct") String adjunct,
            @t_2("radio_id") String radio_id,
            @t_2("user_id") String user_id
    );

    /**
     * Same path as the five-argument overload above, but called with no parameters at all.
     */
    @f_2("/cp/v001/getMantra.php")
    Call<String> getMantraResponse();

    @f_2("/cp/updateStatus.php")
    Observable<String> getUpdateStatusResponse(

            @t_2("id") String id,
            @t_2("remaining") int remaining
    );

    /**
     * Release and debug statistics go to different paths; only the tools segment differs, and both
     * send a JSON body.
     */
    @p_2("/cp/v001/radioStat.php")
    @k_2("Content-Type: application/json")
    Observable<String> sendReleaseRadioStat(@a_2 String record);

    @p_2("/cp/tools/v001/radioStat.php")
    @k_2("Content-Type: application/json")
    Observable<String> sendDebugRadioStat(@a_2 String record);

    @f_2("/cp/v001/online.txt")
    Call<String> pingViaOnline();

    @o_2("/cp/v001/promocode2.php")
    @k_2("Content-Type: application/json")
    Call<String> sendPromocode(@a_2 String json);

    /**
     * The body is sent as plain UTF-8 text, not JSON, so the caller must encode it before passing
     * it in.
     */
    @o_2("/cp/v002/index.php")
    @k_2("Content-Type: text/plain; charset=UTF-8")
    Call<String> getBanners(@a_2 String encodedBody);

    @o_2("/cp/v001/account.php")
    @k_2("Content-Type: application/json")
    Call<String> setAccount(@a_2 String json);

    /**
     * Same file as pingViaOnline, but returned as an Observable instead of a Call.
     */
    @f_2("/cp/v001/online.txt")
    Observable<String> getRadioOnline();
}
