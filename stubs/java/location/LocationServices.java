// Stands in for Play services' fused location (com.google.android.gms.location.LocationServices):
// the Play services host app isn't here, so the client below answers from Android's own
// LocationManager.
package location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
