package app.moon;

/**
 * Counts the dialogs that are showing, so that screens can skip their view events while one is
 * open. Every shown dialog must report its dismissal once.
 */
public final class DialogCounter {

    public static final DialogCounter INSTANCE = new DialogCounter();

    private int openDialogs = 0;

    private DialogCounter() {
    }

    public synchronized void dialogShown() {
        openDialogs++;
    }

    /**
     * Never goes below zero, so a stray dismissal cannot hide a later dialog.
     */
    public synchronized void dialogDismissed() {
        if (openDialogs > 0) {
            openDialogs--;
        }
    }

    public synchronized boolean hasOpenDialogs() {
        return openDialogs > 0;
    }
}
