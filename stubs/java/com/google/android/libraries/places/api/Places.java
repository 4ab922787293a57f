// Stands in for the Google Places SDK (com.google.android.libraries.places): its server can't be
// had here, so the client below searches the city table in CityTable instead.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Entry point of the Places stand-in: remembers that it was initialized and hands out clients.
 * The API key is kept but not checked.
 */
public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    /**
     * Like the SDK, a client may only be created after initialize.
     */
    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient();
    }
}
