/*
 * Screen for creating a new mantra playlist or editing an existing one. bindData decides the mode
 * from the fragment arguments: in edit mode it preselects the playlist's mantras and hides the
 * name field; in create mode it proposes a free default name. Two lists, one grouped by god
 * playlists and one by week playlists, share a single selection that the adapters change through
 * addItem and read through contains. The radio buttons switch which list the ViewFlipper shows.
 * savePlaylist checks the name and selection, stores the category through the AudioPlayer and
 * reports the result to the main activity.
 */
package paladin.com.mantra.ui.mantras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;

import app.moon.AppUtils;

import audio.AudioPlayer;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.inject.Inject;

import keyboard.KeyboardUtils;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

import stickyheaders.StickyHeaderDecoration;

import ui.Mantra;
import ui.MantraCategory;

public class AddPlaylistFragment extends BaseFragment implements AddPlaylistAdapter.AddPlaylistClickListener, IMantrasNeedToUpdateFragment {

    /**
     * Stays null in create mode. In edit mode it is read from the arguments, and the same object
     * is then modified and saved, which is also how savePlaylist tells the two modes apart.
     */
    private MantraCategory selectedCategory = null;
    /**
     * One selection shared by both lists, so a mantra ticked in the god list also shows as ticked
     * in the planet list, as long as Mantra equality matches across them.
     */
    private ArrayList<Mantra> selectedMantras = new ArrayList<Mantra>();

    protected RecyclerView godRecycler;
    protected RecyclerView planetRecycler;

    protected AppCompatRadioButton godRadio;
    protected AppCompatRadioButton planetRadio;
    protected EditText newPlaylistEdit;
    protected ViewFlipper viewFlipper;
    protected SegmentedGroup segmentedGroup;
    protected LinearLayoutCompat nameLayout;

    @Inject
    protected AudioPlayer playlistManager;

    @Inject
    protected AddPlaylistAdapter godAdapter;

    @Inject
    protected AddPlaylistAdapter planetAdapter;

    @Inject
    protected MantraPlaylistManager appSettings;

    public AddPlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Both adapters receive the same full track list and differ only in their sections. Each
     * recycler gets a StickyHeaderDecoration built from its own adapter, and this fragment is the
     * click listener that toggles the shared selection.
     */
    private void setupRecyclerViews() {
        godRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        godRecycler.setItemAnimator(new DefaultItemAnimator());
        godAdapter.setClickListener(this);
        godRecycler.setAdapter(godAdapter);

        StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(godAdapter);
        godRecycler.addItemDecoration(stickyHeaderDecoration);

        planetRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        planetRecycler.setItemAnimator(new DefaultItemAnimator());
        planetAdapter.setClickListener(this);
        planetRecycler.setAdapter(planetAdapter);

        StickyHeaderDecoration stickyHeaderDecoration2 = new StickyHeaderDecoration(planetAdapter);
        planetRecycler.addItemDecoration(stickyHeaderDecoration2);

        godAdapter.setMantras(appSettings.getAllTracks());
        planetAdapter.setMantras(appSettings.getAllTracks());

        godAdapter.setSections(appSettings.getGodPlaylists());
        planetAdapter.setSections(appSettings.getWeekPlaylists());
    }

    /**
     * The analytics event is sent before validation, so it also fires when the save is refused
     * because the name or selection is empty.
     */
    public void savePlaylist() {
        String newNamePlaylist = newPlaylistEdit.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString("playlist_name", newNamePlaylist);
        AnalyticsManager.getInstance().getRouter().sendEvent("mantras_playlist_create_done", bundle);

        if (TextUtils.isEmpty(newNamePlaylist)) {
            AppUtils.showToast(getActivity(), R.string.sound_editplaylist_text_failed);
            return;
        }
        if (selectedMantras.isEmpty()) {
            AppUtils.showToast(getActivity(), R.string.sound_editplaylist_selected_mantras_failed);
            return;
        }

        // Reusing selectedCategory makes an edit overwrite the existing object rather than add a
        // second one. Type 4 is set in both modes.
        MantraCategory mantraCategory = selectedCategory != null ? selectedCategory : new MantraCategory();
        mantraCategory.setType(4);
        mantraCategory.setName(newNamePlaylist);

        ArrayList<Integer> mantraIds = new ArrayList<>();
        mantraIds.clear();
        // Stored ids are the mantra number plus one; for example, numbers 0 and 5 are saved as ids
        // 1 and 6.
        mantraIds.addAll(selectedMantras.stream().map(it -> it.getNumber() + 1).collect(Collectors.toList()));

        mantraCategory.setMantraIds(mantraIds);
        playlistManager.saveCategory(mantraCategory);

        // The same null check that chose the object here decides which success callback the main
        // activity receives.
        if (selectedCategory == null)
            mainActivity.successAddNewPlaylist(mantraCategory);
        else
            mainActivity.successAddOldPlaylist(mantraCategory);

    }

