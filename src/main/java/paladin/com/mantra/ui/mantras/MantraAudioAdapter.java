/*
 * Shows a playlist's tracks as rows with name and duration, colouring each name by whether its
 * premium content is loaded and whether it is the track now playing. setPlaylist replaces the rows
 * and redraws them. A row's show-more view logs an analytics event and then opens the mantra's
 * description through the navigation manager. setActivity must be called before any row is drawn
 * or tapped, since both paths call into the activity without a null check.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsManager;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import app.prefs.AppSettings;

import ui.Mantra;

public class MantraAudioAdapter extends BaseAdapter
{
    private final MantrasNavigationManager navigationManager;
    private final MantraPlaylistManager playlistManager;
    private MainActivityInterface activity;
    private ui.MantraCategory currentPlaylist = null;
    private List audios = new ArrayList();

    MantraAudioAdapter(MantrasNavigationManager navigationManager,
                       MantraPlaylistManager playlistManager)
    {
        this.navigationManager = navigationManager;
        this.playlistManager = playlistManager;
    }

    /**
     * After the description opens, the info button is hidden only when this mantra is the audio
     * manager's current one.
     */
    private void showDescription(Mantra mantra, View v)
    {
        Bundle bundle = new Bundle();
        bundle.putString("mantra_name", mantra.getName());
        AnalyticsManager.getInstance().getRouter().sendEvent("mantra_description_view", bundle);
        navigationManager.showInfo(mantra);
        if (mantra.equals(activity.getAudioManager().getCurrentMantra()))
        {
            activity.hideInfoBtn();
        }
    }


    Mantra getAudioAt(int position)
    {
        return (Mantra) getItem(position);
    }


    public void setPlaylist(ui.MantraCategory newPlaylist, ArrayList audios)
    {
        this.currentPlaylist = newPlaylist;
        // Element references are copied into the adapter's own list, so later changes to the
        // caller's list don't reach the rows until setPlaylist is called again.
        this.audios.clear();
        this.audios.addAll(audios);
        notifyDataSetChanged();
    }

    public void setActivity(MainActivityInterface activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return this.audios.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.audios.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.mantres_item_audio, parent, false);
        }

        final Mantra mantra = getAudioAt(position);

        // Both lock views are hidden on every bind, recycled rows included.
        convertView.findViewById(R.id.imageLockContainerAudioRow).setVisibility(View.GONE);
        convertView.findViewById(R.id.imageLockAudio).setVisibility(View.GONE);
        TextView time = convertView.findViewById(R.id.textTimePlay);
        View showMoreImageView = convertView.findViewById(R.id.imgShowMore);
        // The tap handler is attached only when a gold-year SKU id is configured. Otherwise it is
        // cleared, so a recycled row drops the handler left over from the row it showed before.
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()))
        {
            showMoreImageView.setOnClickListener(v -> MantraAudioAdapter.this.showDescription(mantra, v));
        }
        else
        {
            showMoreImageView.setOnClickListener(null);
        }
        TextView name = convertView.findViewById(R.id.textNamePlay);
        name.setText(mantra.getName());
        time.setText(mantra.getDuration());
        // Example: with an SKU id set and the premium mantra not loaded, the name takes the
        // disabled colour whatever the playback state. With no SKU id, this check is skipped.
        if (!activity.checkIsPremiumMantraLoaded(mantra) && !TextUtils.isEmpty(AppSettings.getGoldYearSkuId()))
        {
            name.setTextColor(ContextCompat.getColor(name.getContext(), R.color.colorTrackTextDisabled));
        }
        else
        {

            // The highlight colour needs both conditions: the mantra is the current one, and the
            // playback status string is not "PlaybackStatus_IDLE". A current but idle track keeps
            // the normal colour.
            name.setTextColor(ContextCompat.getColor(name.getContext(), mantra.equals(activity.getAudioManager().getCurrentMantra()) && !activity.getAudioManager().getPlaybackStatus().equals("PlaybackStatus_IDLE") ? R.color.good_day_color : R.color.colorTrackText));
        }

        return convertView;
    }
}
