/*
 * Screen for picking tracks to add, with a segmented control that switches between god and planet
 * tracks. bindData takes the manager's two track-item lists and fills them once through the ALL
 * filter, then attaches the adapter. Later radio changes refill the visible list from one of the
 * two lists and set the manager's category, which the adapter uses to read and flip checked state.
 * The playlist manager must be injected before bindData runs.
 */
package paladin.com.mantra.ui.mantras;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import app.base.BaseActivity;
import app.base.BaseFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import paladin.com.mantra.R;

import ui.Mantra;

public class AddTracksFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, IMantrasNeedToUpdateFragment
{
    protected SegmentedGroup segmentedGroup;
    protected ListView listView;
    protected MantraPlaylistManager playlistManager;
    private AddTracksAdapter adapter;
    /**
     * The list object handed to the adapter. applyFilter clears and refills this same object
     * rather than replacing it, so the adapter always sees the current contents.
     */
    private ArrayList visibleTracks = new ArrayList<>();
    private ArrayList godTracks = new ArrayList<>();
    private ArrayList planetTracks = new ArrayList<>();
    private FilterType filter = FilterType.ALL;

    public static AddTracksFragment newInstance()
    {
        return new  AddTracksFragment();
    }

    @Override
    protected void setupViews(View rootView)
    {
        if (rootView != null)
        {
            segmentedGroup = rootView.findViewById(R.id.segmented);

            listView = rootView.findViewById(R.id.listAudio);

        }
    }


    @Override
    protected int getLayoutResId()
    {
        return R.layout.mantres_addtracks_fragment;
    }


    @Override
    protected void bindData()
    {
        // These are the manager's own list objects, so when the ALL branch clears the manager's
        // lists it also empties these before refilling them.
        godTracks = playlistManager.getGodTrackItems();
        planetTracks = playlistManager.getPlanetTrackItems();
        segmentedGroup.setOnCheckedChangeListener(this);
        // This runs before the adapter exists. Only the ALL branch, which never touches the
        // adapter, is safe at this point, and filter starts as ALL.
        applyFilter(filter);
        adapter = new AddTracksAdapter(visibleTracks);
        adapter.playlistManager = playlistManager;
        listView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {

        // Any other checked id leaves the visible list unchanged.
        switch (checkedId)
        {
            case R.id.radioGod:
                applyFilter(FilterType.GOD);
                break;
            case R.id.radioPlanet:
                applyFilter(FilterType.PLANET);
                break;
        }
    }



    public void applyFilter(FilterType type)
    {
        visibleTracks.clear();
        switch (type)
        {

            // The GOD and PLANET branches call adapter.notifyDataSetChanged, so they rely on
            // bindData having already created the adapter.
            case GOD:
                for(int i=0 ; i<godTracks.size(); i++)
                visibleTracks.add(godTracks.get(i));
                playlistManager.setCategory(MantraPlaylistManager.MantraCategory.GOD);
                adapter.notifyDataSetChanged();
                break;
            case PLANET:
                for(int i=0 ; i<planetTracks.size(); i++)
                    visibleTracks.add(planetTracks.get(i));
                playlistManager.setCategory(MantraPlaylistManager.MantraCategory.PLANET);
                adapter.notifyDataSetChanged();
                break;
            // Rebuilds both track-item lists from the manager's collected god and week audios with
            // every item unchecked, and shows the god ones. The visible rows are separate
            // TrackItem objects from those in godTracks but in the same order, so setting the
            // category to GOD below makes the adapter's position lookup hit the matching entry.
            case ALL:
                // These collections accumulate inside the manager and skip tracks already present,
                // so choosing ALL again returns the same tracks instead of doubling them.
                ArrayList<Mantra> mA = playlistManager.collectGodAudios();
                ArrayList<Mantra> wA = playlistManager.collectWeekAudios();
                playlistManager.getGodTrackItems().clear();
                playlistManager.getPlanetTrackItems().clear();
                playlistManager.setEmptyMessage(getString(R.string.empty));
                for(int i=0 ; i<mA.size(); i++)
                {
                    godTracks.add(new TrackItem(mA.get(i).getIndex(), mA.get(i).getName(), mA.get(i).getDuration(), Boolean.FALSE));
                    visibleTracks.add(new TrackItem(mA.get(i).getIndex(), mA.get(i).getName(), mA.get(i).getDuration(), Boolean.FALSE));
                }
                for(int i=0 ; i<wA.size(); i++)
                {
                    planetTracks.add(new TrackItem(wA.get(i).getIndex(), wA.get(i).getName(), wA.get(i).getDuration(), Boolean.FALSE));
                }

                playlistManager.setCategory(MantraPlaylistManager.MantraCategory.GOD);
                break;
        }
    }

    @Override
    protected void inject()
    {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    public enum FilterType
    {
        GOD,
        PLANET,
        ALL
    }

    @Override
    public void updateAdapter()
    {
        // The adapter is null until bindData has built it.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
