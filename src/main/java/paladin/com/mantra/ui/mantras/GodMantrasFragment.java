/*
 * Shows eight deity buttons in a horizontal scroll row and, below them, a list of the selected
 * deity's mantra tracks with a footer row for shuffled playback. bindData fills the buttons,
 * builds the track list, attaches the footer and adapter, then calls selectGod with the index
 * saved in AppSettings, so the last chosen deity comes back. selectGod rebuilds currentAudios from
 * mantraStore by turning each 1-based mantra id into an index in getAllTracks. A tap on a track or
 * on the footer may first be diverted to the download dialog, then starts playback through the
 * main activity. The lock overlay is shown only while AppSettings holds no gold-year SKU id.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import javax.inject.Inject;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;

import app.moon.AppUtils;

import app.prefs.AppSettings;

import audio.AudioPlayer;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import ui.Mantra;
import ui.MantraCategory;

/**
 * Needs mantraStore and mantraAdapter injected before bindData runs, since bindData reads both at
 * once.
 */
public class GodMantrasFragment extends BaseFragment implements View.OnClickListener, IMantrasNeedToUpdateFragment {
    @Inject
    protected AudioPlayer dataHelper;
    /**
     * Categories from AppUtils.loadPlaylists(activity, 1), indexed the same way as the deity
     * buttons; the adapter gets its category from here.
     */
    private ArrayList deityGroups = new ArrayList();
    @Inject
    protected MantraAudioAdapter mantraAdapter;
    @Inject
    protected MantraPlaylistManager mantraStore;
    TextView footerText;
    ImageView shuffleIcon;
    /**
     * Refilled with the selected deity's tracks on each track tap; after onActivityCreated it
     * points at the list returned by mantraStore.getShuffleList().
     */
    private ArrayList playlist = new ArrayList();
    protected View lockContainer;
    protected ListView audioTracksList;
    protected LinearLayout godLayout0;
    protected LinearLayout godLayout1;
    protected LinearLayout godLayout2;
    protected LinearLayout godLayout3;
    protected LinearLayout godLayout4;
    protected LinearLayout godLayout5;
    protected LinearLayout godLayout6;
    protected LinearLayout godLayout7;
    protected HorizontalScrollView godScrollView;
    /**
     * Parallel to godHoverIcons and the layout arrays: index i is the normal icon of button i, 0
     * to 7.
     */
    private int[] godIcons = {R.drawable.vishnu, R.drawable.shiva, R.drawable.devi, R.drawable.ganesha,
        R.drawable.krishna, R.drawable.budda, R.drawable.laxmi, R.drawable.saraswati};
    private int[] godHoverIcons = {R.drawable.vishnu2, R.drawable.shiva2, R.drawable.devi2, R.drawable.ganesha2,
        R.drawable.krishna2, R.drawable.budda2, R.drawable.laxmi2, R.drawable.saraswati2};
    private LinearLayout[] godLayouts = new LinearLayout[8];
    private ImageView[] godImages = new ImageView[8];
    private ImageView[] godHoverImages = new ImageView[8];
    private TextView[] godNameViews = new TextView[8];
    /**
     * Tracks of the selected deity, in playlist order; the adapter and the footer both use this
     * list.
     */
    private ArrayList currentAudios;
    /**
     * Must stay within 0 to 7, because it indexes the eight-slot layout arrays directly.
     */
    private int selectedIndex = 0;

    private void onLockImageClick(View view) {
        this.lockClick();
    }

