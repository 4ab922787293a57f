/*
 * Gson model that adds contact, rating, review, photo and link fields to the fields it inherits
 * from GeocodeResult, so one parse fills both sets.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetails extends GeocodeResult {
    /**
     * Gson also reads inherited fields, so no key here may repeat one in GeocodeResult, or Gson
     * rejects the class for declaring the same JSON name twice.
     */
    @SerializedName("adr_address")
    private String adrAddress;
    @SerializedName("formatted_phone_number")
    private String formattedPhoneNumber;
    @SerializedName("international_phone_number")
    private String internationalPhoneNumber;
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("rating")
    private double rating;
    @SerializedName("reference")
    private String reference;
    @SerializedName("scope")
    private String scope;
    @SerializedName("utc_offset")
    private int utcOffset;
    @SerializedName("vicinity")
    private String vicinity;
    @SerializedName("opening_hours")
    private String openingHours;
    @SerializedName("photos")
    private List<Photo> photos = new ArrayList<>();
    @SerializedName("reviews")
    private List<Review> reviews = new ArrayList<>();
    @SerializedName("url")
    private String url;
    @SerializedName("website")
    private String website;
}
