package paladin.com.mantra.data.responses;

import com.google.gson.i_2;

import df.c_2;

public class PlaceDetailsResponse {

    /**
     * This field has no initializer and no setter, so callers must handle null.
     */
    @c_2("result")
    private i_2 jsonResult;
    @c_2("status")
    private String status;

    public i_2 getJsonResult() {
        return jsonResult;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
