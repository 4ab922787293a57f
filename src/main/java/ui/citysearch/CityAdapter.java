/*
 * Backs a list view of place autocomplete predictions, inflating one row layout per item and
 * showing each prediction's full text in its city label. The adapter owns its list; clear and
 * replaceItems change it and then call notifyDataSetChanged so the attached list view redraws.
 */
package ui.citysearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

import paladin.com.mantra.R;

class CityAdapter extends BaseAdapter {

    private List<AutocompletePrediction> items = new ArrayList<>();

    void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void replaceItems(List<AutocompletePrediction> place) {
        items.clear();
        items.addAll(place);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an id points at a different prediction after replaceItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        // A recycled row is reused, and a new one is inflated only when the list view passes none;
        // passing false leaves attaching the row to the list view.
        if (root == null) {
            root = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_search, parent, false);
        }

        AutocompletePrediction prediction = items.get(position);
        // Passing null asks for the full text without highlight styling.
        String placeName = prediction.getFullText(null).toString();

        TextView tvName = root.findViewById(R.id.textCity);
        tvName.setText(placeName);

        return root;
    }
}
