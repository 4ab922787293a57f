// Stands in for the Google Places SDK's Place (see api/Places.java).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A fetched place. Values of fields that the request did not ask for are null, as in the SDK.
 */
public final class Place {

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS, UTC_OFFSET
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final Integer utcOffsetMinutes;

    public Place(String id, String name, String address, LatLng latLng, Integer utcOffsetMinutes) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.utcOffsetMinutes = utcOffsetMinutes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The place's offset from UTC right now, in minutes (330 for UTC+5:30).
     */
    public Integer getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }
}
