/*
 * Shows one mantra category as a list and starts playback from it. onAttach reads the category
 * from the fragment arguments. bindData resolves the category's track ids to Mantra objects
 * through the playlist manager, sends an analytics event, sets the header title and then
 * configures the adapter. A row click logs a play or pause event and then, depending on the
 * category type and on whether a purchase token is stored, rebuilds currentPlaylist and asks the
 * main activity to play. A footer click plays the resolved list shuffled. Types 0 and 5 are
 * handled as weekday categories throughout.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;

import app.moon.AppUtils;

import app.prefs.AppSettings;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import audio.AudioPlayer;

import ui.Mantra;
import ui.MantraCategory;


/**
 * Acts as the adapter's click listener, so row and footer taps on the list land in onSoundClick
 * and onFooterClick.
 */
public class MantrasFragment extends BaseFragment implements IMantrasNeedToUpdateFragment, RecyclerViewAudioAdapter.OnSoundClickListener {


    protected MantraPlaylistManager playlistManager;


    protected RecyclerViewAudioAdapter adapter;
    protected AudioPlayer player;
    /**
     * Starts as the manager's shuffle list in bindData, then is cleared and refilled with the
     * clicked category's tracks on row clicks.
     */
    private List currentPlaylist = new ArrayList<>();

    protected TextView dayTextView;
    protected RecyclerView recyclerView;
    private MantraCategory category = null;
    /**
     * Mantras of the shown category in the order of its id list; filled by bindData, shown by the
     * adapter and handed to playShuffled.
     */
    private List mantras = new ArrayList<>();

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Types 0 and 5 are the weekday-based categories
        final boolean isWeekCategory = category.getType() == 0 || category.getType() == 5;
        // Premium gating applies only to weekday categories when no purchase token is stored;
        // TextUtils.isEmpty treats both null and "" as missing.
        final boolean shouldPremiumEnabled = isWeekCategory && TextUtils.isEmpty(AppSettings.getPurchaseToken());
        adapter.setMainActivity((MainActivityInterface) getActivity());
        adapter.setSoundClickListener(MantrasFragment.this);
        adapter.setPremiumEnabled(shouldPremiumEnabled);
        // Relies on bindData having filled mantras first, which holds because bindData calls this
        // method last.
        adapter.replaceItems(mantras);

