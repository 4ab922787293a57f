package paladin.com.mantra.data.models.network;

import df.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of PlaceDetails. Both lists start empty, and geometry starts null.
 */
public class GeocodeResult {
    @c_2("place_id")
    private String placeId;
    @c_2("address_components")
    private List<AddressComponent> addressComponents = new ArrayList<>();
    @c_2("formatted_address")
    private String formattedAddress;
    @c_2("types")
    private List<String> types = new ArrayList<>();
    @c_2("geometry")
    private Geometry geometry;
}
