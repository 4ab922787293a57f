/*
 * Reads and writes the user's playlists as one JSON array through AppSettings. readAll parses the
 * stored text into MantraCategory objects, and writeAll turns a list back into text. Every public
 * call starts from a fresh readAll, so nothing is cached between calls. saveCategory and
 * deleteCategory change that list and write the whole array back, while getCategoryMantras maps a
 * category's stored ids onto the catalogue that AppUtils loads.
 */
package audio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

import app.moon.AppUtils;
import app.prefs.AppSettings;
import ui.Mantra;
import ui.MantraCategory;

/**
 * The store of the user's own playlists (categories of type 4). They are kept as one JSON array
 * in the app's preferences, so they outlive a restart; each call reads the store again, so every
 * screen sees what another saved.
 */
public class AudioPlayer {

    private final Context context;

    public AudioPlayer(Context context) {
        // Keeps the application context when there is one, so the store does not hold an activity;
        // the context is only used to load the catalogue.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The stored categories of the given type, in the order they were first saved.
     */
    public ArrayList<MantraCategory> getCategoriesOfType(int type) {
        ArrayList<MantraCategory> result = new ArrayList<>();
        for (MantraCategory category : readAll()) {
            if (category.getType() == type) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * The stored category with this id, or null.
     */
    public MantraCategory getCategoryById(String id) {
        for (MantraCategory category : readAll()) {
            // A null stored id never matches, and a null argument matches nothing because
            // equals(null) is false.
            if (category.getId() != null && category.getId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The first stored category with exactly this name, or null.
     */
    public MantraCategory findCategoryByName(String name) {
        for (MantraCategory category : readAll()) {
            // Case-sensitive, so "Morning" does not find "morning"; with duplicate names the
            // earliest saved wins.
            if (category.getName() != null && category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Stores a new category (giving it an id) or replaces the stored one with the same id.
     */
    public void saveCategory(MantraCategory category) {
        ArrayList<MantraCategory> all = readAll();
        // A new category gets a random UUID before the lookup, and the id is written onto the
        // caller's own object too.
        if (category.getId() == null) {
            category.setId(UUID.randomUUID().toString());
        }
        // readAll builds new objects on every call, so a match here rests on
        // MantraCategory.equals, not identity; with no match the category goes at the end, which
        // keeps save order.
        int index = all.indexOf(category);
        if (index >= 0) {
            all.set(index, category);
        } else {
            all.add(category);
        }
        writeAll(all);
    }

    public void deleteCategory(String id) {
        ArrayList<MantraCategory> all = readAll();
        // Walks backwards so a removal doesn't shift entries still to visit; every entry with the
        // id goes, and the array is written back even when none matched.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getId() != null && all.get(i).getId().equals(id)) {
                all.remove(i);
            }
        }
        writeAll(all);
    }

    /**
     * The catalogue's mantras of a category, in the order of its ids (id = index + 1); ids with no
     * mantra are skipped.
     */
    public ArrayList<Mantra> getCategoryMantras(MantraCategory category) {
        ArrayList<Mantra> all = AppUtils.loadAllMantras(context);
        ArrayList<Mantra> result = new ArrayList<>();
        // With 5 mantras in the catalogue, ids [3, 0, 7, 3] give the third mantra twice, while 0
        // and 7 fall outside 1..5 and are dropped.
        for (Integer id : category.getMantraIds()) {
            if (id != null && id >= 1 && id <= all.size()) {
                result.add(all.get(id - 1));
            }
        }
        return result;
    }

    private ArrayList<MantraCategory> readAll() {
        ArrayList<MantraCategory> result = new ArrayList<>();
        try {
            // If the stored text is not a JSON array, the outer catch leaves the result empty.
            JSONArray array = new JSONArray(AppSettings.getUserPlaylists());
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A bad item (missing id, name, type or mantras, or a non-integer id) is
                    // skipped by the inner catch while the others still load.
                    JSONObject item = array.getJSONObject(i);
                    ArrayList<Integer> ids = new ArrayList<>();
                    JSONArray idArray = item.getJSONArray("mantras");
                    for (int j = 0; j < idArray.length(); j++) {
                        ids.add(idArray.getInt(j));
                    }
                    result.add(new MantraCategory(item.getString("id"), item.getString("name"),
                            item.getInt("type"), ids, item.optString("event", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void writeAll(ArrayList<MantraCategory> categories) {
        JSONArray array = new JSONArray();
        try {
            for (MantraCategory category : categories) {
                JSONObject item = new JSONObject();
                item.put("id", category.getId());
                item.put("name", category.getName());
                item.put("type", category.getType());
                item.put("mantras", new JSONArray(category.getMantraIds()));
                // org.json drops a key whose value is null, so a null event is stored as absent
                // and reads back as an empty string.
                item.put("event", category.getAnalyticsEvent());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppSettings.setUserPlaylists(array.toString());
    }
}
