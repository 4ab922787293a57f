package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits place_id, address components, formatted address, types and geometry from GeocodeResult.
 * Here openingHours is a String rather than the OpeningHours model, and rating is a double, unlike
 * the int ratings in Review and Aspect.
 */
public class PlaceDetails extends GeocodeResult {
    @c_2("adr_address")
    private String adrAddress;
    @c_2("formatted_phone_number")
    private String formattedPhoneNumber;
    @c_2("international_phone_number")
    private String internationalPhoneNumber;
    @c_2("icon")
    private String icon;
    @c_2("id")
    private String id;
    @c_2("name")
    private String name;
    @c_2("rating")
    private double rating;
    @c_2("reference")
    private String reference;
    @c_2("scope")
    private String scope;
    @c_2("utc_offset")
    private int utcOffset;
    @c_2("vicinity")
    private String vicinity;
    @c_2("opening_hours")
    private String openingHours;
    @c_2("photos")
    private List<Photo> photos = new ArrayList<>();
    @c_2("reviews")
    private List<Review> reviews = new ArrayList<>();
    @c_2("url")
    private String url;
    @c_2("website")
    private String website;
}
