/*
 * Holds the mantra catalogue and the playback state shared by the mantra screens. The constructor
 * loads every track and the playlist groups, each by its own numeric code, and sorts the weekday
 * group by localized day names. The collect methods derive de-duplicated god and week track lists
 * from those playlists, and getAudiosOfPlaylist resolves one playlist's ids to tracks. The
 * remaining fields record what is playing (playlist, audio, index, category, media player,
 * shuffle, repeat and play state), set and read through plain accessors. Playlist mantra ids are
 * one-based against the zero-based track list.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import app.moon.AppUtils;
import app.moon.RxBus;

import audio.AudioPlayer;

import ti.ShuffleStartedEvent;

public class MantraPlaylistManager
{
    public enum ListMode
    {
        PLAYLIST,
        WEEK,
        NEW
    }

    public enum MantraCategory
    {
        PLAYLIST,
        PLANET,
        GOD,
        WEEK,
        RADIO
    }

    public enum StreamSource
    {
        NORADIO,
        NORRIDOR,
        BANSURI
    }

    enum RepeatMode
    {
        ALL,
        NO,
        ONLYONE
    }

    public enum PlayState
    {
        PLAY,
        PAUSE
    }

    private String emptyMessage = "";

    private ArrayList planetPlaylists = new ArrayList();
    private ArrayList godPlaylists = new ArrayList();
    private ArrayList weekPlaylists = new ArrayList();
    private ArrayList weekdayPlaylists = new ArrayList();
    private ArrayList radioPlaylists = new ArrayList();
    private ArrayList shuffleList = new ArrayList();
    private ArrayList allTracks = new ArrayList();
    private ArrayList godAudios = new ArrayList();
    private ArrayList weekAudios = new ArrayList();
    private ArrayList filteredAudios = new ArrayList();
    private RxBus playerService;
    /**
     * Track-item lists for the add-tracks screen. AddTracksFragment clears and refills these same
     * objects, and its adapter flips their checked flags.
     */
    private ArrayList godTrackItems = new ArrayList();
    private ArrayList planetTrackItems = new ArrayList();
    /**
     * For Saving Current List and Current position
     */
    ListMode listMode = ListMode.PLAYLIST;
    private ui.MantraCategory currentPlaylist = null;
    private int selectedIndex = -1;
    private ui.Mantra currentAudio = null;
    /**
     * Starts at GOD and decides which track-item list the add-tracks adapter reads.
     */
    private MantraCategory category = MantraCategory.GOD;
    private MantraCategory currentCategory = null;
    private MantraCategory lastCategory = null;
    private MediaPlayer mediaPlayer;
    private boolean shuffleEnabled = false;
    private RepeatMode repeatMode = RepeatMode.NO;
    private PlayState playState = PlayState.PAUSE;

    public MantraPlaylistManager(Context context, AudioPlayer audioManager)
    {
        // The context must be the NavamsaApplication instance, or this cast throws
        // ClassCastException.
        playerService = ((NavamsaApplication) context).getScheduler();
        allTracks = AppUtils.loadAllMantras(context);
        planetPlaylists = AppUtils.loadPlaylists(context, 3);
        godPlaylists = AppUtils.loadPlaylists(context, 1);
        weekPlaylists = AppUtils.loadPlaylists(context, 2);
        // Only this group is reordered; the other groups keep the order the loader returns.
        weekdayPlaylists = sortByWeekday(context, AppUtils.loadPlaylists(context, 0));
        radioPlaylists = AppUtils.loadPlaylists(context, 5);

    }


    private void setShuffleList(ArrayList shuffleList)
    {
        this.shuffleList = shuffleList;
    }

    /**
     * Reorders in place and returns the same list. For the name at position i, it finds the first
     * playlist whose name contains that name and swaps it into slot i; a name with no match leaves
     * slot i untouched. Example: [Monday, Sunday] with names [Sunday, Monday] becomes [Sunday,
     * Monday] after the swap at i = 0, and at i = 1 the index already matches.
     */
    private static ArrayList reorderByNames(ArrayList groupDelegates, ArrayList names)
    {
        for (int i = 0; i < names.size(); i++)
        {
            int index = indexOfPlaylist(groupDelegates, (String) names.get(i));
            if (index != i)
            {
                if (index < 0)
                {
                    continue;
                }
                ui.MantraCategory item = (ui.MantraCategory) groupDelegates.get(index);
                groupDelegates.set(index, (ui.MantraCategory) groupDelegates.get(i));
                groupDelegates.set(i, item);
            }
        }
        return groupDelegates;
    }

    /**
     * Orders the playlists by the localized day-of-week names, starting with Sunday
     */

    public static ArrayList sortByWeekday(Context context, ArrayList delegateList)
    {
        ArrayList dayList = new ArrayList();
        dayList.add(context.getString(R.string.sunday));
        dayList.add(context.getString(R.string.monday));
        dayList.add(context.getString(R.string.tuesday));
        dayList.add(context.getString(R.string.wednesday));
        dayList.add(context.getString(R.string.thursday));
        dayList.add(context.getString(R.string.friday));
        dayList.add(context.getString(R.string.saturday));
        return reorderByNames(delegateList, dayList);
    }

    /**
     * Matching is a substring test in list order, so the first playlist whose name contains the
     * search text wins; returns -1 when none does.
     */
    private static int indexOfPlaylist(ArrayList groups, String name)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            if (((ui.MantraCategory) groups.get(i)).getName().contains(name))
            {
                return i;
            }
        }
        return -1;
    }

    private int getGodPlaylistCount()
    {
        return godPlaylists.size();
    }

    private int getWeekPlaylistCount()
    {
        return weekPlaylists.size();
    }


    /**
     * Appends to the godAudios field, which nothing here clears, and adds a track only if it is
     * not already in the list. Repeated calls therefore return the same list object with no
     * duplicates. Ids are one-based: id 1 takes getAllTracks().get(0).
     */
    ArrayList collectGodAudios()
    {
        for (int i = 0; i < getGodPlaylistCount(); i++)
        {
            for (int j = 0; j < ((ui.MantraCategory) getGodPlaylists().get(i)).getMantraCount(); j++)
            {
                // contains on an empty list is false anyway, so both branches add the same track;
                // the check only skips the search for the first one.
                if (godAudios.size() != 0)
                {
                    if (!godAudios.contains(getAllTracks().get(((ui.MantraCategory) getGodPlaylists().get(i)).getMantraIds().get(j).intValue() - 1)))
                    {
                        godAudios.add(getAllTracks().get(((ui.MantraCategory) getGodPlaylists().get(i)).getMantraIds().get(j).intValue() - 1));
                    }
                }
                else
                {
                    godAudios.add(getAllTracks().get(((ui.MantraCategory) getGodPlaylists().get(i)).getMantraIds().get(j).intValue() - 1));
                }
            }
        }
        return godAudios;
    }

    /**
     * Same accumulation and one-based lookup as collectGodAudios, applied to the week playlists
     * and collected into weekAudios.
     */
    ArrayList collectWeekAudios()
    {
        for (int i = 0; i < getWeekPlaylistCount(); i++)
        {
            for (int j = 0; j < ((ui.MantraCategory) getWeekPlaylists().get(i)).getMantraCount(); j++)
            {
                if (weekAudios.size() != 0)
                {
                    if (!weekAudios.contains(getAllTracks().get(((ui.MantraCategory) getWeekPlaylists().get(i)).getMantraIds().get(j).intValue() - 1)))
                    {
                        weekAudios.add(getAllTracks().get(((ui.MantraCategory) getWeekPlaylists().get(i)).getMantraIds().get(j).intValue() - 1));
                    }

                }
                else
                {
                    weekAudios.add(getAllTracks().get(((ui.MantraCategory) getWeekPlaylists().get(i)).getMantraIds().get(j).intValue() - 1));
                }
            }
        }
        return weekAudios;
    }


    boolean isShuffleEnabled()
    {
        return shuffleEnabled;
    }

    /**
     * Calls release on the stored player without a null check, so setMediaPlayer must have
     * supplied one.
     */
    public void releasePlayer()
    {
        mediaPlayer.release();
    }

    void setCurrentPlaylist(ui.MantraCategory mantraCategory)
    {
        this.currentPlaylist = mantraCategory;
    }

    void setCurrentCategory(MantraCategory category)
    {
        this.currentCategory = category;
    }

    void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public void setCurrentAudio(ui.Mantra currentAudio)
    {
        this.currentAudio = currentAudio;
    }


    void setMediaPlayer(MediaPlayer mediaPlayer)
    {
        this.mediaPlayer = mediaPlayer;
    }


    public void setPlayState(PlayState playState)
    {
        this.playState = playState;
    }


    public void setListMode(ListMode listMode)
    {
        this.listMode = listMode;
    }

    void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    void setShuffleEnabled(boolean shuffleEnabled)
    {
        this.shuffleEnabled = shuffleEnabled;
    }

    void setCategory(MantraCategory category)
    {
        this.category = category;
    }

    public void setFilteredAudios(ArrayList filteredAudios)
    {
        this.filteredAudios = filteredAudios;
    }

    void setEmptyMessage(String emptyMessage)
    {
        this.emptyMessage = emptyMessage;
    }

    void clearCurrentPlaylist()
    {
        this.setCurrentPlaylist(null);
    }


    /**
     * The player is stopped while it is playing and released in every case, a paused one too.
     * The field is cleared, so getMediaPlayer returns null afterwards.
     */
    public void stopPlayback(AudioManager manager, PlayerFragment.AudioFocusListener listener)
    {
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            releasePlayer();
        }
        mediaPlayer = null;

    }

    void clearCurrentAudio()
    {
        setCurrentAudio(null);
    }

    public ArrayList getGodTrackItems()
    {
        return godTrackItems;
    }

    public ArrayList getPlanetTrackItems()
    {
        return planetTrackItems;
    }

    ui.MantraCategory getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    MantraCategory getCurrentCategory()
    {
        return currentCategory;
    }

    int getSelectedIndex()
    {
        return selectedIndex;
    }

    ArrayList getGodPlaylists()
    {
        return godPlaylists;
    }

    ArrayList getWeekPlaylists()
    {
        return weekPlaylists;
    }

    ArrayList getShuffleList()
    {
        return shuffleList;
    }

    public ArrayList getRadioPlaylists()
    {
        return radioPlaylists;
    }


    public ArrayList<ui.MantraCategory> refreshWeekdays(Context context)
    {
        // Re-reads the day names from the context passed in, so the order follows the strings that
        // context resolves now.
        this.weekdayPlaylists = sortByWeekday(context, weekdayPlaylists);
        return weekdayPlaylists;
    }


    public ui.Mantra getCurrentAudio()
    {
        return currentAudio;
    }

    /**
     * The result follows the order of the playlist's ids. For each id the whole track list is
     * scanned, and a track matches when its index plus one equals the id: id 5 picks the track
     * whose getIndex is 4. An id that matches no track adds nothing.
     */
    public ArrayList getAudiosOfPlaylist(ui.MantraCategory playlist)
    {
        ArrayList selectedAudios = new ArrayList();
        for (int i = 0; i < playlist.getMantraIds().size(); i++)
        {
            for (int j = 0; j < this.getAllTracks().size(); j++)
            {
                ui.Mantra avt = this.getAllTracks().get(j);
                if (avt.getIndex() + 1 == playlist.getMantraIds().get(i).intValue())
                {
                    selectedAudios.add(avt);
                }

            }
        }
        return selectedAudios;
    }

    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    public PlayState getPlayState()
    {
        return playState;
    }

    public ListMode getListMode()
    {
        return listMode;
    }

    RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    /**
     * Clears the current audio and refills the shuffle list with the given tracks in random order.
     * It then asks the activity to start the playlist from position 0 and posts
     * ShuffleStartedEvent on the bus. With an empty track list the shuffle list keeps its previous
     * contents, but playback is still requested.
     */
    void playShuffled(List tracks, MainActivityInterface mainActivityInterface, ui.MantraCategory playlist, MantraCategory category)
    {
        this.getAllTracks();
        this.getTrackCount();
        this.setCurrentAudio(null);
        int n = 0;
        ArrayList list = this.getShuffleList();
        ArrayList shuffledList = new ArrayList(tracks);
        if (shuffledList.size() > 0)
        {
            final int trackCount = shuffledList.size();
            Integer[] shuffledTrackList = new Integer[trackCount];
            for (int index = 0; index < trackCount; index++)
            {
                shuffledTrackList[index] = index;
            }

            // Arrays.asList is backed by the array, so shuffling the list permutes
            // shuffledTrackList itself. Example: for three tracks the indices [0, 1, 2] may become
            // [2, 0, 1], giving the order t2, t0, t1.
            List newList = Arrays.asList(shuffledTrackList);
            Collections.shuffle(newList);

            shuffledTrackList = (Integer[]) newList.toArray(shuffledTrackList);

            // The same list object returned by getShuffleList is cleared and refilled, so anyone
            // holding it sees the new order.
            list.clear();

            for (int shuffledTrackIndex : shuffledTrackList)
            {
                list.add((ui.Mantra) shuffledList.get(shuffledTrackIndex));
            }
            setShuffleList(list);

        }

        mainActivityInterface.playAudioWithShuffle(playlist, n, category);
        playerService.post(new ShuffleStartedEvent());

    }

    int getTrackCount()
    {
        return allTracks.size();
    }

    public ArrayList<ui.Mantra> getAllTracks()
    {
        return allTracks;
    }

    MantraCategory getCategory()
    {
        return category;
    }

    public ArrayList getFilteredAudios()
    {
        return filteredAudios;
    }
}