        recyclerView.setAdapter(adapter);
    }

    /**
     * The argument key must match the one read back in onAttach.
     */
    public static MantrasFragment newInstance(MantraCategory category) {
        final MantrasFragment fragment = new MantrasFragment();
        final Bundle args = new Bundle();
        args.putParcelable("KEY_MANTRA_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View v) {
        // Views are looked up on every call, so a recreated view is bound again.
        if (v != null) {
            dayTextView = v.findViewById(R.id.textDay);

            recyclerView = v.findViewById(R.id.recyclerView);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mantres_audio_fragment;
    }

    @Override
    protected void bindData() {
        mantras.clear();
        // Track ids are 1-based: id 3 maps to getAllTracks().get(2).
        for (int i = 0; i < category.getMantraCount(); i++) {
            int trackID = category.getMantraIds().get(i);
            Mantra mantra = playlistManager.getAllTracks().get(trackID - 1);
            mantras.add(mantra);
        }
        currentPlaylist = playlistManager.getShuffleList();

        // Categories without their own event name are logged under a shared custom event, tagged
        // with the playlist name.
        if (category.getAnalyticsEvent() != null && !category.getAnalyticsEvent().isEmpty()) {
            AnalyticsManager.getInstance().getRouter().sendEvent(category.getAnalyticsEvent());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("playlist_name", category.getName());
            AnalyticsManager.getInstance().getRouter().sendEvent("mantras_playlist_custom_view", bundle);
        }

        if (category.getType() != 0 && category.getType() != 5)
            dayTextView.setText(category.getTitle());
        else {
            if (category.getType() == 0) {
                Calendar cal = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayId is 0 to 6; a
                // Wednesday gives 4 - 1 = 3.
                int dayId = cal.get(Calendar.DAY_OF_WEEK) - 1;
                dayTextView.setText(playlistManager.refreshWeekdays(getActivity()).get(dayId).getTitle());
            }
            if (category.getType() == 5) {
                // This local hides the field, so the field keeps the fragment's own category and
                // is what showSubCat receives below.
                MantraCategory category = AppUtils.getTodayCategory(getActivity(), playlistManager);
                if (category != null)
                    dayTextView.setText(category.getTitle());
            }
        }
        setupRecyclerView();
        mainActivity.showSubCat(category);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The category has to be present before bindData or any click handler runs, since all of
        // them read it without a null check.
        category = getArguments().getParcelable("KEY_MANTRA_CATEGORY");
    }

    @Override
    public void onFooterClick() {
        // Local playback mode, separate from the category field, which is reached through
        // this.category.
        MantraPlaylistManager.MantraCategory category;

        if (this.category.getType() == 0 || this.category.getType() == 5) {
            category = MantraPlaylistManager.MantraCategory.WEEK;
        } else {
            category = MantraPlaylistManager.MantraCategory.PLAYLIST;
        }


        // Only the playlist mode sends a shuffle event; weekday shuffles are not logged here.
        if (category == MantraPlaylistManager.MantraCategory.PLAYLIST) {
            Bundle obj = new Bundle();
            obj.putString("playlist_name", this.category.getName());
            AnalyticsManager.getInstance().getRouter().sendEvent("mantras_playlist_shuffle", obj);
        }

        playlistManager.playShuffled(mantras, (MainActivityInterface) getActivity(), this.category, category);
    }

    @Override
    public void onSoundClick(int position) {
        // position indexes the category's id list, which has the same order as the adapter's
        // mantras list.
        final int track_id = category.getMantraIds().get(position);
        Mantra mantra = playlistManager.getAllTracks().get(track_id - 1);
        boolean isPremiumUser = !TextUtils.isEmpty(AppSettings.getPurchaseToken());

        // For a premium user whose downloadable mantra is not yet loaded, a missing or unreadable
        // folder/name.mp3 file triggers a reload message; the click then stops here if
        // controlMantrasDownloadDialog returns true.
        if (isPremiumUser && !mantra.getDownloadUrl().equals("") && !mainActivity.checkIsPremiumMantraLoaded(mantra)) {
            if (!TextUtils.isEmpty(mantra.getFolderPath())) {
                File validationFile = new File(mantra.getFolderPath() + "/" + mantra.getName() + ".mp3");
                if (!validationFile.exists() || !validationFile.canRead()) {
                    AppUtils.showMessage(getActivity(), R.string.unavailable_loaded_matras_reload);
                }
            }
            if (mainActivity.controlMantrasDownloadDialog()) {
                return;
            }
        }

        // Any NullPointerException in this block is swallowed, so the playback logic below still
        // runs.
        try {
            Bundle obj = new Bundle();
            boolean isPlaying = mainActivity.getAudioManager().isPlaying();
            String type;

            // Counts as a pause only when audio is playing, the current playlist is this category
            // and the clicked row is the selected index.
            if (isPlaying && category.equals(playlistManager.getCurrentPlaylist()) && playlistManager.getSelectedIndex() == position) {
                type = "mantras_playlist_item_pause";
            } else {
                type = "mantras_playlist_item_play";
            }
            obj.putString("mantra_name", mantra.getName());
            AnalyticsManager.getInstance().getRouter().sendEvent(type, obj);
        } catch (NullPointerException e) {

        }

        // Non-weekday categories: a premium user can start from any row, others only from row 0.
        // Other rows play nothing and only redraw the list.
        isPremiumUser = !TextUtils.isEmpty(AppSettings.getPurchaseToken());
        if (category.getType() != 0 && category.getType() != 5) {
            if (isPremiumUser) {
                playlistManager.clearCurrentPlaylist();
                currentPlaylist.clear();
                for (int i = 0; i < category.getMantraCount(); i++) {
                    int trackID = category.getMantraIds().get(i);
                    Mantra mantraTrack = playlistManager.getAllTracks().get(trackID - 1);
                    currentPlaylist.add(mantraTrack);
                }
                dayTextView.setText(category.getTitle());

                // Starts playback of this category at the clicked row in playlist mode.
                mainActivity.playList(category, position, MantraPlaylistManager.MantraCategory.PLAYLIST);
            } else if (position == 0){
                playlistManager.clearCurrentPlaylist();
                currentPlaylist.clear();
                for (int i = 0; i < category.getMantraCount(); i++) {
                    int trackID = category.getMantraIds().get(i);
                    Mantra mantraTrack = playlistManager.getAllTracks().get(trackID - 1);
                    currentPlaylist.add(mantraTrack);
                }
                dayTextView.setText(category.getTitle());

                mainActivity.playList(category, position, MantraPlaylistManager.MantraCategory.PLAYLIST);
            }
        } else {
            // Weekday categories start playback here only for premium users; for anyone else the
            // click just redraws the list.
            if (isPremiumUser) {
                if (category.getType() == 0) {
                    playlistManager.clearCurrentPlaylist();
                    Calendar cal = Calendar.getInstance();
                    int dayId = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    currentPlaylist.clear();
                    // The tracks come from today's weekday entry, not from the clicked category's
                    // own id list.
                    for (int i = 0; i < playlistManager.refreshWeekdays(getActivity()).get(dayId).getMantraCount(); i++) {
                        int trackID = playlistManager.refreshWeekdays(getActivity()).get(dayId).getMantraIds().get(i);
                        Mantra mantraTrace = playlistManager.getAllTracks().get(trackID - 1);
                        currentPlaylist.add(mantraTrace);
                    }

                    // A failed title lookup leaves the header empty and does not stop playback.
                    try {
                        dayTextView.setText(playlistManager.refreshWeekdays(getActivity()).get(dayId).getTitle());

                    } catch (Exception e) {
                        dayTextView.setText("");
                        e.printStackTrace();
                    }

                    // Passes the fragment's category and the clicked position, with WEEK as the
                    // mode.
                    mainActivity.playList(category, position, MantraPlaylistManager.MantraCategory.WEEK);

                }
                if (category.getType() == 5) {
                    playlistManager.clearCurrentPlaylist();
                    currentPlaylist.clear();
                    MantraCategory mantraCategory = AppUtils.getTodayCategory(getActivity(), playlistManager);
                    // When no category exists for today, the playlist stays cleared and nothing is
                    // played.
                    if (mantraCategory != null) {
                        for (int i = 0; i < mantraCategory.getMantraCount(); i++) {
                            int trackID = mantraCategory.getMantraIds().get(i);
                            Mantra mantraTrace = playlistManager.getAllTracks().get(trackID - 1);
                            currentPlaylist.add(mantraTrace);
                        }
                        dayTextView.setText(mantraCategory.getTitle());

                        mainActivity.playList(category, position, MantraPlaylistManager.MantraCategory.WEEK);
                    }
                }

            }
        }
        // Runs on every click path except the early return above, so the rows show the new play
        // state.
        adapter.notifyDataSetChanged();


    }

    /**
     * Requests injection from the host activity's component; the host must be a BaseActivity or
     * the cast fails.
     */
    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }



    @Override
    public void updateAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
