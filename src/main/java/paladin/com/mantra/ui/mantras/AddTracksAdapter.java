/*
 * Lists the tracks offered on the add-tracks screen. Each row's name and time come from the item
 * list the adapter was built with, while its checked state is read and flipped in the playlist
 * manager's god or planet track-item list, chosen by the manager's current category. Rows are
 * matched by position: the row's button carries its position as a tag, a tap flips the item at
 * that position, and the whole list is redrawn so the icon follows. The fragment assigns
 * playlistManager after construction, and it must be set before any row is drawn.
 */
package paladin.com.mantra.ui.mantras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import paladin.com.mantra.R;

class AddTracksAdapter extends BaseAdapter
{
    /**
     * Assigned directly by AddTracksFragment.bindData; getView and toggleTrack dereference it with
     * no null check.
     */
    protected MantraPlaylistManager playlistManager;


    private ArrayList items;

    protected AddTracksAdapter(ArrayList items)
    {
        this.items = items;
    }

    private TrackItem getItemAt(int position)
    {
        return (TrackItem) getItem(position);
    }


    /**
     * The tag read here is the position getView stored on the button. For a category other than
     * GOD or PLANET no item changes, but the list is still redrawn.
     */
    private void toggleTrack(View v)
    {
        switch (playlistManager.getCategory())
        {
            case GOD:
                if (((TrackItem) playlistManager.getGodTrackItems().get((Integer) v.getTag())).isChecked())
                    ((TrackItem) playlistManager.getGodTrackItems().get((Integer) v.getTag())).setChecked(Boolean.FALSE);
                else
                    ((TrackItem) playlistManager.getGodTrackItems().get((Integer) v.getTag())).setChecked(Boolean.TRUE);

                break;
            case PLANET:
                if (((TrackItem) playlistManager.getPlanetTrackItems().get((Integer) v.getTag())).isChecked())
                    ((TrackItem) playlistManager.getPlanetTrackItems().get((Integer) v.getTag())).setChecked(Boolean.FALSE);
                else
                    ((TrackItem) playlistManager.getPlanetTrackItems().get((Integer) v.getTag())).setChecked(Boolean.TRUE);
                break;
        }
        // A redraw is needed because getView picks the icon from the checked flag.
        notifyDataSetChanged();

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.mantres_item_add_mantras, parent, false);
        }

        TrackItem item = getItemAt(position);

        TextView textName = convertView.findViewById(R.id.textNameTrack);
        textName.setText(item.name);

        TextView textTime = convertView.findViewById(R.id.textTimeTrack);
        textTime.setText(item.time);

        ImageView addToPlaylistImgBtn = convertView.findViewById(R.id.imageAddTrack);

        // Set again on every bind, because a recycled row view would otherwise keep the tag of the
        // row it last showed.
        addToPlaylistImgBtn.setTag(position);
        // The icon reflects the manager's list at this position, not the visible item, so the
        // visible list and that list must share the same order.
        switch (playlistManager.getCategory())
        {
            case GOD:
                if (((TrackItem) playlistManager.getGodTrackItems().get(position)).isChecked())
                    addToPlaylistImgBtn.setImageResource(R.drawable.checked);
                else
                    addToPlaylistImgBtn.setImageResource(R.drawable.addtrack);
                break;
            case PLANET:
                if (((TrackItem) playlistManager.getPlanetTrackItems().get(position)).isChecked())
                    addToPlaylistImgBtn.setImageResource(R.drawable.checked);
                else
                    addToPlaylistImgBtn.setImageResource(R.drawable.addtrack);
                break;
        }

        addToPlaylistImgBtn.setOnClickListener(v -> AddTracksAdapter.this.toggleTrack(v));
        return convertView;
    }


}