    /**
     * Positions below the adapter count are tracks and the last position is the footer, so the
     * same position picks the track or starts shuffle.
     */
    private void onTrackItemClick(AdapterView parent, View view, int position, long id) {
        // Without a purchase, premium tracks that are not downloaded yet open the download dialog first
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            // With 5 tracks plus the footer, getCount() is 6 and the footer sits at position 5.
            if (position + 1 == this.audioTracksList.getCount()) {
                // Returns only when controlMantrasDownloadDialog() reports true; otherwise the tap
                // goes on to playback below.
                if ((Boolean)this.footerText.getTag() && this.mainActivity.controlMantrasDownloadDialog()) {
                    return;
                }
            } else {
                // Mantra ids are 1-based: an id of 5 in the deity's playlist reads
                // getAllTracks().get(4).
                Mantra mantra = (Mantra)this.mantraStore.getAllTracks().get(((Integer)((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraIds().get(position)).intValue() - 1);
                // Only a track with a non-empty premium file name that is not yet loaded can
                // trigger the dialog.
                if (!mantra.getPremiumFileName().equals("") && !this.mainActivity.checkIsPremiumMantraLoaded(mantra) && this.mainActivity.controlMantrasDownloadDialog()) {
                    return;
                }
            }
        }

        // Tracks are played only while a gold-year SKU id is stored; with none, the tap does
        // nothing.
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            this.mantraStore.clearCurrentPlaylist();
            // The last row is the footer that starts shuffled playback
            if (position + 1 == this.audioTracksList.getCount()) {
                if ((Boolean)this.footerText.getTag()) {
                    if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
                        this.mainActivity.controlMantrasDownloadDialog();
                    }
                } else {
                    // The footer tag is the Boolean from AppUtils.updateFooter; when false, the
                    // deity's tracks are played in shuffled order.
                    this.mantraStore.playShuffled(this.currentAudios, (MainActivityInterface)this.getActivity(), (MantraCategory)AppUtils.loadPlaylists(this.getActivity(), 1).get(this.selectedIndex), MantraPlaylistManager.MantraCategory.GOD);
                }
            } else {
                // Rebuilt with the same id-to-index mapping as selectGod.
                this.playlist.clear();

                for(int index = 0; index < ((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraCount(); ++index) {
                    this.playlist.add((Mantra)this.mantraStore.getAllTracks().get(((Integer)((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraIds().get(index)).intValue() - 1));
                }

                // The tapped position is passed as the start track within the deity's category.
                this.mainActivity.playList((MantraCategory)AppUtils.loadPlaylists(this.getActivity(), 1).get(this.selectedIndex), position, MantraPlaylistManager.MantraCategory.GOD);
            }

            // Redraws the rows so they show the new playback state.
            this.mantraAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Jumps without animation so the row is already placed when it first appears, then restores
     * smooth scrolling for the user.
     */
    private void scrollToSelectedGod() {
        this.godScrollView.setSmoothScrollingEnabled(false);
        // Buttons 0 to 3 fit at the start, so indexes below 4 scroll fully left (FOCUS_LEFT, 17)
        // and the rest fully right (FOCUS_RIGHT, 66).
        if (AppSettings.getPendingIndex() < 4) {
            this.godScrollView.fullScroll(17);
        } else {
            this.godScrollView.fullScroll(66);
        }

        this.godScrollView.setSmoothScrollingEnabled(true);
    }

    public static GodMantrasFragment newInstance() {
        return new GodMantrasFragment();
    }

    /**
     * Moves the highlight, reloads the list if the deity changed, saves the choice and logs an
     * analytics event.
     */
    private void selectGod(int index) {
        int prevIndex = this.selectedIndex;
        this.selectedIndex = index;
        // Toggling the old button and then the new one moves the highlight; when the index is
        // unchanged the same button is toggled twice and keeps its look.
        this.toggleGodHighlight(this.godLayouts[prevIndex]);
        this.toggleGodHighlight(this.godLayouts[this.selectedIndex]);
        // The list and footer are rebuilt only on a real change, so tapping the current deity
        // keeps the adapter as it is.
        if (prevIndex != this.selectedIndex) {
            this.currentAudios.clear();

            for(int trackIndex = 0; trackIndex < ((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraCount(); ++trackIndex) {
                this.currentAudios.add((Mantra)this.mantraStore.getAllTracks().get(((Integer)((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraIds().get(trackIndex)).intValue() - 1));
            }

            this.mantraAdapter.setPlaylist((MantraCategory)this.deityGroups.get(this.selectedIndex), this.currentAudios);
            // Stores the footer's Boolean state as its tag for onTrackItemClick to read.
            this.footerText.setTag(AppUtils.updateFooter(mainActivity, currentAudios, this.footerText, shuffleIcon));
        }

        // Saved even when the index is unchanged, so bindData and scrollToSelectedGod pick it up
        // next time.
        AppSettings.setPendingIndex(index);
        AnalyticsManager.getInstance().getRouter().sendEvent(((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getEventName());
    }

    /**
     * Decides by the current visibility of godImage (VISIBLE or GONE), so two calls
     * restore the original look.
     */
    private void toggleGodHighlight(View godView) {
        // The name turns good_day_color while highlighted and white otherwise.
        if (godView.findViewById(R.id.godImage).getVisibility() == View.VISIBLE) {
            godView.findViewById(R.id.godImage).setVisibility(View.GONE);
            godView.findViewById(R.id.godImageHover).setVisibility(View.VISIBLE);
            ((TextView)godView.findViewById(R.id.godName)).setTextColor(ContextCompat.getColor(this.getActivity(), R.color.good_day_color));
        } else {
            godView.findViewById(R.id.godImage).setVisibility(View.VISIBLE);
            godView.findViewById(R.id.godImageHover).setVisibility(View.GONE);
            ((TextView)godView.findViewById(R.id.godName)).setTextColor(ContextCompat.getColor(this.getActivity(), R.color.colorWhite));
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mantres_god_fragment;
    }

    @Override
    protected void setupViews(View rootView) {
        // Views are looked up on every call, so a recreated view is bound again.
        if (rootView != null) {
            this.lockContainer = rootView.findViewById(R.id.imageLockContainerGod);

            this.audioTracksList = rootView.findViewById(R.id.listAudioTracks);

            this.godLayout0 = rootView.findViewById(R.id.linGod0);

            this.godLayout1 = rootView.findViewById(R.id.linGod1);

            this.godLayout2 = rootView.findViewById(R.id.linGod2);

            this.godLayout3 = rootView.findViewById(R.id.linGod3);

            this.godLayout4 = rootView.findViewById(R.id.linGod4);

            this.godLayout5 = rootView.findViewById(R.id.linGod5);

            this.godLayout6 = rootView.findViewById(R.id.linGod6);

            this.godLayout7 = rootView.findViewById(R.id.linGod7);

            this.godScrollView = rootView.findViewById(R.id.horizontalScrollView);

            // The lock image sends the user to the premium screen through lockClick.
            rootView.findViewById(R.id.imageLockGod).setOnClickListener((clickedView) -> {
                this.onLockImageClick(clickedView);
            });
        }

    }

    /**
     * Passes a fixed source key to the main activity's premium screen.
     */
    public void lockClick() {
        this.mainActivity.scrollToPremium("gp_mntr_plst");
    }

    /**
     * Runs after setupViews, because it uses the layouts and list found there.
     */
    @Override
    protected void bindData() {
        this.deityGroups.clear();
        // Cleared first so a repeat call does not add the categories twice.
        this.deityGroups.addAll(AppUtils.loadPlaylists(this.getActivity(), 1));
        this.godLayouts[0] = this.godLayout0;
        this.godLayouts[1] = this.godLayout1;
        this.godLayouts[2] = this.godLayout2;
        this.godLayouts[3] = this.godLayout3;
        this.godLayouts[4] = this.godLayout4;
        this.godLayouts[5] = this.godLayout5;
        this.godLayouts[6] = this.godLayout6;
        this.godLayouts[7] = this.godLayout7;
        this.godImages[0] = (ImageView)this.godLayouts[0].findViewById(R.id.godImage);
        this.godImages[1] = (ImageView)this.godLayouts[1].findViewById(R.id.godImage);
        this.godImages[2] = (ImageView)this.godLayouts[2].findViewById(R.id.godImage);
        this.godImages[3] = (ImageView)this.godLayouts[3].findViewById(R.id.godImage);
        this.godImages[4] = (ImageView)this.godLayouts[4].findViewById(R.id.godImage);
        this.godImages[5] = (ImageView)this.godLayouts[5].findViewById(R.id.godImage);
        this.godImages[6] = (ImageView)this.godLayouts[6].findViewById(R.id.godImage);
        this.godImages[7] = (ImageView)this.godLayouts[7].findViewById(R.id.godImage);
        this.godHoverImages[0] = (ImageView)this.godLayouts[0].findViewById(R.id.godImageHover);
        this.godHoverImages[1] = (ImageView)this.godLayouts[1].findViewById(R.id.godImageHover);
        this.godHoverImages[2] = (ImageView)this.godLayouts[2].findViewById(R.id.godImageHover);
        this.godHoverImages[3] = (ImageView)this.godLayouts[3].findViewById(R.id.godImageHover);
        this.godHoverImages[4] = (ImageView)this.godLayouts[4].findViewById(R.id.godImageHover);
        this.godHoverImages[5] = (ImageView)this.godLayouts[5].findViewById(R.id.godImageHover);
        this.godHoverImages[6] = (ImageView)this.godLayouts[6].findViewById(R.id.godImageHover);
        this.godHoverImages[7] = (ImageView)this.godLayouts[7].findViewById(R.id.godImageHover);
        this.godNameViews[0] = (TextView)this.godLayouts[0].findViewById(R.id.godName);
        this.godNameViews[1] = (TextView)this.godLayouts[1].findViewById(R.id.godName);
        this.godNameViews[2] = (TextView)this.godLayouts[2].findViewById(R.id.godName);
        this.godNameViews[3] = (TextView)this.godLayouts[3].findViewById(R.id.godName);
        this.godNameViews[4] = (TextView)this.godLayouts[4].findViewById(R.id.godName);
        this.godNameViews[5] = (TextView)this.godLayouts[5].findViewById(R.id.godName);
        this.godNameViews[6] = (TextView)this.godLayouts[6].findViewById(R.id.godName);
        this.godNameViews[7] = (TextView)this.godLayouts[7].findViewById(R.id.godName);
        String[] deityNames = this.getActivity().getResources().getStringArray(R.array.deities_list);

        // Expects deities_list to hold at least eight names, one per button.
        for(int index = 0; index < this.godImages.length; ++index) {
            this.godLayouts[index].setOnClickListener(this);
            // onClick reads this tag back as the index for selectGod.
            this.godLayouts[index].setTag(index);
            this.godImages[index].setImageResource(this.godIcons[index]);
            this.godHoverImages[index].setImageResource(this.godHoverIcons[index]);
            this.godNameViews[index].setText(deityNames[index]);
        }

        // Highlights the button at the current selectedIndex so that the toggle pair in selectGod
        // lands the highlight on the right button.
        this.toggleGodHighlight(this.godLayouts[this.selectedIndex]);
        this.currentAudios = new ArrayList();

        // Same 1-based id mapping as in onTrackItemClick.
        for(int trackIndex = 0; trackIndex < ((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraCount(); ++trackIndex) {
            this.currentAudios.add((Mantra)this.mantraStore.getAllTracks().get(((Integer)((MantraCategory)this.mantraStore.getGodPlaylists().get(this.selectedIndex)).getMantraIds().get(trackIndex)).intValue() - 1));
        }

        this.mantraAdapter.setActivity((MainActivityInterface)this.getActivity());
        this.mantraAdapter.setPlaylist((MantraCategory)this.deityGroups.get(this.selectedIndex), this.currentAudios);
        // The footer is inflated here rather than in the layout, since it must belong to the
        // ListView.
        View viewFooterText = View.inflate(this.getActivity(), R.layout.mantres_item_footer, null);
        View shuffleLockContainer = viewFooterText.findViewById(R.id.imageLockContainerShuffle);
        this.footerText = viewFooterText.findViewById(R.id.textFooter);
        this.shuffleIcon = viewFooterText.findViewById(R.id.ivShuffle);
        // The shuffle lock inside the footer is always hidden on this screen.
        shuffleLockContainer.setVisibility(View.GONE);

        // Added before setAdapter, which older Android versions require for footers.
        this.audioTracksList.addFooterView(viewFooterText);
        this.audioTracksList.setAdapter(this.mantraAdapter);
        this.footerText.setTag(AppUtils.updateFooter(mainActivity, currentAudios, this.footerText, shuffleIcon));
        this.audioTracksList.setOnItemClickListener((parent, itemView, position, id) -> {
            this.onTrackItemClick(parent, itemView, position, id);
        });
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            // 0 and 8 are View.VISIBLE and View.GONE: the lock is hidden when a SKU id exists and
            // shown when it does not.
            if (this.lockContainer.getVisibility() == 0) {
                this.lockContainer.setVisibility(8);
            }
        } else if (this.lockContainer.getVisibility() == 8) {
            this.lockContainer.setVisibility(0);
        }

        // Restores the saved deity; this reloads the list if the saved index differs from
        // selectedIndex.
        this.selectGod(AppSettings.getPendingIndex());
        // Posted to run on a later pass of the message queue, after the views set up above,
        // instead of scrolling at once.
        this.godScrollView.postDelayed(() -> {
            this.scrollToSelectedGod();
        }, 1L);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swaps the field for the store's shuffle list; later clears and adds in onTrackItemClick
        // act on that object.
        this.playlist = this.mantraStore.getShuffleList();
    }

    @Override
    public void onClick(View view) {
        // The tag is the button index set in bindData.
        this.selectGod((Integer)view.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the main activity to show the mantras main screen each time this fragment resumes.
        this.mainActivity.showMantrasMain();
        if (this.mantraAdapter != null) {
            this.mantraAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void inject() {
        ((BaseActivity)this.getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Refreshes rows after outside changes such as a download or purchase; it can hide the lock
     * but never shows it again.
     */
    @Override
    public void updateAdapter() {
        if (this.mantraAdapter != null) {
            this.mantraAdapter.notifyDataSetChanged();
        }

        // The null check covers a call that comes before setupViews has bound lockContainer.
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId()) && this.lockContainer != null && this.lockContainer.getVisibility() == 0) {
            this.lockContainer.setVisibility(8);
        }

    }
}
