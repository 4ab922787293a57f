// Stands in for the Google Places SDK's TypeFilter (see api/Places.java).
package com.google.android.libraries.places.api.model;

/**
 * Kind of place an autocomplete request asks for. The city table holds cities only.
 */
public enum TypeFilter {
    /**
     * Only CITIES exists here, while the SDK's TypeFilter also has ADDRESS, ESTABLISHMENT, GEOCODE
     * and REGIONS.
     */
    CITIES
}
