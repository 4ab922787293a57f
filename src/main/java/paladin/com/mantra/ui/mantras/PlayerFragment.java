/*
 * A bottom player panel for mantra audio: it binds the seek bar, time labels, title and control
 * buttons, and keeps them in step with the MediaPlayer held by the injected MantraPlaylistManager.
 * That manager also holds the selected index, playlist, category, repeat mode and play state,
 * which every method reads and writes. playMantra loads a bundled raw file, a remote mp3 or a
 * radio stream, requests audio focus and starts a 300 ms Handler loop that refreshes progress and
 * detects the end of a track; onTrackCompleted then picks what plays next. A second path, wired by
 * setTrackState, sends play, next, previous, repeat and seek to the activity's audio engine and
 * reports each action to analytics. setupViews must run before bindData, and bindData before the
 * methods that use the views or the mantras list.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import logging.Logger;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.MantraCategory;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.PlayState;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.RepeatMode;
import app.prefs.AppSettings;
import app.norridor.radio.NorridorRequests;
import app.moon.AppUtils;

import ui.Mantra;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private ImageView ivRepeat;

    private ImageView ivForward;

    private ImageView ivPlayPause;

    private ImageView ivRewind;

    private ImageView ivInfo;

    private SeekBar seekBar;

    private TextView tvElapsed;

    private TextView tvRemaining;

    private TextView tvName;

    private TextView tvOnline;

    private LinearLayoutCompat playerLayout;


    /**
     * Filled by inject(); used to refresh the visible list adapter and to open a mantra's
     * description.
     */
    @Inject
    protected
    MantrasNavigationManager navigation;

    /**
     * Shared playback state: selected index, playlist, category, repeat mode, play state and the
     * current MediaPlayer, read and written by almost every method here.
     */
    @Inject
    protected
    MantraPlaylistManager playerManager;

    /**
     * Raw list assigned from playerManager.getShuffleList() in bindData; indexes from
     * playerManager.getSelectedIndex() point into it and its elements are cast to Mantra.
     */
    private ArrayList mantras;
    /**
     * System audio service, fetched in bindData; needed for focus requests and passed to
     * playerManager.stopPlayback.
     */
    private AudioManager audioManager;
    /**
     * While non-null, startProgressUpdates posts to the handler; onTrackEnded and onDestroyView
     * interrupt it and set it to null.
     */
    private Thread playbackThread = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * progressUpdater runs there.
     */
    private Handler handler = new Handler();
    /**
     * One shared Runnable, so handler.removeCallbacks in onTrackEnded can cancel a pending update.
     */
    private Runnable progressUpdater = () -> update();

    /**
     * Both in milliseconds, as MediaPlayer reports them; refreshed by updateProgress and
     * restoreState.
     */
    private double currentPosition = 0;
    private double duration = 0;

    /**
     * duration minus currentPosition, set by updateProgress; update() treats 500 ms or less as the
     * end of the track.
     */
    private double remaining = 0;

    /**
     * True from the moment a drag on the seek bar starts until it ends; every programmatic
     * setProgress is skipped meanwhile so the thumb stays under the finger.
     */
    private boolean userSeeking = false;

    /**
     * Replaced on each focus request; a callback arriving at an older listener is ignored because
     * it is no longer this one.
     */
    private AudioFocusListener focusListener;
    private boolean hasAudioFocus = false;

    public PlayerFragment() {
    }

    /**
     * Runs on swipe-down and from onClose. closePlayer clears the shared state and stops the
     * engine first; switchSource then leaves radio, if that was the category, and lowers its
     * listener count.
     */
    private void close() {
        closePlayer();

        if (!userSeeking) {
            seekBar.setProgress((int) 0f);
        }
        navigation.updateCurrentAdapter();

        switchSource(MantraCategory.PLAYLIST);
    }

    /**
     * Clears the current audio, then moves forward only when the premium SKU id is non-empty and
     * the repeat mode is not ONLYONE, wrapping at the end: with 5 mantras, index 4 gives 0.
     * Otherwise the index is returned as it stands, including -1.
     */
    private int nextIndex() {
        int selectedIndex = playerManager.getSelectedIndex();

        playerManager.clearCurrentAudio();
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            if (playerManager.getRepeatMode() != RepeatMode.ONLYONE) {
                selectedIndex++;
                if (selectedIndex == mantras.size()) {
                    selectedIndex = 0;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Mirror of nextIndex: index 0 wraps to the last item, so with 5 mantras it gives 4; a stored
     * -1 also gives 4 under premium, because it is not above 0.
     */
    private int previousIndex() {
        int selectedIndex = playerManager.getSelectedIndex();

        playerManager.clearCurrentAudio();
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            if (playerManager.getRepeatMode() != RepeatMode.ONLYONE) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = mantras.size() - 1;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * A marquee TextView scrolls only while selected, so setSelected(true) is needed as well as
     * the ellipsize mode.
     */
    private void setupMarquee() {
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setHorizontallyScrolling(true);
        tvName.setSelected(true);
        AppUtils.setMarqueeSpeed(tvName, 50);
    }

    /**
     * The info button is hidden when this title equals the one navigation already shows, and
     * offered otherwise; showInfo still keeps it hidden for radio. TextUtils.equals treats two
     * nulls as equal.
     */
    private void updateTitle(String title) {
        if (TextUtils.equals(title, navigation.getCurrentTitle())) {
            hideInfoButton();
        } else {
            showInfo();
        }
    }

    /**
     * A null player, which MediaPlayer.create returns when creation fails, skips the focus request
     * but is still stored, clearing the manager's player.
     */
    private void requestFocusAndPlay(MediaPlayer player) {
        if (player != null) {
            focusListener = new AudioFocusListener(player, "Music");
            // Cleared before the request, so the focus listener acts on every callback.
            hasAudioFocus = false;

            // The result is only logged; playback goes ahead whether or not focus was granted.
            int res = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Log.d("Norridor", "Music request focus, result: " + res);
        }

        playerManager.setMediaPlayer(player);
    }

    /**
     * Body of the progress loop. It reschedules itself only in the final else branch, so the loop
     * stops when detached, when the state is not PLAY, when there is no player, or once a track is
     * judged finished.
     */
    private void update() {
        if (getActivity() == null) {
            return;
        }

        if (playerManager.getPlayState() == PlayState.PLAY) {
            // Restarts a player that stopped while the state still says PLAY.
            if (playerManager.getMediaPlayer() != null && !playerManager.getMediaPlayer().isPlaying()) {
                playerManager.getMediaPlayer().start();
                ivPlayPause.setImageResource(R.drawable.pause);
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() ->
                        updateProgress());
            }
            if (playerManager.getMediaPlayer() != null) {
                int dur = playerManager.getMediaPlayer().getDuration();
                int pos = playerManager.getMediaPlayer().getCurrentPosition();

                // A track counts as finished only when its length is known (above 0) and either
                // remaining, as last computed by updateProgress, is 500 ms or less, or the
                // position has reached the length. With a 180000 ms track at 179600 ms, remaining
                // is 400, so completion runs and the loop ends; a new track restarts it.
                if (dur > 0 && (remaining <= 500 || dur <= pos)) {
                    // Track finished
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() ->
                                onTrackCompleted());
                    }
                } else {
                    startProgressUpdates();
                }
            }
        }
    }

    private void onTrackCompleted() {
        onTrackCompleted(playerManager.getMediaPlayer());
    }

    /**
     * Returns early until setupViews has bound the views; with no player both values fall back to
     * 0, so the labels read 00:00.
     */
    private void updateProgress() {
        if (seekBar == null || tvElapsed == null || tvRemaining == null)
            return;

        if (playerManager.getMediaPlayer() != null) {
            currentPosition = playerManager.getMediaPlayer().getCurrentPosition();
            duration = playerManager.getMediaPlayer().getDuration();
        } else {
            currentPosition = 0;
            duration = 0;
        }

        remaining = duration - currentPosition;

        seekBar.setMax((int) duration);
        // Minutes are whole minutes of the value; seconds are total seconds minus those minutes
        // times 60. 125000 ms gives 2 and 125 - 120 = 5, so "02:05"; a remaining 55000 ms shows
        // "-00:55".
        setElapsedText(String.format(com.prolificinteractive.materialcalendarview.AppLocale.get(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))));
        setRemainingText((String.format(com.prolificinteractive.materialcalendarview.AppLocale.get(),
                "-%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) remaining),
                TimeUnit.MILLISECONDS.toSeconds((long) remaining) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) remaining)))));

        if (!userSeeking) {
            seekBar.setProgress((int) currentPosition);
        }
    }

    /**
     * paused starts true, so a call with neither force nor firstPlay toggles the existing player
     * instead of loading a track. Both flags do the same reset, storing list, position and
     * category. When neither is set, the list and position arguments are ignored and the stored
     * index is used. The index always points into the fragment's mantras list.
     */
    private void playMantra(ui.MantraCategory list, int position, MantraCategory category, boolean firstPlay, boolean force) {
        boolean paused = true;

        // Must run before the category is overwritten below, because it compares the new category
        // with the old one.
        stopRadioIfLeaving(category);

        if (force) {
            paused = false;
            playerManager.clearCurrentAudio();
            playerManager.clearCurrentPlaylist();

            playerManager.setCurrentPlaylist(list);
            playerManager.setSelectedIndex(position);
            playerManager.setCurrentCategory(category);
        }

        if (firstPlay) {
            paused = false;
            playerManager.clearCurrentAudio();
            playerManager.clearCurrentPlaylist();

            playerManager.setCurrentPlaylist(list);
            playerManager.setSelectedIndex(position);
            playerManager.setCurrentCategory(category);
        }

        // A missing player, or one whose duration is 0, cannot be toggled, so the track is loaded
        // fresh instead.
        if (playerManager.getMediaPlayer() != null) {
            if (paused) {
                if (playerManager.getMediaPlayer().getDuration() == 0) {
                    paused = false;
                }
            }
        } else {
            paused = false;
        }

        // Nothing checks the index here; an out-of-range value throws from ArrayList.get, outside
        // the try block below.
        int index = playerManager.getSelectedIndex();
        updateTitle(((Mantra) mantras.get(index)).getTitle());
        playerManager.setCurrentAudio((Mantra) mantras.get(index));

        if (!paused) {
            setTitle(((Mantra) mantras.get(index)).getTitle());

            try {
                // Radio: a streaming player is prepared asynchronously, and togglePlayback starts
                // or pauses it once ready, depending on the play state at that moment. Repeat,
                // previous and info make no sense for a stream, so they are hidden.
                if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
                    String url = playerManager.getCurrentAudio().getStreamUrl();

                    if (!TextUtils.isEmpty(url)) {
                        ivRepeat.setVisibility(View.INVISIBLE);
                        ivRewind.setVisibility(View.INVISIBLE);
                        ivInfo.setVisibility(View.INVISIBLE);
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.setOnPreparedListener((mp) -> togglePlayback(mp));
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            // A bad URL is only printed; the player is still shown and stored by
                            // the lines below.
                            e.printStackTrace();
                        }

                        mainActivity.showPlayer();
                        requestFocusAndPlay(mediaPlayer);
                    }
                } else {
                    ivRepeat.setVisibility(View.VISIBLE);
                    ivRewind.setVisibility(View.VISIBLE);
                    ivInfo.setVisibility(View.VISIBLE);

                    // The previous player is handed to playerManager.stopPlayback, with the
                    // current focus listener, before a new one is created.
                    playerManager.stopPlayback(audioManager, focusListener);
                    // The full track record is looked up by key; a missing entry throws here and
                    // lands in the catch below.
                    Mantra currentPlaying = playerManager.getAllTracks().get(((Mantra) mantras.get(index)).getKey());
                    // A non-zero source type means a bundled raw resource named by getRawName;
                    // getIdentifier returns 0 for an unknown name, and then nothing plays.
                    if (currentPlaying.getSourceType() != 0) {
                        String rawName = currentPlaying.getRawName();
                        if (getActivity() != null) {
                            int id = getResources().getIdentifier(rawName, "raw", getActivity().getPackageName());
                            if (id > 0) {
                                mainActivity.showPlayer();
                                requestFocusAndPlay(MediaPlayer.create(getActivity(), id));
                            }
                        }
                    } else {
                        // Otherwise the file is streamed from base URL B and title T as B/T.mp3;
                        // with no base URL the player is torn down and the download dialog is
                        // shown.
                        if (!TextUtils.isEmpty(currentPlaying.getBaseUrl())) {
                            mainActivity.showPlayer();
                            requestFocusAndPlay(MediaPlayer.create(getActivity(),
                                    Uri.parse(playerManager.getAllTracks().get(((Mantra) mantras.get(index)).getKey()).getBaseUrl() + "/" + playerManager.getAllTracks().get(((Mantra) mantras.get(index)).getKey()).getTitle() + ".mp3")));
                        } else {
                            resetPlayer();
                            mainActivity.controlMantrasDownloadDialog();
                        }
                    }
                }
                // Radio's state is set by togglePlayback once the stream is prepared, not here.
                if (playerManager.getCurrentCategory() != MantraCategory.RADIO) {
                    playerManager.setPlayState(PlayState.PLAY);
                }
            } catch (Exception e) {
                Logger.log(getClass().getSimpleName(), e.getMessage());
            }

            // MediaPlayer.create returns a prepared player, so start() can be called at once; the
            // progress loop is started here for non-radio tracks.
            if (playerManager.getCurrentCategory() != MantraCategory.RADIO) {
                if (playerManager != null && playerManager.getMediaPlayer() != null) {
                    playerManager.getMediaPlayer().start();
                    ivPlayPause.setImageResource(R.drawable.pause);
                }
                updateProgress();
                startProgressUpdates();
            }

        } else {
            // Toggle path: the same track is paused or resumed without reloading.
            mainActivity.showPlayer();
            if (playerManager.getMediaPlayer() != null) {
                if (playerManager.getMediaPlayer().isPlaying()) {
                    playerManager.setPlayState(PlayState.PAUSE);
                    playerManager.getMediaPlayer().pause();
                    ivPlayPause.setImageResource(R.drawable.play);
                } else {
                    playerManager.setPlayState(PlayState.PLAY);
                    playerManager.getMediaPlayer().start();
                    ivPlayPause.setImageResource(R.drawable.pause);
                    // Resuming must restart the loop, because update() stops rescheduling once the
                    // state is not PLAY.
                    updateProgress();
                    startProgressUpdates();
                }
            }
        }
    }

    /**
     * Full stop: resetPlayer tears down the player and hides the panel. stopRadioIfLeaving(null)
     * treats null as leaving, so the radio count drops when radio was playing. That check has to
     * come before the category is cleared at the end.
     */
    void stopPlayback() {
        resetPlayer();
        if (!userSeeking) {
            seekBar.setProgress(0);
        }

        stopRadioIfLeaving(null);

        ivPlayPause.setImageResource(R.drawable.play);


        if (playerManager.getSelectedIndex() != -1) {
            playerManager.setCurrentAudio(null);
            playerManager.setSelectedIndex(-1);
        }
        if (playerManager.getCurrentPlaylist() != null) {
            playerManager.setCurrentPlaylist(null);
        }
        playerManager.setCurrentCategory(null);
        navigation.updateCurrentAdapter();

    }

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    /**
     * The audio service is the one engine: when it is not playing, its own toggle resumes what it
     * has loaded (after a focus loss, for instance); when it plays, only the controls are shown
     * again. The state is then forced to PLAY.
     */
    void resumePlayback() {
        if (!mainActivity.getAudioManager().isPlaying()) {
            mainActivity.getAudioManager().setStreamSource(mainActivity.getAudioManager().getStreamSource());
        }
        playerManager.setPlayState(PlayState.PLAY);
        int position = playerManager.getSelectedIndex();
        // Reads the selected index against the mantras list, as pausePlayback does.
        AppUtils.isValidIndex(mantras, position);

        if (ivPlayPause != null) {
            ivPlayPause.setImageResource(R.drawable.pause);
        }

        if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
            mainActivity.radioSetPlayButton();
        }
    }

    /**
     * The media player is paused only when one is set.
     */
    private void pausePlayback() {
        if (playerManager.getMediaPlayer() != null) {
            playerManager.getMediaPlayer().pause();
        }
        playerManager.setPlayState(PlayState.PAUSE);
        int index = playerManager.getSelectedIndex();
        AppUtils.isValidIndex(mantras, index);

        if (ivPlayPause != null) {
            ivPlayPause.setImageResource(R.drawable.play);
        }
        if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
            mainActivity.radioSetPlayButton();
        }
    }

    /**
     * Posts the loop with the same 300 ms delay that startProgressUpdates uses.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 300);
    }

    /**
     * The event name is read before setStreamSource runs, so it names the action this click is
     * about to take: a playing engine reports "mantra_player_pause".
     */
    private void onAudioButtonClick(MantraPlaylistManager.StreamSource source, View v) {
        Bundle payload = new Bundle();
        String event;
        if (mainActivity.getAudioManager().isPlaying()) {
            event = "mantra_player_pause";
        } else {
            event = "mantra_player_play";
        }

        payload.putString("mantra_name", tvName.getText().toString());
        AnalyticsManager.getInstance().getRouter().sendEvent(event, payload);

        mainActivity.getAudioManager().setStreamSource(source);
    }

    /**
     * The title is read before playNext, so the event names the track being left.
     */
    private void onNextClick(View v) {
        Bundle payload = new Bundle();
        payload.putString("mantra_name", tvName.getText().toString());
        AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_next", payload);

        mainActivity.getAudioManager().playNext();
    }

    /**
     * As with next, the event carries the title of the track being left.
     */
    private void onPreviousClick(View v) {
        Bundle payload = new Bundle();
        payload.putString("mantra_name", tvName.getText().toString());
        AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_previous", payload);

        mainActivity.getAudioManager().playPrevious();
    }

    /**
     * The repeat mode cycles OFF -> ALL -> ONE -> OFF. ALL shows repeat_on, ONE shows repeat_one
     * and OFF shows repeat_off. The loop value sent to analytics is 1, 2 and 0 for those icons. An unknown
     * mode changes nothing and reports 0.
     */
    private void onRepeatClick(View v) {
        // These are the engine's Player repeat modes, kept apart from playerManager's RepeatMode,
        // which onClick and onTrackCompleted use.
        int loop = 0;
        int repeat = mainActivity.getAudioManager().getRepeatMode();
        switch (repeat) {
            case Player.REPEAT_MODE_OFF:
                ivRepeat.setImageResource(R.drawable.repeat_on);
                mainActivity.getAudioManager().setRepeatMode(Player.REPEAT_MODE_ALL);

                loop = 1;
                break;
            case Player.REPEAT_MODE_ONE:
                ivRepeat.setImageResource(R.drawable.repeat_off);
                mainActivity.getAudioManager().setRepeatMode(Player.REPEAT_MODE_OFF);
                loop = 0;
                break;
            case Player.REPEAT_MODE_ALL:
                ivRepeat.setImageResource(R.drawable.repeat_one);
                mainActivity.getAudioManager().setRepeatMode(Player.REPEAT_MODE_ONE);
                loop = 2;
                break;
        }

        Bundle payload = new Bundle();
        payload.putString("mantra_name", tvName.getText().toString());
        payload.putInt("loop", loop);
        AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_loop", payload);
    }

    /**
     * Chooses what follows a finished track. Radio fetches a fresh stream. Premium with ONLYONE
     * replays the same index; other modes advance, wrap to 0 under ALL at the end, or rewind and
     * pause under NO. Without premium, NO rewinds and pauses, and any other mode replays the same
     * track. With premium, ALL and 3 tracks, index 2 becomes 3, which equals the size, so index 0
     * plays.
     */
    private void onTrackCompleted(MediaPlayer player) {
        //Radio streaming
        if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
            stopAndReset();
            NorridorRequests.fetchMantra(mantras, mainActivity);
            return;
        }

        //Premium loop stream
        if (!TextUtils.isEmpty(AppSettings.getGoldYearSkuId())) {
            if (playerManager.getRepeatMode() == RepeatMode.ONLYONE) {
                int index = playerManager.getSelectedIndex();
                // firstPlay and force both set, so playMantra resets the manager and reloads even
                // when a player exists.
                playMantra(playerManager.getCurrentPlaylist(), index, playerManager.getCurrentCategory(), true, true);
            } else {
                int index = playerManager.getSelectedIndex();

                playerManager.setCurrentAudio(null);
                index = index + 1;
                if (index != mantras.size()) {
                    // force alone is enough to load the new index; firstPlay stays false.
                    playMantra(playerManager.getCurrentPlaylist(), index, playerManager.getCurrentCategory(), false, true);
                } else {
                    if (playerManager.getRepeatMode() == RepeatMode.ALL || playerManager.getRepeatMode() == RepeatMode.ONLYONE) {
                        playMantra(playerManager.getCurrentPlaylist(), 0, playerManager.getCurrentCategory(), false, true);
                    } else {
                        if (player != null) {
                            player.pause();
                        }

                        if (!userSeeking) {
                            seekBar.setProgress(0);
                        }
                        if (playerManager.getMediaPlayer() != null) {
                            // The bar was set to 0 just above unless the user is dragging, so this
                            // normally rewinds to the start.
                            playerManager.getMediaPlayer().seekTo(seekBar.getProgress());
                        }
                        ivPlayPause.setImageResource(R.drawable.play);
                        playerManager.setPlayState(PlayState.PAUSE);

                        navigation.updateCurrentAdapter();
                    }
                }
            }
        } else {

            if (playerManager.getRepeatMode() == RepeatMode.NO) {
                if (playerManager.getMediaPlayer() != null) {
                    playerManager.getMediaPlayer().seekTo(0);
                    if (!userSeeking) {
                        seekBar.setProgress(playerManager.getMediaPlayer().getCurrentPosition());
                    }

                    playerManager.getMediaPlayer().pause();
                }
                updateProgress();
                ivPlayPause.setImageResource(R.drawable.play);
                playerManager.setPlayState(PlayState.PAUSE);

            } else {
                int index = playerManager.getSelectedIndex();
                playMantra(playerManager.getCurrentPlaylist(), index, playerManager.getCurrentCategory(), true, true);
            }
        }


        // The current audio is derived again from whatever index playback ended on; an invalid
        // index such as -1 after a reset leaves it cleared.
        playerManager.clearCurrentAudio();
        int index = playerManager.getSelectedIndex();
        if (AppUtils.isValidIndex(mantras, index)) {
            playerManager.setCurrentAudio((Mantra) mantras.get(index));
        }

        navigation.updateCurrentAdapter();
    }

    /**
     * The host activity must be a BaseActivity and attached when this runs, or the cast and the
     * component lookup fail.
     */
    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mantres_player_fragment;
    }

    /**
     * Each view is looked up on every call, so a recreated view is bound again.
     */
    @Override
    protected void setupViews(View view) {
        if (view != null) {
            playerLayout = view.findViewById(R.id.linPlayer);
            tvName = view.findViewById(R.id.textAudioName);
            tvRemaining = view.findViewById(R.id.textAudioLeng);
            tvElapsed = view.findViewById(R.id.textAudioTime);
            ivRepeat = view.findViewById(R.id.imageAudioRepeat);
            ivRewind = view.findViewById(R.id.imageAudioRewind);
            ivPlayPause = view.findViewById(R.id.imageAudioPlay);
            ivForward = view.findViewById(R.id.imageAudioForward);
            ivInfo = view.findViewById(R.id.imageAudioInfo);
            seekBar = view.findViewById(R.id.seekBarLeng);
            tvOnline = view.findViewById(R.id.tvOnline);
        }
    }

    /**
     * title must not be null, since equals is called on it; stopAndReset passes an empty string to
     * clear the label.
     */
    void setTitle(String title) {
        String current = tvName.getText().toString();
        if (!title.equals(current)) {
            tvName.setText(title);
        }
    }

    @Override
    protected void bindData() {
        // The thread has no task, so it ends at once; what matters is that playbackThread is
        // non-null, which lets startProgressUpdates post to the handler.
        playbackThread = new Thread("MyHandlerThread");
        playbackThread.start();

        AppUtils.blinkView(true, tvOnline, 1500, 20);

        setupMarquee();

        // Must be set before any playMantra call, which requests focus through it.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        ivInfo.setOnClickListener((view) -> {
            Bundle payload = new Bundle();
            payload.putString("mantra_name", tvName.getText().toString());
            AnalyticsManager.getInstance().getRouter().sendEvent("mantra_description_view", payload);

            // The description uses the engine's current mantra, not playerManager's selection.
            Mantra selectedMantra = mainActivity.getAudioManager().getCurrentMantra();

            navigation.showInfo(selectedMantra);
            hideInfoButton();
        });

        // Methods that index mantras depend on this assignment, so they must not run before
        // bindData.
        mantras = playerManager.getShuffleList();

        // When the view is rebuilt while audio keeps playing, the panel is shown again and the
        // loop restarted.
        if (playerManager.getMediaPlayer() != null) {
            mainActivity.showPlayer();
            if (playerManager.getMediaPlayer().isPlaying()) {
                startProgressUpdates();
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            // The seek bar's max is a duration in milliseconds, so its progress is sent as a
            // millisecond position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;

                mainActivity.getAudioManager().seekTo(PlayerFragment.this.seekBar.getProgress());
                Bundle payload = new Bundle();
                payload.putString("mantra_name", tvName.getText().toString());
                payload.putInt("play_from", PlayerFragment.this.seekBar.getProgress());
                AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_move", payload);
            }
        });

        playerLayout.setOnTouchListener(new SwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeDown() {
                close();
            }
        });
    }

    /**
     * When playbackThread is null it stores a new Thread that is never started and posts nothing,
     * so the next call is the one that posts.
     */
    private void startProgressUpdates() {
        if (playbackThread == null) {
            playbackThread = new Thread(() -> scheduleProgressUpdate());
            return;
        }

        // update() calls back here while playing, which keeps the 300 ms loop going.
        handler.postDelayed(progressUpdater, 300);
    }

    /**
     * Used when a radio stream ends or is skipped; the player reference is cleared even when none
     * was set, and the labels return to zero.
     */
    void stopAndReset() {
        if (playerManager.getMediaPlayer() != null) {
            playerManager.getMediaPlayer().pause();
            playerManager.releasePlayer();
        }
        playerManager.setMediaPlayer(null);

        setTitle("");
        setElapsedText(getString(R.string.time_zero_zero));
        setRemainingText(getString(R.string.time_zero_zero));
    }

    /**
     * Tears everything down: notifications, labels, the player and its focus, the selection and
     * the playlist, then hides the panel. The play state is set to PAUSE before the radio button
     * is refreshed so it shows play.
     */
    private void resetPlayer() {
        mainActivity.cancelNotifications();
        setElapsedText(getString(R.string.time_zero_zero));
        setRemainingText(getString(R.string.time_zero_zero));

        if (playerManager.getMediaPlayer() != null) {
            playerManager.getMediaPlayer().stop();
        }

        playerManager.stopPlayback(audioManager, focusListener);

        playerManager.setPlayState(PlayState.PAUSE);
        if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
            mainActivity.radioSetPlayButton();
        }
        if (playerManager.getSelectedIndex() != -1) {
            playerManager.setCurrentAudio(null);
            playerManager.setSelectedIndex(-1);
        }
        if (playerManager.getCurrentPlaylist() != null) {
            playerManager.setCurrentPlaylist(null);
        }
        navigation.updateCurrentAdapter();

        ivPlayPause.setImageResource(R.drawable.play);
        mainActivity.hidePlayer();
    }

    /**
     * Lowers the radio listener count only when the current category is RADIO and the target
     * differs; null counts as different. RADIO to PLAYLIST counts down; RADIO to RADIO does
     * nothing.
     */
    private void stopRadioIfLeaving(MantraCategory list) {
        MantraCategory current = playerManager.getCurrentCategory();
        if (list != current && current == MantraCategory.RADIO) {
            decrementRadioCount();
            setOnlineVisibility(false);
        }
    }

    /**
     * Negative indexes and premium tracks that are not loaded both stop playback and report true.
     * After stopPlayback the index is -1; without premium nextIndex keeps -1, so the next click
     * stops again instead of playing.
     */
    private boolean checkMantraUnavailable(int index) {
        boolean unavailable = false;
        if (index < 0) {
            stopPlayback();
            unavailable = true;
        } else {
            Mantra current = Mantra.class.cast(playerManager.getAllTracks().get((((Mantra) mantras.get(index))).getKey()));
            if (!mainActivity.checkIsPremiumMantraLoaded(current)) {
                stopPlayback();
                unavailable = true;
            }
        }

        return unavailable;
    }

    /**
     * Counts are kept as strings, one per stream source, and Integer.parseInt throws on a
     * non-numeric value; any other source changes no count, but the activity is still told to
     * refresh.
     */
    private void decrementRadioCount() {
        if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.NORRIDOR) {
            int onlineCount = Integer.parseInt(AppSettings.getRadioOnlineCount());
            onlineCount--;
            AppSettings.setRadioOnlineCount(String.valueOf(onlineCount));
        }

        if (mainActivity.getAudioManager().getStreamSource() == MantraPlaylistManager.StreamSource.BANSURI) {
            int onlineCount = Integer.parseInt(AppSettings.getRadioBansuriOnlineCount());
            onlineCount--;
            AppSettings.setRadioBansuriOnlineCount(String.valueOf(onlineCount));
        }

        mainActivity.radioOnlineCountUpdate();
    }

    void refreshPlaylist() {
        navigation.updateCurrentAdapter();
    }

    /**
     * Leaves radio if needed and records the playlist and index, then hands the fragment's mantras
     * list and the position to the activity engine as a non-radio source.
     */
    void playMantraNoRadio(ui.MantraCategory list, int position, MantraCategory category, boolean firstPlay, boolean force) {
        switchSource(category);
        playerManager.setCurrentPlaylist(list);
        playerManager.setSelectedIndex(position);
        mainActivity.getAudioManager().play(MantraPlaylistManager.StreamSource.NORADIO, mantras, position);
    }

    /**
     * The blink animation is started and stopped together with the label's visibility.
     */
    void setOnlineVisibility(boolean visible) {
        if (visible) {
            tvOnline.setVisibility(View.VISIBLE);
            AppUtils.blinkView(true, tvOnline, 1500, 20);
        } else {
            tvOnline.setVisibility(View.GONE);
            AppUtils.blinkView(false, tvOnline, 1500, 20);
        }
    }

    public void onClose() {
        close();
    }

    /**
     * Only a player that is still playing is stopped; in that case pending updates are removed and
     * playbackThread is cleared, so startProgressUpdates posts nothing until called again.
     */
    void onTrackEnded() {
        if (ivPlayPause != null) {
            ivPlayPause.setImageResource(R.drawable.play);
        }

        playerManager.setPlayState(PlayState.PAUSE);
        if (playerManager.getMediaPlayer() != null && playerManager.getMediaPlayer().isPlaying()) {
            playerManager.getMediaPlayer().stop();
            handler.removeCallbacks(progressUpdater);
            if (playbackThread != null) {
                playbackThread.interrupt();
                playbackThread = null;
            }
        }
    }

    /**
     * Restores the panel after its view returns: the repeat icon from playerManager's mode and the
     * seek bar from the player. remaining is the full duration until the next updateProgress. With
     * no player, position and duration keep their last values.
     */
    void restoreState() {
        switch (playerManager.getRepeatMode()) {
            case NO:
                ivRepeat.setImageResource(R.drawable.repeat_off);
                break;
            case ALL:
                ivRepeat.setImageResource(R.drawable.repeat_on);
                break;
            case ONLYONE:
                ivRepeat.setImageResource(R.drawable.repeat_one);
                break;
        }

        startProgressUpdates();
        if (playerManager.getMediaPlayer() != null) {
            currentPosition = playerManager.getMediaPlayer().getCurrentPosition();
            duration = playerManager.getMediaPlayer().getDuration();
        }
        remaining = duration;
        ivPlayPause.setImageResource(R.drawable.pause);

        int index = playerManager.getSelectedIndex();
        if (AppUtils.isValidIndex(mantras, index)) {
            if (index < mantras.size()) {
                setTitle(((Mantra) mantras.get(index)).getTitle());
            }
            updateTitle(((Mantra) mantras.get(index)).getTitle());
        }

        seekBar.setMax((int) duration);
        if (!userSeeking) {
            seekBar.setProgress((int) currentPosition);
        }
    }

    /**
     * Loading hides the track controls and shows the blinking online label; the other case
     * restores them, and info returns only through updateTitle, which keeps it hidden for radio.
     */
    void setTrackError(boolean loading, String mantraName) {
        if (loading) {
            ivRewind.setVisibility(View.INVISIBLE);
            ivInfo.setVisibility(View.INVISIBLE);
            ivRepeat.setVisibility(View.INVISIBLE);
            setOnlineVisibility(true);
        } else {
            ivRewind.setVisibility(View.VISIBLE);
            updateTitle(mantraName);
            ivRepeat.setVisibility(View.VISIBLE);
            setOnlineVisibility(false);
        }
    }

    /**
     * title carries a playback status string; only the playing and loading states show the pause
     * icon. The click listeners are set again on each call, so they hold the latest source.
     */
    void setTrackState(String title, MantraPlaylistManager.StreamSource source) {
        if (title.equals("PlaybackStatus_PLAYING") ||
                title.equals("PlaybackStatus_LOADING")) {
            ivPlayPause.setImageResource(R.drawable.pause);
        } else {
            ivPlayPause.setImageResource(R.drawable.play);
        }

        ivPlayPause.setOnClickListener((view) -> onAudioButtonClick(source, view));
        ivForward.setOnClickListener((view) -> onNextClick(view));
        ivRewind.setOnClickListener((view) -> onPreviousClick(view));
        ivRepeat.setOnClickListener((view) -> onRepeatClick(view));
    }

    /**
     * Driven by the engine; updates only the seek bar, not the time labels, and casts both values
     * to int.
     */
    void updateProgress(long currentPosition, long duration) {
        seekBar.setMax((int) duration);
        if (!userSeeking) {
            seekBar.setProgress((int) currentPosition);
        }
    }

    void showInfo() {
        if (playerManager.getCurrentCategory() != MantraCategory.RADIO) {
            ivInfo.setVisibility(View.VISIBLE);
        }
    }

    void hideInfoButton() {
        ivInfo.setVisibility(View.GONE);
    }

    void setElapsedText(String text) {
        tvElapsed.setText(text);
    }

    void setRemainingText(String text) {
        tvRemaining.setText(text);
    }

    @Override
    public void onDestroyView() {
        // Clearing the field means startProgressUpdates must run twice more before it posts again.
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }
        super.onDestroyView();
    }

    /**
     * Forward on radio drops the stream and fetches another; otherwise the next index is checked
     * and played. Each repeat branch refreshes the adapter and returns early. Rewind clears the
     * seek bar first, then plays the previous index.
     */
    @Override
    public void onClick(View v) {
        boolean errorPlaying = true;
        switch (v.getId()) {
            case R.id.imageAudioForward:
                if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
                    if (playerManager.getMediaPlayer() != null) {
                        playerManager.getMediaPlayer().pause();
                    }
                    stopAndReset();
                    NorridorRequests.fetchMantra(mantras, mainActivity);
                } else {
                    int index = nextIndex();
                    errorPlaying = checkMantraUnavailable(index);
                    if (!errorPlaying) {
                        playMantra(playerManager.getCurrentPlaylist(), index, playerManager.getCurrentCategory(), false, true);
                    }
                }
                break;
            case R.id.imageAudioRepeat:
                switch (playerManager.getRepeatMode()) {
                    case NO:
                        ivRepeat.setImageResource(R.drawable.repeat_on);
                        playerManager.setRepeatMode(RepeatMode.ALL);
                        navigation.updateCurrentAdapter();
                        return;
                    case ALL:
                        ivRepeat.setImageResource(R.drawable.repeat_one);
                        playerManager.setRepeatMode(RepeatMode.ONLYONE);
                        navigation.updateCurrentAdapter();
                        return;
                    case ONLYONE:
                        ivRepeat.setImageResource(R.drawable.repeat_off);
                        playerManager.setRepeatMode(RepeatMode.NO);
                        navigation.updateCurrentAdapter();
                        return;
                    default:
                        navigation.updateCurrentAdapter();
                        return;
                }
            case R.id.imageAudioRewind:
                if (!userSeeking) {
                    seekBar.setProgress(0);
                }

                int index = previousIndex();
                errorPlaying = checkMantraUnavailable(index);
                if (!errorPlaying) {
                    playMantra(playerManager.getCurrentPlaylist(), index, playerManager.getCurrentCategory(), false, true);
                }
                break;
        }
        navigation.updateCurrentAdapter();
    }

    /**
     * Runs once a radio stream is prepared: a PAUSE set while it was loading keeps it paused; any
     * other state starts it.
     */
    private void togglePlayback(MediaPlayer mediaPlayer) {
        if (playerManager.getPlayState() == PlayState.PAUSE) {
            playerManager.setPlayState(PlayState.PAUSE);
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.play);

        } else {
            playerManager.setPlayState(PlayState.PLAY);
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.pause);
        }

        mainActivity.radioSetPlayButton();
        updateProgress();
        startProgressUpdates();
    }

    /**
     * Sends MediaPlayer's completion callback into the same path as the loop's end check.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onTrackCompleted(mediaPlayer);
    }

    /**
     * The title is read for analytics before the state is cleared; the category is left as it is,
     * and close() deals with leaving radio.
     */
    public void closePlayer() {
        Bundle payload = new Bundle();
        payload.putString("mantra_name", tvName.getText().toString());
        AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_close", payload);

        playerManager.setCurrentPlaylist(null);
        playerManager.setCurrentAudio(null);
        playerManager.setSelectedIndex(-1);
        playerManager.setPlayState(PlayState.PAUSE);
        mainActivity.getAudioManager().stop();
        setElapsedText(getString(R.string.time_zero_zero));
        setRemainingText(getString(R.string.time_zero_zero));
        navigation.updateCurrentAdapter();
        ivPlayPause.setImageResource(R.drawable.play);
        mainActivity.hidePlayer();
        AppUtils.onPlayerClosed();
    }

    /**
     * Acts only while the category is RADIO: it lowers the count and sets the new category. From
     * any other category, nothing changes.
     */
    private void switchSource(MantraCategory list) {
        if (playerManager.getCurrentCategory() == MantraCategory.RADIO) {
            decrementRadioCount();
            playerManager.setCurrentCategory(list);
        }
    }

    /**
     * Pauses on any kind of focus loss and resumes on focus gain.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        String tag;
        MediaPlayer player;

        AudioFocusListener(MediaPlayer player, String tag) {
            this.tag = tag;
            this.player = player;
        }

        /**
         * Acts only while hasAudioFocus is false. requestFocusAndPlay clears it before each
         * request, so every focus change pauses or resumes. MediaPlayer calls in a wrong state
         * throw IllegalStateException, which is caught here.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A listener replaced by a later request gets AUDIOFOCUS_LOSS when the new one takes
            // focus; only the current listener acts.
            if (this != focusListener) {
                return;
            }
            if (!hasAudioFocus) {
                String text = "";

                try {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            text = "AUDIOFOCUS_GAIN";
                            resumePlayback();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            text = "AUDIOFOCUS_LOSS";
                            pausePlayback();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            text = "AUDIOFOCUS_LOSS_TRANSIENT";
                            pausePlayback();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            text = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                            pausePlayback();
                            break;
                    }
                    // An unlisted focus code logs an empty label and does nothing else.
                    Log.d("Norridor", tag + " onAudioFocusChange: " + text);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            hasAudioFocus = false;
        }
    }
}
