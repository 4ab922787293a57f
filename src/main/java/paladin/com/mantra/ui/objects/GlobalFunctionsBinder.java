/*
 * Static setters that inject a CityGeocoder and a PlacesTimeZoneHelper into the geocoder and
 * timeZoneHelper fields of a GlobalFunctions instance.
 */
package paladin.com.mantra.ui.objects;

public abstract class GlobalFunctionsBinder {

    public static void setCityGeocoder(GlobalFunctions globalFunctions, CityGeocoder geocoder) {
        globalFunctions.geocoder = geocoder;
    }

    public static void setPlacesTimeZoneHelper(GlobalFunctions globalFunctions, PlacesTimeZoneHelper helper) {
        globalFunctions.timeZoneHelper = helper;
    }
}
