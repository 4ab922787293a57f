/*
 * Edits one playlist as a reorderable list: row 0 opens mantra adding, rows 1..n are the mantras,
 * and the final row deletes the playlist. Adapter positions are offset by one from indexes in
 * mantras, and getMantraAt, onMoveItem and the drag range all apply that offset. Dragging goes
 * through the draggable-item library; it starts only from a row's sort handle, and onMoveItem
 * reorders mantras in place. getAdapterMantras exposes that same list, so removals and moves show
 * up in what callers read back.
 */
package paladin.com.mantra.ui.mantras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import app.moon.AppUtils;

import ui.Mantra;

public class ChangePlaylistAdapter extends RecyclerView.Adapter
        implements DraggableItemAdapter {
    /**
     * Receives the add-mantras and remove-playlist row clicks; must be set before those rows are
     * clicked.
     */
    private ChangePlaylistClickListener clickListener;
    private List mantras = new ArrayList<>();

    public ChangePlaylistAdapter() {
        // Stable ids from getItemId let the drag library follow rows while they move.
        setHasStableIds(true);
    }


    public class MantraViewHolder extends AbstractDraggableItemViewHolder {
        protected RelativeLayout container;
        protected TextViewWithFont nameText;
        protected TextViewWithFont timeText;
        protected ImageView removeImage;
        protected ImageView sortImage;

        public MantraViewHolder(View itemView) {
            super(itemView);
            if (container == null) {
                container = itemView.findViewById(R.id.container);
            }
            if (removeImage == null) {
                removeImage = itemView.findViewById(R.id.imageRemoveTrack);
            }
            if (nameText == null) {
                nameText = itemView.findViewById(R.id.textNameTrack);
            }
            if (timeText == null) {
                timeText = itemView.findViewById(R.id.textTimeTrack);
            }
            if (sortImage == null) {
                sortImage = itemView.findViewById(R.id.imageSortTrack);
            }
        }

        /**
         * Removes by object from the live list and redraws every row, so all positions and ids are
         * recomputed.
         */
        private void onRemoveMantraClick(Mantra mantra, View v) {
            getAdapterMantras().remove(mantra);
            notifyDataSetChanged();
        }

        public void bindMantra(Mantra mantra) {
            nameText.setText(mantra.getName());
            timeText.setText(mantra.getDuration());
            removeImage.setOnClickListener((v) -> onRemoveMantraClick(mantra, v));
        }
    }

    public class RemovePlaylistViewHolder extends AbstractDraggableItemViewHolder {
        protected TextViewWithFont removeText;

        public RemovePlaylistViewHolder(View itemView) {
            super(itemView);
            if (removeText == null) {
                removeText = itemView.findViewById(R.id.textRemovePlaylist);
            }
        }

        private void onRemovePlaylistClick(View v) {
            clickListener.removePlaylistClick();
        }

        public void bind() {
            removeText.setOnClickListener((v) -> onRemovePlaylistClick(v));
        }
    }

    public class AddMantrasViewHolder extends AbstractDraggableItemViewHolder {
        public AddMantrasViewHolder(View itemView) {
            super(itemView);
        }

        private void onAddMantrasClick(View v) {
            clickListener.addMantrasClick();
        }

        public void bind() {
            itemView.setOnClickListener((v) -> onAddMantrasClick(v));
        }
    }

    // Only mantra rows (between the add and remove rows) can be dragged
    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Inclusive bounds; with 3 mantras rows 1–3 can move and rows 0 and 4 stay put.
        return new ItemDraggableRange(1, mantras.size());
    }

    // Dragging starts only when the touch is on the sort handle
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int toPosition, int localX, int localY) {
        // Only mantra rows have a sort handle; the fixed rows never start a drag.
        if (holder instanceof MantraViewHolder) {
            MantraViewHolder vh = (MantraViewHolder) holder;
            View view = vh.container;
            // The touch point is relative to the item, so the container's left/top plus its
            // translation (rounded by adding 0.5 before truncating) is subtracted to get a point
            // inside the container for the hit test on the handle.
            return AppUtils.hitTest(vh.sortImage, localX - (view.getLeft() + (int) (ViewCompat.getTranslationX(view) + 0.5f)),
                    localY - (view.getTop() + (int) (ViewCompat.getTranslationY(view) + 0.5f)));
        } else {
            return false;
        }
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // With 3 mantras there are 5 rows: nothing may be dropped onto row 0, and a drag that
        // started from row 4 is never dropped.
        return dropPosition != 0 && draggingPosition != getItemCount() - 1;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<Mantra> getAdapterMantras() {
        return mantras;
    }

    /**
     * Adapter position 1 maps to mantras index 0.
     */
    private Mantra getMantraAt(int position) {
        return (Mantra) mantras.get(position - 1);
    }

    interface ChangePlaylistClickListener {
        void removePlaylistClick();

        void addMantrasClick();
    }

    void setClickListener(ChangePlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies into the adapter's own list and redraws everything.
     */
    void setMantras(List mantras) {
        this.mantras.clear();
        this.mantras.addAll(mantras);
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Adapter positions are shifted by one because of the add row
        fromPosition--;
        toPosition--;

        // Adjacent swaps shift the rows in between by one: moving index 0 to 2 turns [a, b, c]
        // into [b, c, a].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mantras, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mantras, i, i - 1);
            }
        }

        // Adds the offset back so the move is reported in adapter positions.
        notifyItemMoved(fromPosition + 1, toPosition + 1);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always present; an empty playlist shows just the add row at 0 and
        // the remove row at 1.
        return (mantras != null && !mantras.isEmpty() ? mantras.size() : 0) + 2;
    }

    @Override
    public long getItemId(int position) {
        // The fixed rows get fixed ids; mantra rows use the mantra id.
        if (position == 0) {
            return 998;
        } else if (position == mantras.size() + 1) {
            return 999;
        } else {
            return getMantraAt(position).getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 0 add row, 1 mantra, 2 remove row. With an empty list position 1 equals 0 + 1, so
        // it becomes the remove row.
        if (position == 0) {
            return 0;
        } else if (position == mantras.size() + 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((AddMantrasViewHolder) holder).bind();
                break;
            case 1:
                ((MantraViewHolder) holder).bindMantra(getMantraAt(position));
                break;
            case 2:
                ((RemovePlaylistViewHolder) holder).bind();
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new AddMantrasViewHolder(inflater.inflate(R.layout.item_change_playlist_add, parent, false));
            case 1:
                return new MantraViewHolder(inflater.inflate(R.layout.item_change_playlist_mantra, parent, false));
            case 2:
                return new RemovePlaylistViewHolder(inflater.inflate(R.layout.item_change_playlist_remove, parent, false));
        }
        // Reached only for a view type other than 0, 1 or 2.
        return new MantraViewHolder(inflater.inflate(R.layout.item_change_playlist_mantra, parent, false));
    }
}
