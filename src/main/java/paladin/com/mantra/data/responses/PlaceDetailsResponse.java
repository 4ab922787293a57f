/*
 * Keeps a place-details reply's "result" object as a raw Gson JsonObject for callers to read
 * fields from, along with its status string; jsonResult has no setter.
 */
package paladin.com.mantra.data.responses;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class PlaceDetailsResponse {

    @SerializedName("result")
    private JsonObject jsonResult;
    @SerializedName("status")
    private String status;

    public JsonObject getJsonResult() {
        return jsonResult;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
