/*
 * Parcelable list of mantra ids with a name, a type and an analytics event. It can be built empty
 * and filled through setters, built whole, or read back from a Parcel. Its identity for equals and
 * hashCode is the id string alone, so two instances with equal ids count as one in sets and maps
 * whatever their contents.
 */
package ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of mantras: a category of the catalogue (type 0 weekdays, 1 gods, 2 planets, 3 the
 * categories list, 5 radio) or a playlist of the user (type 4). Mantras are held by id, which is
 * the mantra's index + 1. The name is also the title, the analytics event also the event name, and
 * the number of ids also the size and the mantra count. Two categories with the same id are equal,
 * so a playlist read again from its store is still the one playing.
 */
public class MantraCategory implements Parcelable {

    private String id;
    /**
     * name and analyticsEvent start empty only for the no-argument constructor; a Parcel that was
     * written with null strings reads them back as null.
     */
    private String name = "";
    private int type;
    /**
     * Field initializers run before the Parcel constructor's body, so readList appends into this
     * fresh empty list instead of needing one of its own.
     */
    private ArrayList<Integer> mantraIds = new ArrayList<>();
    private String analyticsEvent = "";

    public MantraCategory() {
    }

    public MantraCategory(String id, String name, int type, ArrayList<Integer> mantraIds, String analyticsEvent) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mantraIds = mantraIds;
        this.analyticsEvent = analyticsEvent;
    }

    /**
     * Reads in exactly writeToParcel's order (id, name, type, list, event); changing one side
     * without the other shifts every later value.
     */
    protected MantraCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        in.readList(mantraIds, Integer.class.getClassLoader());
        analyticsEvent = in.readString();
    }

    public static final Creator<MantraCategory> CREATOR = new Creator<MantraCategory>() {
        @Override
        public MantraCategory createFromParcel(Parcel in) {
            return new MantraCategory(in);
        }

        @Override
        public MantraCategory[] newArray(int size) {
            return new MantraCategory[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes the counts and what gets written
     * to a Parcel.
     */
    public ArrayList<Integer> getMantraIds() {
        return mantraIds;
    }

    public void setMantraIds(ArrayList<Integer> mantraIds) {
        this.mantraIds = mantraIds;
    }

    public int getMantraCount() {
        return mantraIds.size();
    }

    public int getSize() {
        return mantraIds.size();
    }

    public String getAnalyticsEvent() {
        return analyticsEvent;
    }

    public String getEventName() {
        return analyticsEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null id makes the instance equal only to itself, which is consistent with hashCode
        // returning 0 in that case.
        if (!(o instanceof MantraCategory) || id == null) {
            return false;
        }
        return id.equals(((MantraCategory) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeList(mantraIds);
        dest.writeString(analyticsEvent);
    }
}
