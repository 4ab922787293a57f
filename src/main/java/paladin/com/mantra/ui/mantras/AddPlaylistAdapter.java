/*
 * Shows mantras grouped under category headers and lets the user toggle each one in or out of a
 * playlist. Categories in sections are flattened into one run of row positions; getMantraAt,
 * getSectionAt and getHeaderId each walk that run to map a position to a mantra, its category or
 * the header that groups it. Sections store 1-based mantra numbers, which are resolved against the
 * mantras pool by id. Both setSections and setMantras must be called, and the click listener set,
 * before rows bind, because binding asks the listener whether each mantra is already chosen.
 */
package paladin.com.mantra.ui.mantras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import audio.AudioPlayer;

import ui.Mantra;
import ui.MantraCategory;

/**
 * Positions run through all sections in order, each adding getSize() rows. getItemCount counts
 * only mantra rows; section headers are bound through onCreateHeaderViewHolder,
 * onBindHeaderViewHolder and getHeaderId.
 */
public class AddPlaylistAdapter extends RecyclerView.Adapter implements stickyheaders.StickyHeaderAdapter {
    /**
     * Keeps the playlist being edited; bindMantra reads it through contains() and each click
     * reports to it through addItem().
     */
    private AddPlaylistClickListener clickListener;
    /**
     * MantraCategory objects in display order; their order and getSize() values define every row
     * position.
     */
    private List sections = new ArrayList();
    /**
     * Lookup pool of Mantra objects searched by id; a section number with no matching id yields no
     * row content.
     */
    private ArrayList mantras = new ArrayList();

    /**
     * The host argument is not stored.
     */
    protected AddPlaylistAdapter(AudioPlayer host) {
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextViewWithFont titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            if (titleText == null) {
                titleText = itemView.findViewById(R.id.textTitle);
            }
        }

        void bindSection(MantraCategory section) {
            titleText.setText(section.getName());
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        protected TextViewWithFont nameText;
        protected TextViewWithFont timeText;
        protected ImageView addImage;
        protected View divider;

        TrackViewHolder(View itemView) {
            super(itemView);
            if (nameText == null) {
                nameText = itemView.findViewById(R.id.textNameTrack);
            }
            if (timeText == null) {
                timeText = itemView.findViewById(R.id.textTimeTrack);
            }
            if (addImage == null) {
                addImage = itemView.findViewById(R.id.imageAddTrack);
            }
            if (divider == null) {
                divider = itemView.findViewById(R.id.lineItemCat);
            }
        }

        /**
         * The tag is flipped locally rather than re-read from contains(), so the icon shows the
         * toggled state until the row is bound again.
         */
        private void onAddClick(Mantra mantra, View v) {
            clickListener.addItem(mantra);
            addImage.setTag(!(Boolean) addImage.getTag());
            updateAddIcon();
        }

        // The tag holds whether the mantra is already in the playlist
        private void updateAddIcon() {
            addImage.setImageResource((boolean) addImage.getTag() ? R.drawable.tick_add_custom_playlist : R.drawable.add);
        }

        /**
         * The icon state comes from the listener on every bind, so recycled holders never keep a
         * previous row's tick.
         */
        void bindMantra(Mantra mantra, boolean isLast) {
            addImage.setTag(clickListener.contains(mantra));
            updateAddIcon();

            // The divider is hidden on a section's last row so the next header follows directly.
            if (!isLast) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            nameText.setText(mantra.getName());
            timeText.setText(mantra.getDuration());

            // The click covers the whole row, and each bind replaces the lambda, so a recycled
            // holder always acts on its current mantra.
            itemView.setOnClickListener((v) -> onAddClick(mantra, v));
        }
    }

    // Section lists hold 1-based mantra numbers, mantra ids are 0-based
    private Mantra getMantraAt(int position) {
        // Example with section sizes 3 and 2, position 4: 4 < 3 fails, index becomes 3; 4 < 5
        // holds, so slot 1 of the second section is read and its number minus 1 is looked up.
        // Positions past the last section return null.
        int index = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position < index + ((MantraCategory) sections.get(i)).getSize()) {
                return findMantraById(((MantraCategory) sections.get(i)).getMantraIds().get(position - index) - 1);
            }
            index += ((MantraCategory) sections.get(i)).getSize();
        }
        return null;
    }

    /**
     * Linear scan; the first mantra whose id matches is returned, or null if none does.
     */
    private Mantra findMantraById(int id) {
        for (int i = 0; i < mantras.size(); i++) {
            if (((Mantra) mantras.get(i)).getId() == id) {
                return (Mantra) mantras.get(i);
            }
        }
        return null;
    }

    /**
     * Same walk as getMantraAt, but returns the section that contains the position.
     */
    private MantraCategory getSectionAt(int position) {
        int index = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position < index + ((MantraCategory) sections.get(i)).getSize()) {
                return (MantraCategory) sections.get(i);
            }
            index += ((MantraCategory) sections.get(i)).getSize();
        }
        return null;
    }

    /**
     * The position is an item position, so the header shown is the section that owns that item.
     */
    public void bindHeader(HeaderViewHolder viewHolder, int sectionPosition) {
        viewHolder.bindSection(getSectionAt(sectionPosition));
    }

    /**
     * Rows whose mantra cannot be resolved are left unbound.
     */
    public void bindTrack(TrackViewHolder interfaceTrackViewHolder, int sectionPosition) {
        MantraCategory section = getSectionAt(sectionPosition);
        Mantra mantra = getMantraAt(sectionPosition);
        if (mantra != null) {
            // Adding 1 turns the 0-based id back into the 1-based number stored in the section;
            // indexOf finds the first occurrence, so a number listed twice is judged by its first
            // slot.
            boolean isLast = section.getMantraIds().indexOf(mantra.getId() + 1) == section.getSize() - 1;
            interfaceTrackViewHolder.bindMantra(mantra, isLast);
        }
    }

    @Override
    public AddPlaylistAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new AddPlaylistAdapter.HeaderViewHolder(layoutInflater.inflate(R.layout.mantres_item_add_mantras_header, parent, false));
    }

    /**
     * Only one view type exists here, so every item holder is a TrackViewHolder; headers come from
     * onCreateHeaderViewHolder.
     */
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new TrackViewHolder(layoutInflater.inflate(R.layout.mantres_item_add_mantras, parent, false));
    }

    /**
     * Contents are copied into the adapter's own list, so later changes to the caller's list are
     * not shown until this is called again.
     */
    public void setSections(List sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    public void setClickListener(AddPlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMantras(ArrayList mantras) {
        this.mantras.clear();
        this.mantras.addAll(mantras);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (MantraCategory section : (List<MantraCategory>) sections) {
            count += section.getSize();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TrackViewHolder.
        bindTrack((TrackViewHolder) holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    // Header id is the position of the first item of the section
    @Override
    public long getHeaderId(int position) {
        // With sizes 3 and 2, positions 0–2 give 0 and positions 3–4 give 3; a position past the
        // end also gives 0.
        int index = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position < index + ((MantraCategory) sections.get(i)).getSize()) {
                return index;
            }
            index += ((MantraCategory) sections.get(i)).getSize();
        }
        return 0;
    }

    /**
     * contains() decides the icon drawn at bind time; addItem() is called once per row click.
     */
    interface AddPlaylistClickListener {
        void addItem(Mantra mantra);

        boolean contains(Mantra mantra);
    }
}
