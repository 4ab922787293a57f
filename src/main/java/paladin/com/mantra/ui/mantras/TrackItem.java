/*
 * Holds the data behind one list row: index, name and time are fixed once built, while the tick
 * state can change through setChecked.
 */
package paladin.com.mantra.ui.mantras;

/**
 * One row of the add-tracks list: a mantra's index, name and duration, and whether it is ticked.
 */
public class TrackItem {

    public final int index;
    public final String name;
    public final String time;
    private Boolean checked;

    public TrackItem(int index, String name, String time, Boolean checked) {
        this.index = index;
        this.name = name;
        this.time = time;
        this.checked = checked;
    }

    public boolean isChecked() {
        // checked must not be null here, since returning it unboxes the Boolean.
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
