/*
 * Holds an autocomplete reply read through Gson's SerializedName mapping: a list of predictions
 * plus a status string, with a getter and a setter for each.
 */
package paladin.com.mantra.data.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import paladin.com.mantra.data.models.network.Predictions;

public class AutoCompleteResponse {

    @SerializedName("predictions")
    private List<Predictions> predictions;
    @SerializedName("status")
    private String status;

    /**
     * The list starts empty, so getPredictionListSize returns 0 before any predictions are set, as
     * long as setPredictions is never given null.
     */
    public AutoCompleteResponse() {
        predictions = new ArrayList<>();
    }

    public int getPredictionListSize() {
        return predictions.size();
    }

    public List<Predictions> getPredictions() {
        return predictions;
    }

    public String getStatus() {
        return status;
    }

    public void setPredictions(List<Predictions> predictions) {
        this.predictions = predictions;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
