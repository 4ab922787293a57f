/*
 * Keeps one nullable token as its only state: startSession creates it, getSessionToken hands it to
 * each request, and endSession clears it so the next search starts a fresh session.
 */
package places;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

/**
 * Holds the Places session token of one search: started on the first typed character, reused by
 * every prediction request and by the place fetch, and ended once a place is chosen or the search
 * is given up.
 */
public class AutocompleteSessionManager {
    private AutocompleteSessionToken sessionToken;

    /**
     * Replaces any token still held with a new one.
     */
    public void startSession() {
        sessionToken = AutocompleteSessionToken.newInstance();
    }

    public void endSession() {
        // After this, isSessionActive is false and getSessionToken returns null until startSession
        // runs again.
        sessionToken = null;
    }

    public boolean isSessionActive() {
        return sessionToken != null;
    }

    /**
     * Null while no session is active.
     */
    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }
}
