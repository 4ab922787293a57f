/*
 * Shows a list of strings in a RecyclerView, one item_json_line row per entry, with the string in
 * the row's text view. The adapter stores the caller's list reference, so changes to that list
 * appear only after the caller notifies the adapter.
 */
package settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import paladin.com.mantra.R;

public class JsonLinesAdapter extends RecyclerView.Adapter {
    private final List<String> lines;

    public JsonLinesAdapter(List<String> lines) {
        this.lines = lines;
    }

    public void bindLine(JsonLinesAdapter.LineViewHolder holder, int position) {
        String line = lines.get(position);
        holder.textView.setText(line);
    }

    @NonNull
    @Override
    public JsonLinesAdapter.LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_json_line, parent, false);
        final JsonLinesAdapter.LineViewHolder holder = new JsonLinesAdapter.LineViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LineViewHolder; a second
        // view type would make it fail.
        bindLine((JsonLinesAdapter.LineViewHolder) holder, position);
    }

    public static class LineViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every rebind.
            textView = itemView.findViewById(R.id.tvLinksTesting);
        }
    }
}
