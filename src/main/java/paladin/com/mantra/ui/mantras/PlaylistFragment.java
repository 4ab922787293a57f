/*
 * Shows the playlist screen: a header with two radio streams (Norridor and Bansuri), their play
 * buttons and listener counts, the category rows from CatAdapter, and a footer row that starts a
 * new category. bindData loads saved playlists of type 3 plus repository categories of type 4,
 * attaches header and footer, and restores the scroll position saved in AppSettings. Row taps go
 * to the host activity's OnCategoryEventListener, which onAttach requires. Radio taps pass through
 * startRadioStream, which checks premium status and connectivity, switches the playback source and
 * updates the listener counts kept in AppSettings.
 */
package paladin.com.mantra.ui.mantras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import ui.MantraCategory;

import app.moon.AppUtils;

import app.prefs.AppSettings;

import audio.AudioPlayer;

public class PlaylistFragment extends BaseFragment implements IMantrasNeedToUpdateFragment, CatAdapter.CatAdapterInterface {

    @Inject
    protected CatAdapter catAdapter;
    @Inject
    protected AudioPlayer mantraRepository;
    @Inject
    protected MantraPlaylistManager playbackController;
    /**
     * Backs the adapter; list positions are shifted by one because of the header row.
     */
    private ArrayList categories = new ArrayList();
    protected ListView listView;
    private View footerView;
    /**
     * Set by preserveScrollPosition; makes bindData call scrollTo(0, 0) instead of applying the
     * saved pending position.
     */
    private boolean keepScrollPosition = false;

    private Context hostContext;

    private ImageView norridorPlayButton, bansuriPlayButton;

    private OnCategoryEventListener categoryListener;

    private TextView norridorUsersCountView,  bansuriUsersCountView;
    /**
     * Only premium users produce the analytics event, but every tap reaches startRadioStream,
     * which handles non-premium users itself.
     */
    private void onBansuriPlayClick(View v) {
        if (AppUtils.isPremium()) {
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_radio_bansuri_play");
        }
        startRadioStream(false);
    }

