/*
 * Lists mantra categories as playlist rows with a play/pause button and a highlighted name for the
 * playlist now playing. Without a gold subscription id only the first five rows respond to play,
 * and a lock image is drawn on the middle row or rows of the locked block. A play click logs an
 * analytics event, rebuilds selectedMantras from the category's 1-based mantra numbers, and then
 * asks mainActivity to start, resume or switch playback through the shared playbackController.
 * playbackController must be set before setMainActivity, and listener before any refresh, since
 * notifyDataSetChanged calls it every time.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsManager;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import app.prefs.AppSettings;

import audio.AudioPlayer;

import ui.Mantra;
import ui.MantraCategory;

public class CatAdapter extends BaseAdapter {

    /**
     * Row position equals index here; the play icon's tag stores that index so click handlers can
     * find the category.
     */
    private List categories = new ArrayList();
    /**
     * Tracks resolved for the category last clicked; setMainActivity replaces it with the
     * controller's shuffle list.
     */
    private List selectedMantras = new ArrayList();
    protected AudioPlayer host;
    protected MantraPlaylistManager playbackController;
    private MainActivityInterface mainActivity;
    private CatAdapterInterface listener;

    CatAdapter() {

    }

    private MantraCategory getCategory(int position) {
        return ((MantraCategory) getItem(position));
    }

    /**
     * Rows are recycled, so every visibility, listener, icon and colour below is set on each bind
     * instead of only when the view is first inflated.
     */
    private View buildView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.mantres_item_cat, parent, false);
        }

        MantraCategory category = getCategory(position);
        TextView nameText = convertView.findViewById(R.id.textNameCat);
        nameText.setText(category.getName());

        ImageView play_pauseImage = convertView.findViewById(R.id.imageCatPlay);
        play_pauseImage.setTag(position);
        // Positions 0–4 are always playable; the listener is cleared otherwise so a recycled row
        // does not keep an older handler.
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) || position < 5) {
            play_pauseImage.setOnClickListener((v) -> onCategoryPlayClick(parent, v));
        } else {
            play_pauseImage.setOnClickListener(null);
        }

        // Reset all three lock images first; only the branch below turns one back on.
        convertView.findViewById(R.id.imageLockCategory).setVisibility(View.GONE);
        convertView.findViewById(R.id.imageHalfLockTopCategory).setVisibility(View.GONE);
        convertView.findViewById(R.id.imageHalfLockBottomCategory).setVisibility(View.GONE);

        View lockContainer = convertView.findViewById(R.id.imageLockContainerCategory);
        if (TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            // Every row from position 5 on shows the lock container when there is no gold
            // subscription id.
            if (position > 4) {
                lockContainer.setVisibility(View.VISIBLE);
            } else {
                lockContainer.setVisibility(View.GONE);
            }

            // The lock sits in the middle of rows 5 onward. Odd count 9: (9 + 5) / 2 = 7, so the
            // full lock is on row 7. Even count 10: 15 / 2 = 7, so the top half is on row 7 and
            // the bottom half on row 8, splitting the image across the two middle rows.
            if (getCount() % 2 == 1) {
                if (position == (getCount() + 5) / 2) {
                    convertView.findViewById(R.id.imageLockCategory).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.imageLockCategory).setOnClickListener((v) -> onLockClick(v));
                }
            } else {
                if (position == (getCount() + 5) / 2) {
                    convertView.findViewById(R.id.imageHalfLockTopCategory).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.imageHalfLockTopCategory).setOnClickListener((v) -> onTopHalfLockClick(v));
                }

                if (position == (getCount() + 5) / 2 + 1) {
                    convertView.findViewById(R.id.imageHalfLockBottomCategory).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.imageHalfLockBottomCategory).setOnClickListener((v) -> onBottomHalfLockClick(v));
                }
            }
        } else {
            convertView.findViewById(R.id.imageLockCategory).setVisibility(View.GONE);
            lockContainer.setVisibility(View.GONE);
        }


        // Only the current playlist is highlighted; it shows pause while playing or while the
        // status string reads loading, and play otherwise.
        if (category.equals(playbackController.getCurrentPlaylist())) {
            if (mainActivity.getAudioManager().isPlaying() || mainActivity.getAudioManager().getPlaybackStatus().equals("PlaybackStatus_LOADING")) {
                play_pauseImage.setImageResource(R.drawable.pause_cat);
                nameText.setTextColor(ContextCompat.getColor(nameText.getContext(), R.color.good_day_color));
            } else {
                play_pauseImage.setImageResource(R.drawable.play_cat);
                nameText.setTextColor(ContextCompat.getColor(nameText.getContext(), R.color.good_day_color));
            }
        } else {
            play_pauseImage.setImageResource(R.drawable.play_cat);
            nameText.setTextColor(ContextCompat.getColor(nameText.getContext(), R.color.colorTrackText));
        }

        return convertView;
    }

    /**
     * The event name follows the icon drawn at click time: play_cat means this click starts
     * playback, anything else means pause.
     */
    private void onCategoryPlayClick(ViewGroup parent, View view) {
        Bundle evP = new Bundle();
        String event;
        if (((ImageView) view).getDrawable().getConstantState()
                == parent.getContext().getResources().getDrawable(R.drawable.play_cat).getConstantState()) {
            event = "mantras_playlist_play";
        } else {
            event = "mantras_playlist_pause";
        }
        evP.putString("playlist_name", ((MantraCategory) categories.get((int)
                view.getTag())).getName());
        AnalyticsManager.getInstance().getRouter().sendEvent(event, evP);
        // While audio plays, clicking the current playlist switches the stream source to NORADIO;
        // clicking another playlist starts it from track 0.
        if (mainActivity.getAudioManager().isPlaying()) {
            if (((MantraCategory) categories.get((int) view.getTag())).equals(playbackController.getCurrentPlaylist())) { //they are same
                mainActivity.getAudioManager().setStreamSource(MantraPlaylistManager.StreamSource.NORADIO);
            } else {
                selectedMantras.clear();
                int mantraCount = ((MantraCategory) categories.get((int) view.getTag())).getSize();
                for (int i = 0; i < mantraCount; i++) {
                    // Section numbers are 1-based, so number 7 reads getAllTracks() index 6.
                    selectedMantras.add(playbackController.getAllTracks().get(((Integer) ((MantraCategory) categories.get((int) view.getTag())).getMantraIds().get(i)) - 1));
                }
                // Only the first track's download URL is checked. If it has one, the premium track
                // is not loaded and controlMantrasDownloadDialog() returns true, the click ends
                // here with no playback and no refresh.
                if (!((Mantra) selectedMantras.get(0)).getDownloadUrl().equals("")) {
                    if ((!mainActivity.checkIsPremiumMantraLoaded((Mantra) selectedMantras.get(0)))
                            && mainActivity.controlMantrasDownloadDialog()) {
                        return;
                    } else {
                        if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                            mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), 0, MantraPlaylistManager.MantraCategory.PLAYLIST);
                        }
                    }
                } else {
                    if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                        mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), 0, MantraPlaylistManager.MantraCategory.PLAYLIST);
                    }
                }
            }
        } else {
            // Nothing is playing: the play state is set to PLAY, a different playlist starts from
            // track 0 with the last flag true, and the current playlist resumes at
            // getSelectedIndex() with the flag false.
            selectedMantras.clear();
            int mantraCount = ((MantraCategory) categories.get((int) view.getTag())).getSize();
            for (int i = 0; i < mantraCount; i++) {
                selectedMantras.add(playbackController.getAllTracks().get(((Integer) ((MantraCategory) categories.get((int) view.getTag())).getMantraIds().get(i)) - 1));
            }
            if (!((Mantra) selectedMantras.get(0)).getDownloadUrl().equals("")) {
                if ((!mainActivity.checkIsPremiumMantraLoaded((Mantra) selectedMantras.get(0)))
                        && mainActivity.controlMantrasDownloadDialog()) {
                    return;
                } else {
                    playbackController.setPlayState(MantraPlaylistManager.PlayState.PLAY);
                    if (!((MantraCategory) categories.get((int) view.getTag())).equals(playbackController.getCurrentPlaylist())) { //They are not same
                        if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                            mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), 0, MantraPlaylistManager.MantraCategory.PLAYLIST, true);
                        }
                    } else {
                        if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                            int mantraIndex = playbackController.getSelectedIndex();
                            mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), mantraIndex, MantraPlaylistManager.MantraCategory.PLAYLIST, false);

                        }
                    }
                }
            } else {
                playbackController.setPlayState(MantraPlaylistManager.PlayState.PLAY);
                if (!((MantraCategory) categories.get((int) view.getTag())).equals(playbackController.getCurrentPlaylist())) { //They are not same
                    if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                        mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), 0, MantraPlaylistManager.MantraCategory.PLAYLIST, true);
                    }
                } else {
                    if (((MantraCategory) categories.get((int) view.getTag())).getSize() != 0) {
                        int mantraIndex = playbackController.getSelectedIndex();
                        mainActivity.playList(((MantraCategory) categories.get((int) view.getTag())), mantraIndex, MantraPlaylistManager.MantraCategory.PLAYLIST, false);
                    }
                }
            }
        }
        // Redraws every row so icons and highlight follow the new playback state, and also
        // notifies listener.
        notifyDataSetChanged();
    }

    /**
     * All three lock images lead to the same premium section.
     */
    private void onLockClick(View v) {
        mainActivity.scrollToPremium("gp_mntr_plst");
    }

    private void onTopHalfLockClick(View v) {
        mainActivity.scrollToPremium("gp_mntr_plst");
    }

    private void onBottomHalfLockClick(View v) {
        mainActivity.scrollToPremium("gp_mntr_plst");
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    /**
     * Ids are positions, so they change whenever categories is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Both callbacks are invoked from notifyDataSetChanged on every refresh.
     */
    interface CatAdapterInterface {
        void radioSetPlayButton_(boolean isPlaying);

        void setLockState();
    }

    public void setListener(CatAdapterInterface listener) {
        this.listener = listener;
    }

    public void setCategories(ArrayList categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setMainActivity(MainActivityInterface mainActivity) {
        this.mainActivity = mainActivity;
        // Reads playbackController, which must already be set.
        selectedMantras = playbackController.getShuffleList();
    }

    /**
     * listener must be set before the first refresh, including the one setCategories triggers. The
     * play button callback is sent true and then false, so false is the last value it receives.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listener.setLockState();
        listener.radioSetPlayButton_(true);
        listener.radioSetPlayButton_(false);
    }
}
