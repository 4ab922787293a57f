package transits;

/**
 * Named by the activity component's inject list only; the app has no such screen.
 */
public class HoroscopeTransitsFragment {
}
