/*
 * Gson model of a place result with its id, formatted address, address parts, type tags and
 * geometry. Missing list keys keep the empty lists set here, and PlaceDetails extends this class.
 */
package paladin.com.mantra.data.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents = new ArrayList<>();
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("types")
    private List<String> types = new ArrayList<>();
    @SerializedName("geometry")
    private Geometry geometry;
}