    @Override
    public void addItem(Mantra item) {
        // Works as a toggle: the first tap on a mantra adds it, a second tap removes it, so the
        // list never holds duplicates.
        if (!selectedMantras.contains(item)) selectedMantras.add(item);
        else selectedMantras.remove(item);
    }

    @Override
    public boolean contains(Mantra item) {
        return selectedMantras.contains(item);
    }

    /**
     * Called by the keyboard observer, so the cursor shows only while the keyboard is reported
     * open. The null guard covers calls that arrive before the views are found.
     */
    private void setNameCursorVisible(boolean hasFocus) {
        if (newPlaylistEdit != null)
            newPlaylistEdit.setCursorVisible(hasFocus);
    }


    /**
     * Child 0 of the flipper is the god list and child 1 the planet list. Unchecked events are
     * ignored because the other radio's checked event performs the switch.
     */
    private void onGodChecked(CompoundButton compoundButton, boolean checked) {
        if (checked) viewFlipper.setDisplayedChild(0);
    }

    private void onPlanetChecked(CompoundButton compoundButton, boolean checked) {
        if (checked) viewFlipper.setDisplayedChild(1);
    }

    /**
     * A null item leaves the fragment without arguments, which makes bindData take the create-mode
     * path.
     */
    public static Fragment newInstance(MantraCategory item) {
        Fragment fragment = new AddPlaylistFragment();
        if (item != null) {
            Bundle args = new Bundle();
            args.putParcelable("paladin.com.mantra.mantra.category", item);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * With a null view every field stays null, and bindData would then fail on its first
     * dereference, so views must be found before binding.
     */
    @Override
    protected void setupViews(View view) {
        if (view != null) {
            nameLayout = view.findViewById(R.id.layoutName);
            segmentedGroup = view.findViewById(R.id.segmented);
            godRadio = view.findViewById(R.id.radioGod);
            planetRadio = view.findViewById(R.id.radioPlanet);
            newPlaylistEdit = view.findViewById(R.id.editNewPlaylist);
            viewFlipper = view.findViewById(R.id.viewFlipperList);
            godRecycler = view.findViewById(R.id.recyclerViewAddPlaylistGod);
            planetRecycler = view.findViewById(R.id.recyclerViewAddPlaylistPlanet);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mantres_addplaylist_fragment;
    }

    @Override
    protected void bindData() {
        newPlaylistEdit.setTypeface(NavamsaApplication.from(getContext()).getFontMedium());
        godRadio.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        godRadio.setTypeface(NavamsaApplication.from(getContext()).getFontMedium());
        planetRadio.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        planetRadio.setTypeface(NavamsaApplication.from(getContext()).getFontMedium());

        KeyboardUtils.observeKeyboard(getActivity(), this::setNameCursorVisible);
        // Edit mode: the preselection is replaced with the category's current mantras, so the
        // lists open with them already ticked.
        if (getArguments() != null) {
            selectedCategory = getArguments().getParcelable("paladin.com.mantra.mantra.category");
            if (selectedCategory != null) {
                selectedMantras.clear();
                selectedMantras.addAll(playlistManager.getCategoryMantras(selectedCategory));
            }
        }

        if (selectedCategory != null) {
            nameLayout.setVisibility(View.GONE);
            newPlaylistEdit.setText(selectedCategory.getName());
        } else {
            nameLayout.setVisibility(View.VISIBLE);
            String addPlaylist = getString(R.string.sound_playlist_add_default_name);
            // Finds the first unused default name. If the base name B and "B 2" already exist, the
            // loop checks "B 2" and then "B 3", stops with count 3 and proposes "B 3". When B
            // itself is free, count stays 1 and no number is added.
            int count = 1;
            MantraCategory byName = playlistManager.findCategoryByName(addPlaylist);
            while (byName != null) {
                byName = playlistManager.findCategoryByName(String.format("%s %d", addPlaylist, ++count));
            }
            newPlaylistEdit.setText(String.format("%s%s", addPlaylist, count == 1 ? "" : String.format(" %d", count)));
        }
        godRadio.setOnCheckedChangeListener(this::onGodChecked);
        planetRadio.setOnCheckedChangeListener(this::onPlanetChecked);
        // Run after the selection is restored, so the adapters ask contains against the
        // preselected mantras when they first bind.
        setupRecyclerViews();
        mainActivity.showAddPlaylistToolbar();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);

    }

    /**
     * The null checks let this run even before injection has filled the adapters.
     */
    @Override
    public void updateAdapter() {
        if (godAdapter != null) godAdapter.notifyDataSetChanged();
        if (planetAdapter != null) planetAdapter.notifyDataSetChanged();
    }
}