    /**
     * Without a gold year SKU only positions below 6 respond, that is the header and the first
     * five rows. Position 0 is the header. Positions 1 to size pick categories[position - 1], and
     * the position after them is the footer, which opens an empty category in NEW mode. For
     * example, with 3 categories position 4 is the footer. The scroll position is saved before any
     * switch.
     */
    private void onCategoryItemClick(AdapterView parent, View view, int position, long id) {
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) || position < 6) {
            saveFirstVisiblePosition();
            if (position == 0) {
                // Header row: nothing to open
            } else if (position <= categories.size()) {
                playbackController.setListMode(MantraPlaylistManager.ListMode.PLAYLIST);
                categoryListener.selCat((MantraCategory) categories.get(position - 1));
            } else {
                playbackController.setListMode(MantraPlaylistManager.ListMode.NEW);
                categoryListener.selCat(new MantraCategory());
            }
        }
    }

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    /**
     * The stream source must be set before switchPlaybackSource, because the count bookkeeping
     * there reads it.
     */
    private void playRadio(MantraPlaylistManager.StreamSource playSource) {
        mainActivity.clearNameAndMediaPlayer();
        mainActivity.getAudioManager().setStreamSource(playSource);
        switchPlaybackSource(MantraPlaylistManager.MantraCategory.RADIO);
    }

    /**
     * Picks between two plural strings: a last digit of 2 to 4 outside the teens takes of_users_a.
     * For example, 23 gives 23 % 100 = 23, last digit 3 and 23 / 10 = 2, so of_users_a; 13 gives
     * of_users; 5 gives of_users. countStr must parse as a number. It is truncated for the check,
     * while the text shows the string unchanged.
     */
    private void setUsersCountText(TextView userCountView, String countStr) {
        if (userCountView != null) {
            int count = (int) Double.parseDouble(countStr);
            int residue = count % 100;
            if ((residue % 10 >= 2) && (residue % 10 <= 4) && (residue / 10) != 1) {
                userCountView.setText(countStr + " " + hostContext.getString(R.string.of_users_a));
            } else {
                userCountView.setText(countStr + " " + hostContext.getString(R.string.of_users));
            }
        }
    }
    /**
     * A different mode, or any radio request, starts playback; the same non-radio mode toggles
     * between play and pause. The current category always ends as RADIO.
     */
    private void switchPlaybackSource(MantraPlaylistManager.MantraCategory fromMode) {
        MantraPlaylistManager.MantraCategory currentMode = playbackController.getCurrentCategory();
        if (fromMode != currentMode || fromMode == MantraPlaylistManager.MantraCategory.RADIO) {
            playbackController.setPlayState(MantraPlaylistManager.PlayState.PLAY);
            if (fromMode == MantraPlaylistManager.MantraCategory.RADIO) {
                mainActivity.setBlinkingOnline(true);
                mainActivity.setPlayerRadioMode(true, "");
                // playRadio has already set the new source, so when radio was already active the
                // decrement lands on the other stream's count. For example, moving from Bansuri to
                // Norridor lowers the Bansuri count by one and the lines below raise the Norridor
                // count by one.
                if(currentMode == MantraPlaylistManager.MantraCategory.RADIO) {
                    if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.NORRIDOR) {
                        // Counts are stored as strings and parsed as integers on each change.
                        int radioOnlineCount= Integer.parseInt(AppSettings.getRadioBansuriOnlineCount()) - 1;
                        AppSettings.setRadioBansuriOnlineCount(radioOnlineCount + "");
                    }
                    if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.BANSURI) {
                        int radioOnlineCount= Integer.parseInt(AppSettings.getRadioOnlineCount()) - 1;
                        AppSettings.setRadioOnlineCount(radioOnlineCount + "");
                    }
                }
                if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.NORRIDOR) {
                    int radioOnlineCount= Integer.parseInt(AppSettings.getRadioOnlineCount()) + 1;
                    AppSettings.setRadioOnlineCount(radioOnlineCount + "");
                }
                if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.BANSURI) {
                    int radioOnlineCount= Integer.parseInt(AppSettings.getRadioBansuriOnlineCount()) + 1;
                    AppSettings.setRadioBansuriOnlineCount(radioOnlineCount + "");
                }

                // Lets the activity refresh the counts shown, after both stored values have
                // changed.
                mainActivity.radioOnlineCountUpdate();
            }

        } else {
            if (playbackController.getPlayState() == MantraPlaylistManager.PlayState.PLAY) {
                playbackController.setPlayState(MantraPlaylistManager.PlayState.PAUSE);
            } else {
                playbackController.setPlayState(MantraPlaylistManager.PlayState.PLAY);
            }
        }
        playbackController.setCurrentCategory(MantraPlaylistManager.MantraCategory.RADIO);
    }

    /**
     * false selects BANSURI and true selects NORRIDOR. Non-premium users are sent to the premium
     * section, and offline users get a dialog whose OK button only closes it.
     */
    private void startRadioStream(boolean bNorridor) {
        MantraPlaylistManager.StreamSource playSource = (!bNorridor) ? MantraPlaylistManager.StreamSource.BANSURI : MantraPlaylistManager.StreamSource.NORRIDOR;
        if (!AppUtils.isPremium()) {
            mainActivity.scrollToPremium("gp_mntr_plst");
        }
        else {
            if(NavamsaApplication.from(getActivity()).isOnline()) {
                playRadio(playSource);
                radioSetPlayButton_(bNorridor);
                // The current playlist is cleared and the rows are refreshed, so no playlist stays
                // marked as playing while the radio plays.
                playbackController.setCurrentPlaylist(null); // reset current playlist
                catAdapter.notifyDataSetChanged();
            }
            else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Get the layout inflater
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View noInternetFrame = inflater.inflate(R.layout.view_dialog_nointernet, null);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                alertDialog.setView(noInternetFrame)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }

        }
    }

    private void onNorridorPlayClick(View v) {
        if (AppUtils.isPremium()) {
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_radio_navamsha_play");
        }
        startRadioStream(true);

    }

    /**
     * With no pancha date event (-1) it picks a weekday playlist. DAY_OF_WEEK - 1 gives 0 for
     * Sunday up to 6 for Saturday, indexing the type 0 playlists as ordered by sortByWeekday.
     * Otherwise AppUtils chooses today's category, and null selects nothing.
     */
    public void selectTodayCategory() {
        VedicCalendar vedicCalendar = new VedicCalendar(getActivity());
        Calendar calendar = Calendar.getInstance();
        AppUtils.updateCalendar(getActivity(), calendar, vedicCalendar);
        if (AppSettings.getPanchaDateEvent() == -1) {


            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            playbackController.setListMode(MantraPlaylistManager.ListMode.WEEK);
            MantraCategory mantraCategory = (MantraCategory) MantraPlaylistManager.sortByWeekday(getContext(), AppUtils.loadPlaylists(getContext(), 0)).get(day);
            categoryListener.selCat(mantraCategory);
        } else {
            MantraCategory mantraCategory = AppUtils.getTodayCategory(getContext(), playbackController);
            if (mantraCategory != null) {
                categoryListener.selCat(mantraCategory);
            }
        }
    }

    /**
     * The play state is set to PAUSE before the player is paused and cleared, so
     * radioSetPlayButton_ can then show the play icon.
     */
    public void stopRadio( boolean bNorridor) {
        playbackController.setPlayState(MantraPlaylistManager.PlayState.PAUSE);
        if (playbackController.getMediaPlayer() != null) {
            playbackController.getMediaPlayer().pause();
        }
        mainActivity.clearNameAndMediaPlayer();
        radioSetPlayButton_(bNorridor);

    }

    public void preserveScrollPosition() {
        keepScrollPosition = true;
    }

    /**
     * The Norridor view reads RadioOnlineCount and the Bansuri view RadioBansuriOnlineCount,
     * matching how switchPlaybackSource updates them.
     */
    public void updateUsersCounts() {
        setUsersCountText(norridorUsersCountView, AppSettings.getRadioOnlineCount());
        setUsersCountText(bansuriUsersCountView, AppSettings.getRadioBansuriOnlineCount());
    }

    @Override
    protected void setupViews(View v) {
        if(v != null) {
            listView = v.findViewById(R.id.listCat);
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.mantres_playlist_fragment;
    }

    @Override
    protected void bindData() {
        hostContext = getActivity();

        // Cleared first so binding again does not duplicate rows.
        categories.clear();
        ArrayList currentCategories = AppUtils.loadPlaylists(getActivity(), 3);
        categories.addAll(currentCategories);
        categories.addAll(mantraRepository.getCategoriesOfType(4));
        catAdapter.setMainActivity((MainActivityInterface) getActivity());
        catAdapter.setListener(this);
        catAdapter.setCategories(categories);
        View header = View.inflate(getActivity(), R.layout.mantres_item_header, null);
        footerView = View.inflate(getActivity(), R.layout.mantres_item_cat_footer, null);
        playbackController.refreshWeekdays(getActivity());
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);


        // Header views are found before updateUsersCounts, which skips views that are still null.
        norridorUsersCountView = header.findViewById(R.id.textNorridorUsersCount);
        bansuriUsersCountView = header.findViewById(R.id.textBansuriUsersCount);
        updateUsersCounts();
        norridorPlayButton = header.findViewById(R.id.imageRadioNorridorPlay);
        norridorPlayButton.setOnClickListener(v -> onNorridorPlayClick(v));
        bansuriPlayButton = header.findViewById(R.id.imageRadioBansuriPlay);
        bansuriPlayButton.setOnClickListener(v -> onBansuriPlayClick(v));
        // Header and footer are added before setAdapter, which older ListView versions require.
        // This gives the position offsets used in onCategoryItemClick.
        listView.addHeaderView(header);
        listView.addFooterView(footerView);
        listView.setAdapter(catAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> { onCategoryItemClick(parent, view, position, id);});
        // Runs after footerView exists, since it changes the footer's lock overlay.
        setLockState();
        if (keepScrollPosition) {
            listView.scrollTo(0, 0);
        } else {
            // The saved position is applied once and then reset to 0, so later binds start at the
            // top.
            listView.setSelection(AppSettings.getPendingCount());
            AppSettings.setPendingCount(0);
        }
    }

    public interface OnCategoryEventListener {
        void selCat(MantraCategory cat);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnCategoryEventListener; otherwise attaching fails
            // with a ClassCastException naming the context.
            categoryListener = (OnCategoryEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement categoryEventListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.showMantrasMain();
        if (catAdapter != null) {
            catAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public void radioSetPlayButton_(boolean bNorridor) {
        ImageView imagePlay = null;
        if (bNorridor) {
            imagePlay = norridorPlayButton;
        } else{
            imagePlay = bansuriPlayButton;
        }
        if (imagePlay != null) {
            if (!mainActivity.getAudioManager().isRadioActive() || (mainActivity.getAudioManager().isNorridorStream() && !bNorridor) || (!mainActivity.getAudioManager().isNorridorStream() && bNorridor)) {
                imagePlay.setImageResource(R.drawable.play_cat);
            } else if (mainActivity.getAudioManager().isPlaying()) {
                imagePlay.setImageResource(R.drawable.pause_cat);
            } else if (mainActivity.getAudioManager().getPlaybackStatus().equals("PlaybackStatus_LOADING")) {
                imagePlay.setImageResource(R.drawable.pause_cat);
            } else {
                imagePlay.setImageResource(R.drawable.play_cat);
            }
        }
    }

    @Override
    public void setLockState() {
        if (footerView != null && footerView.findViewById(R.id.imageLockContainerCategory) != null) {
            footerView.findViewById(R.id.imageLockContainerCategory).setVisibility(!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void updateAdapter() {
        if (catAdapter != null) {
            catAdapter.notifyDataSetChanged();
        }
    }

    public void refreshCatAdapter() {
        if (catAdapter != null) {
            catAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the top child is scrolled off by less than half its height, its position is saved;
     * otherwise the next one is. For example, with a height of 100 a top of -30 saves the first
     * visible position and a top of -60 saves it plus one. At least one child must be laid out.
     */
    void saveFirstVisiblePosition() {
        if (Math.abs(listView.getChildAt(0).getTop()) < listView.getChildAt(0).getHeight() / 2.0) {
            AppSettings.setPendingCount(listView.getFirstVisiblePosition());
        } else {
            AppSettings.setPendingCount(listView.getFirstVisiblePosition() + 1);
        }
    }


}
