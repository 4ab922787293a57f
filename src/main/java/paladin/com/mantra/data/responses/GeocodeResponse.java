/*
 * Holds a geocoding reply mapped by Gson: the "results" array becomes a list of GeocodeResult and
 * "status" becomes a string.
 */
package paladin.com.mantra.data.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import paladin.com.mantra.data.models.network.GeocodeResult;

public class GeocodeResponse {

    @SerializedName("results")
    private List<GeocodeResult> results;
    @SerializedName("status")
    private String status;

    /**
     * Starting with an empty list lets callers read getResults() without a null check until
     * setResults replaces it.
     */
    public GeocodeResponse() {
        results = new ArrayList<>();
    }

    public List<GeocodeResult> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    public void setResults(List<GeocodeResult> results) {
        this.results = results;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
