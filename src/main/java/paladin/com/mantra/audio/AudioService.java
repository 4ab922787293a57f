/*
 * Plays mantras from a playlist (raw resources or file URIs) or radio tracks fetched from a web
 * API, all through one ExoPlayer instance held by a bound Android service. A client binds through
 * LocalBinder, then calls setActivity and setPlaylist before any play request, because many paths
 * call the activity without a null check. Start intents, media buttons and public methods feed the
 * MediaSession callback or handlePlayRequest, which lead through startPlayback, playFromPlaylist
 * or fetchMantraFromApi to playUrl. Player state changes update the playbackStatus string, the
 * notification and the activity, and restart a self-rescheduling progress tick that advances the
 * track near its end. Focus loss, headphone unplugging and phone calls pause through
 * stopAndReleaseFocus, which stores the position so a later playUrl seeks back to it.
 */
package paladin.com.mantra.audio;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import analytics.AnalyticsManager;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import com.prolificinteractive.materialcalendarview.AppLocale;

import app.moon.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import network.HttpClientFactory;

import org.json.JSONObject;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;
import paladin.com.mantra.ui.mantras.MantraPlaylistManager.StreamSource;

import app.prefs.AppSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ui.Mantra;


// Servicio de reproducción: mantras locales/remotos y radio online


public class AudioService extends Service implements Player.EventListener,AudioManager.OnAudioFocusChangeListener{

    // **********************************************************************************************************************************************
    // ACTIONS
    // **********************************************************************************************************************************************
    private static final String ACTION_PLAY = "paladin.com.mantra.radio.player.ACTION_PLAY";
    /**
     * Together with ACTION_PLAY, these strings are matched case-insensitively in onStartCommand
     * and mapped onto the session's transport controls; any other non-empty action stops that
     * start request.
     */
    private static final String ACTION_PAUSE = "paladin.com.mantra.radio.player.ACTION_PAUSE";
    private static final String ACTION_STOP = "paladin.com.mantra.radio.player.ACTION_STOP";
    private static final String ACTION_FORWARD = "paladin.com.mantra.radio.player.ACTION_FORWARD";
    private static final String ACTION_REWIND = "paladin.com.mantra.radio.player.ACTION_REWIND";


    // **********************************************************************************************************************************************
    // My Vars
    // **********************************************************************************************************************************************
    private MainActivityInterface activity;

    // AUDIO
    private AudioNotificationManager notifier;
    // Binder given to clients
    private final IBinder musicBind = new LocalBinder();

    // MEDIA PLAYER
    private SimpleExoPlayer player;
    /**
     * Holds a DefaultBandwidthMeter, which playRadioStream passes to DefaultDataSourceFactory as
     * the transfer listener for radio streams.
     */
    private final DefaultBandwidthMeter extractorsFactory = new DefaultBandwidthMeter();
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the thread that created
     * the service; it runs progressRunnable.
     */
    private Handler mainThreadHandler;
    /**
     * Last path or URL given to playUrl. Null means nothing is loaded: the session's play, pause
     * and skip callbacks then only call stopForeground. setPlaylist clears it when the entry at
     * the current index has a different name.
     */
    private String currentUrl;
    /**
     * Position in milliseconds. Zero makes playUrl load the media afresh; any other value makes
     * playUrl only seek within the media already prepared. stopAndReleaseFocus stores it, and
     * startPlayback, stopAndReset, the idle state and track end reset it.
     */
    private long playbackPosition = 0;
    /**
     * Set only when a ringing or off-hook call pauses active playback, so the idle call state
     * resumes only what the call interrupted.
     */
    private boolean pausedByCall = false;
    /**
     * Name of the loaded track, shown in the notification and the activity; setRadioType and
     * setPlaylist compare it with playlist entry names to tell whether the selected item is the
     * one already loaded.
     */
    private String mantraName = "";

    // RADIO
    private StreamSource radioType = StreamSource.NORADIO;
    /**
     * The channel radioType held before the last setRadioType call, used to tell a repeated tap on
     * the same channel from a switch.
     */
    private StreamSource previousRadioType = StreamSource.NORADIO;

    // PLAYLIST
    private ArrayList<Mantra> currentMantraList;
    /**
     * Index into currentMantraList; advanceTrack and stepBackTrack move it and wrap it at the
     * ends.
     */
    private int currentMantraListIndex = 0; // Índice de la pista actual
    /**
     * Index before the last advance or step back; updateProgress compares it with the new index to
     * see whether advanceTrack moved forward.
     */
    private int lastIndex = -1;
    /**
     * The playlist entry being played; null for radio tracks and after stopPlayback.
     */
    private Mantra currentMantra = null;


    // BROADCAST Y CALL/FOCUS
    private AudioManager audioManager;
    /**
     * Created in onCreate, acquired by playUrl and released through releaseWifiLock on every stop
     * path.
     */
    private WifiManager.WifiLock wifiLock; // Mantiene el wifi activo mientras está reproduciendo
    /**
     * Used to register phoneListener; on Android 12 and later only when READ_PHONE_STATE is
     * granted.
     */
    private TelephonyManager telephonyManager;

    // MEDIA SESION
    private MediaSessionCompat mediaSession;
    /**
     * Controls of the service's own session, so commands sent here come back into sessionCallback;
     * stopPlayback, rewind, fastForward and onStartCommand therefore take the same paths as media
     * buttons.
     */
    private MediaControllerCompat.TransportControls transportControls;


    // **********************************************************************************************************************************************
    // Metodos de servicio, asi se conecta el servicio con la activity
    // **********************************************************************************************************************************************
    public class LocalBinder extends Binder {

        /**
         * Returns the running instance, so a bound client in the same process calls the service's
         * public methods directly.
         */
        public AudioService getService() {

            return AudioService.this;

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder.
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // The service stops itself only when idle, so a playing or paused service keeps running
        // after its clients unbind. The default onUnbind returns false, so onRebind is not called
        // on later binds.
        if(playbackStatus.equals("PlaybackStatus_IDLE")){
            this.stopSelf();
        }

        return super.onUnbind(intent);

    }

    @Override
    public void onRebind(Intent intent) {

    }

    // **********************************************************************************************************************************************
    // Class Methods
    // **********************************************************************************************************************************************

    // AUTO_NEXT
    private void advanceTrack() {


        // Radio has no list; its next track comes from the API when startPlayback runs.
        if(isRadio()){
            return;
        }

        // Saved so updateProgress can tell after this call whether the index moved forward.
        lastIndex = currentMantraListIndex;
        // Any non-empty SKU id enables moving through the list. Otherwise the index never changes,
        // and only the finish callback runs, unless repeat mode is REPEAT_MODE_ONE.
        boolean goldYear = !AppSettings.getGoldYearSkuId().equals("");

        if(goldYear){

            // With REPEAT_MODE_ONE the index stays, so the restart that follows plays the same
            // entry again.
            if(player.getRepeatMode() == Player.REPEAT_MODE_ONE){
                return;
            }

            // With no playlist set, the index is reset and the activity is told the playlist has
            // finished.
            if(currentMantraList == null){
                currentMantraListIndex = 0;
                activity.finishedPlaylistActivities();
                return;
            }

            // Example: with 3 entries and index 2, REPEAT_MODE_ALL sets 0 and updateProgress plays
            // on. Any other mode also sets 0 but reports the end, and updateProgress sees that 0
            // is not greater than 2, so it stops.
            if(currentMantraListIndex == currentMantraList.size() - 1){

                if (player.getRepeatMode() == Player.REPEAT_MODE_ALL){

                    currentMantraListIndex = 0;

                }

                else{

                    currentMantraListIndex = 0;
                    activity.finishedPlaylistActivities();

                }

            }

            else{

                // Example: index 1 of 3 becomes 2.
                currentMantraListIndex++;

            }

        }

        else if(player.getRepeatMode() != Player.REPEAT_MODE_ONE){
            // Without the SKU only the finish callback runs, and here the activity is checked for
            // null first.
            if(activity!= null){
                activity.finishedPlaylistActivities();
            }
        }


    }

    // RADIO
    private boolean isRadio(){
        return (radioType != StreamSource.NORADIO);
    }

    // RADIO
    private boolean isPreviousRadio(){
        return (previousRadioType != StreamSource.NORADIO);
    }

    /**
     * Restarts the current source from the beginning in the forward direction; it does not seek to
     * the stored position.
     */
    private void resumePlayback(){

        startPlayback(true);

    }

    /**
     * The forward flag matters only for playlist entries without a file, where it picks the
     * direction of the automatic skip. Resetting the position to 0 makes playUrl load media
     * instead of seeking.
     */
    private void startPlayback(boolean forward) {


        AppUtils.prepareNewPlayback();
        playbackPosition = 0;

        if (isRadio()) {

            fetchMantraFromApi(radioType);

        } else {

            playFromPlaylist(forward);

        }
    }

    private void handlePlayRequest() {

        int state = player.getPlaybackState();

        // 4: terminado, 1: inactivo
        if (state == 4 || state == 1){

            // In the idle or ended state, nothing happens while no activity is attached.
            if (activity!= null){

                activity.showPlayer();
                resumePlayback();
            }

        }
        else {
            if(isRadio()){
                // Same channel with a stored position resumes by seeking; a new channel, or a
                // fresh start, fetches a new track from the API.
                if(radioType == previousRadioType && playbackPosition > 0){
                    resumeCurrentUrl();
                }

                else{

                    activity.showPlayer();
                    resumePlayback();

                }
            }

            else {
                // A null URL means nothing from the list is loaded yet, so the entry at the
                // current index is started; otherwise the loaded media resumes at the stored
                // position.
                if(currentUrl == null){

                    activity.showPlayer();
                    resumePlayback();

                }

                else {

                    resumeCurrentUrl();

                }

            }


        }

    }


    // ****************************************************** REPRODUCCION LOCAL PARA OFFLINE  ******************************************************
    private void playFromUri(Uri uri) {
        // The source is opened here so createMediaSource can read its URI back through getUri();
        // an open failure is only printed.
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource rawDataSource = new FileDataSource();

        try {

            rawDataSource.open(dataSpec);

        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // The factory hands the player this one already-open instance instead of creating new
        // ones.
        DataSource.Factory factory = () -> rawDataSource;
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(rawDataSource.getUri());

        // prepare replaces whatever was loaded before; playback begins only when playUrl sets
        // playWhenReady.
        player.prepare(audioSource);
    }

    private void playRawResource(int id) {
        // Same pattern as playFromUri, but for a packaged raw resource addressed by its id.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(id));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            // Se ignora: se reproduce con la uri que tenga la fuente
        }
        DataSource.Factory factory = () -> rawResourceDataSource;


        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(rawResourceDataSource.getUri());

        // Wrapping in LoopingMediaSource makes the resource repeat, whatever the player's repeat
        // mode.
        LoopingMediaSource mediaSourceReceiptable = new LoopingMediaSource(audioSource);

        player.prepare(mediaSourceReceiptable);
    }

    // ************************************************************ REPRODUCCION REMOTA ************************************************************
    private void playRadioStream(String url) {


        // Radio URLs go through DefaultDataSourceFactory, which handles network streams, using the
        // user agent from getTag and the bandwidth meter as listener.
        DefaultDataSourceFactory radioProvider = new DefaultDataSourceFactory(this, getTag(),extractorsFactory);

        ProgressiveMediaSource workerProvider = new ProgressiveMediaSource.Factory(radioProvider, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(url));

        player.prepare(workerProvider);

    }

    private String getTag(){
        // Builds the user agent string from the application info and this class's simple name.
        return Util.getUserAgent(this, getClass().getSimpleName());
    }

    // PLAY PAUSE
    private String playbackStatus;

    /**
     * These static helpers take the service instance explicitly; several of them are called with
     * AudioService.this by the runnable, the phone listener and the session callback below.
     */
    static String getCurrentUrl(AudioService audioService){
        return audioService.currentUrl;
    }

    static MainActivityInterface getActivity(AudioService audioService){
        return audioService.activity;
    }

    static AudioNotificationManager getNotifier(AudioService audioService){
        return audioService.notifier;
    }


    static boolean isPausedByCall(AudioService audioService){
        return audioService.pausedByCall;
    }
    static void setPlaybackPosition(AudioService audioService, long playbackPosition){
        audioService.playbackPosition = playbackPosition;
    }

    static void setMantraName(AudioService audioService, String mantraName){
        audioService.mantraName = mantraName;
    }

    static void setPausedByCall(AudioService audioService, boolean pausedByCall){
        audioService.pausedByCall = pausedByCall;
    }
    static void rewindTrack(AudioService audioService){
        audioService.stepBackTrack();
    }

    private void releaseWifiLock(){
        // Checking isHeld first matters because WifiLock is reference-counted by default, and
        // releasing a lock that is not held throws.
        if(wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
        }
    }
    static void skipToNextTrack(AudioService audioService){
        audioService.advanceTrack();
    }
    static void restartPlayback(AudioService audioService, boolean forward){
        audioService.startPlayback(forward);
    }

    static void onProgressTick(AudioService audioService){
        audioService.updateProgress();
    }

    /**
     * One shared instance, so updateProgress can cancel a pending tick with removeCallbacks before
     * posting the next, keeping at most one tick queued.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            onProgressTick(AudioService.this);
        }

    };

    /**
     * Runs on every non-idle state change and then reschedules itself. It stops rescheduling after
     * track-end handling and in the idle or ended state, until the next state change starts it
     * again.
     */
    private void updateProgress(){
        long currentPosition = player == null ? 0 : player.getCurrentPosition();

        // A negative (unknown) duration counts as 0, which turns the end check below off.
        long duration = player == null || player.getDuration() < 0 ? 0 : player.getDuration();

        updateTimeDisplay();

        // LISTENING TIME
        updateListeningTime();

        // REMUEVO POST DELAYED
        mainThreadHandler.removeCallbacks(progressRunnable);

        // POST DELAYED
        long delayMs = 1000;

        // Si la pista terminó, pasa a la siguiente o se detiene
        if(duration > 0 && ( (duration - currentPosition) <=1000 || (duration <= currentPosition)) ){
            // Example: duration 180000 and position 179200 leave 800 ms, within the 1000 ms
            // margin, so the track counts as finished. STOPPED makes isPlaying false until the
            // next state change, and position 0 makes the next playUrl load fresh media.
            playbackStatus = "PlaybackStatus_STOPPED";
            playbackPosition = 0;
            advanceTrack();

            // advanceTrack sets the index to 0 at the end of the list in both branches, and
            // without a gold-year SKU it leaves the index where it was. So with REPEAT_MODE_OFF,
            // an index that has not moved past lastIndex means no next track: the code rewinds
            // to 0 and stops instead of replaying. With REPEAT_MODE_ALL, or on radio, it plays on.
            if(currentMantraListIndex > lastIndex || player.getRepeatMode() != Player.REPEAT_MODE_OFF || isRadio()){

                // An analytics event records the automatic change under the name of the finished
                // track, since mantraName has not been replaced yet.
                Bundle bundle = new Bundle();
                bundle.putString("mantra_name", mantraName);
                AnalyticsManager.getInstance().getRouter().sendEvent("mantra_player_autochange", bundle);
                // Loads the entry at the new index, or fetches a new radio track.
                resumePlayback();

            }

            else{

                // Rewinds the finished track to 0 through seekTo, which also adds one to the
                // slides counter, then refreshes the display and pauses; stopAndReleaseFocus
                // stores the position the player reports.
                seekTo((int)playbackPosition);
                updateTimeDisplay();
                stopAndReleaseFocus();

            }

            return;
        }


        // A null player counts as idle. Idle (1) and ended (4) stop the tick loop without posting
        // again.
        int state = player == null ? 1 : player.getPlaybackState();

        if (state == 1 || state == 4){
            return;
        }

        // 3: listo para reproducir; se alinea el siguiente tick al segundo
        if (player.getPlayWhenReady() && state == 3) {
            // Example: position 12340 gives 660 ms, so the next tick lands near 13000. Position
            // 12900 would give only 100 ms, so 2000 - 900 = 1100 ms is used instead, skipping to
            // near 14000. Paused or buffering playback keeps the fixed 1000 ms.
            delayMs = 1000 - (currentPosition % 1000);
            if (delayMs < 200) {
                delayMs = 2000 - (currentPosition % 1000);
            }
        }

        mainThreadHandler.postDelayed(progressRunnable, delayMs);

    }

    // FECHA
    private void updateListeningTime(){

        long lastCheck = AppSettings.getRadioStatLastCheck();

        // Listening time is counted only once a first check time has been stored; the first tick
        // stores it. The timestamp moves on every tick, even while paused, so paused time is never
        // added when playback resumes. Ticks 1000 ms apart add 1.0 second each.
        Calendar now = Calendar.getInstance();
        AppSettings.setRadioStatLastCheck(now.getTimeInMillis());

        if( lastCheck > 0){

            // isPlaying reads playbackStatus, which updateProgress sets to STOPPED only after this
            // call, so the last tick of a track still counts.
            if(isPlaying()){

                long nowTime = now.getTimeInMillis();
                // The gap is converted to fractional seconds, so a 2500 ms gap adds 2.5.
                double elapsedSeconds = (nowTime - lastCheck)/1000.;
                AppSettings.setRadioMantraListened(AppSettings.getRadioStatMantraListened() + elapsedSeconds );

            }
        }
    }

    private void updateTimeDisplay(){

        // Rounds to the nearest whole second: 61499 ms becomes 61000 and 61500 becomes 62000.
        long progress = (long) (Math.round(player.getCurrentPosition() / 1000.) * 1000);

        long duration = 0;

        if(player.getDuration() >= 0){

            duration = player.getDuration();

        }

        long remainingTime = duration-progress;

        // Shown as minutes and remaining seconds: 62000 ms gives "01:02".
        activity.setAudioTime(String.format(AppLocale.get(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))));

        // Sin buffering (2)
        if (player.getPlaybackState() != 2){

            // Example: duration 180000 and progress 62000 give 118000 ms, shown as "-01:58". While
            // buffering, the last value stays on screen.
            activity.setAudioLeng(String.format(AppLocale.get(), "-%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remainingTime), TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))));

        }

        // The seek bar gets the rounded progress and a duration of 0 when it is unknown.
        activity.setSeekBarProgress(progress, duration);

    }

    // PRE_PREV
    private void stepBackTrack() {

        // Mirrors advanceTrack, but at the start of the list it always wraps to the last entry,
        // and it never reports the end of the list except when no list is set.
        if(isRadio()){
            return;
        }

        lastIndex = currentMantraListIndex;

        // Without the SKU the method returns with the index unchanged, so the restart that follows
        // replays the same entry.
        boolean goldYear = !AppSettings.getGoldYearSkuId().equals("");

        if(goldYear){

            if(player.getRepeatMode() == Player.REPEAT_MODE_ONE){
                return;
            }

            if(currentMantraList == null){
                currentMantraListIndex = 0;
                activity.finishedPlaylistActivities();
                return;
            }

            if(currentMantraListIndex == 0){
                // Example: with 4 entries, index 0 becomes 3.
                currentMantraListIndex = currentMantraList.size() -1;
            }

            else{
                currentMantraListIndex--;
            }

        }

        else return;



    }


    private void playFromPlaylist(boolean forward){


        if(currentMantraList != null){

            // The index must lie within the list; nothing here checks it.
            currentMantra = currentMantraList.get(currentMantraListIndex);

            // For a non-zero type, the sound name is passed as is, and playUrl resolves it to a
            // raw resource or parses it as a URI.
            if (currentMantra.getType() != 0){

                String path = currentMantra.getSoundName();
                mantraName = currentMantra.getName();
                playUrl(path);

            }

            else{

                String path = currentMantra.getFolder();
                if(!TextUtils.isEmpty(path)){
                    String safeName = currentMantra.getName();
                    // Example: folder "dir" and name "Om" give "dir/Om.mp3", which playUrl parses
                    // as a URI.
                    path = path + "/" + safeName + ".mp3";
                    mantraName = currentMantra.getName();
                    playUrl(path);
                }

                else{
                    // Sin archivo: se salta a la siguiente o a la anterior
                    if (forward){
                        // onSkipToNext() moves on only when currentUrl is set. With no URL it just leaves the
                        // foreground state.
                        sessionCallback.onSkipToNext();
                    }
                    else {
                        sessionCallback.onSkipToPrevious();
                    }
                }

            }

            // The activity is refreshed after every attempt, including skipped entries.
            activity.updateCurrentAudioFragment();

        }

    }

    // RADIO
    private void fetchMantraFromApi(StreamSource radioType){

        // Radio tracks are not playlist entries, so no current mantra is kept.
        currentMantra = null;

        // "0" is sent for NORRIDOR and "1" for every other channel.
        String isNorridor = radioType == StreamSource.NORRIDOR ? "0" : "1";

        String userId = AppSettings.getRadioUserId();
        // The NORRIDOR channel uses one set of stored values and every other channel the Bansuri
        // set.
        String initialSeed = (radioType == StreamSource.NORRIDOR ? AppSettings.getRadioInitialSeed() : AppSettings.getRadioBansuriInitialSeed());
        String seed = (radioType == StreamSource.NORRIDOR ? AppSettings.getRadioSeed() : AppSettings.getRadioBansuriSeed());
        String adjunct = (radioType == StreamSource.NORRIDOR ? AppSettings.getRadioAdjunct() : AppSettings.getRadioBansuriAdjunct());

        Retrofit.Builder builder = new Retrofit.Builder();

        NorridorAPI service = builder.baseUrl(AppSettings.getRadioActiveBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(HttpClientFactory.getClient())
                .build()
                .create(NorridorAPI.class);

        Call<String> call;

        // With no stored initial seed, the request is sent without parameters; otherwise the
        // stored seed, adjunct, channel flag and user id are sent. Each response stores new
        // values, so the next request carries the values from the last response.
        if(initialSeed.equals("")){

            call = service.getMantraResponse();

        }

        else{

            call = service.getMantraResponse(initialSeed,seed,adjunct,isNorridor,userId);

        }

        // The request runs asynchronously; Retrofit on Android delivers callbacks on the main
        // thread, where the player is used.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                try {

                    // A non-success response has a null body, which makes the JSONObject
                    // constructor throw; that and any missing key end in the catch below.
                    JSONObject myJSON = new JSONObject((String) response.body());

                    // The returned values are saved before playback starts, so they are kept even
                    // if playback then fails.
                    String initialSeed = myJSON.getString("initialSeed");

                    if(radioType == StreamSource.NORRIDOR) AppSettings.setRadioInitialSeed(initialSeed);
                    else AppSettings.setRadioBansuriInitialSeed(initialSeed);

                    String seed = myJSON.getString("seed");

                    if(radioType == StreamSource.NORRIDOR)  AppSettings.setRadioSeed(seed);
                    else AppSettings.setRadioBansuriSeed(seed);

                    String adjunct = myJSON.getString("adjunct");

                    if(radioType == StreamSource.NORRIDOR) AppSettings.setRadioAdjunct(adjunct);
                    else AppSettings.setRadioBansuriAdjunct(adjunct);

                    JSONObject mantraData = myJSON.getJSONObject("mantraData");
                    // With a radio type set, playUrl treats this URL as a network stream.
                    String url = mantraData.getString("sound_name");
                    mantraName = mantraData.getString("name");

                    AppUtils.applyMantraData(mantraData, radioType);

                    playUrl(url);

                }

                catch (Exception e){
                    activity.toastRadioRequiresInternetAndStop();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                Log.e("paladin", "getMantra3 Failure !!!");
                // A network failure stops radio the same way a bad response does.
                activity.toastRadioRequiresInternetAndStop();

            }
        });

    }

    // ****************************************************** MANAGERS Y LISTENERS  ******************************************************
    // Pide el foco de audio y carga el audio en el reproductor (o retoma desde la posición guardada).
    public void playUrl(String url){

        // The result is only logged; playback goes on either way. Passing this as listener routes
        // later focus losses to onAudioFocusChange.
        int successfullyRetrievedAudioFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);


        if(successfullyRetrievedAudioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Log.e("paladin", "AUDIOFOCUS not granted");
        }

        else{
            Log.e("paladin", "AUDIOFOCUS granted");
        }

        // Stored before loading, so resumeCurrentUrl and the session callbacks can replay it
        // later.
        currentUrl = url;

        // Acquiring only when not held keeps the reference count at one, so a single release frees
        // the lock.
        if (wifiLock != null && !wifiLock.isHeld()){

            wifiLock.acquire();

        }

        // A non-zero position means a paused track: the media still prepared in the player is only
        // sought to that position.
        if(playbackPosition ==  0){

            if(isRadio()){
                playRadioStream(currentUrl);
            }

            else{

                // A name matching a file under res/raw gives its id; 0 means no such resource, so
                // the string is treated as a file path or URI.
                int resourceID = getResources().getIdentifier(url, "raw", getPackageName());

                if(resourceID == 0){

                    Uri playingUri = Uri.parse(currentUrl);
                    playFromUri(playingUri);

                }

                else{

                    playRawResource(resourceID);

                }

            }

        }

        else{

            player.seekTo(playbackPosition);

        }

        // Playback starts once the source is ready; the ready state with playWhenReady then sets
        // status PLAYING.
        player.setPlayWhenReady(true);

    }


    /**
     * Acts as a toggle for the selected item: picking what is already playing pauses it, and
     * anything else starts it. The focus handler calls this with the current type, which while
     * playing always takes a pausing branch.
     */
    public void setRadioType(StreamSource type){

        previousRadioType = radioType;
        radioType = type;

        // When nothing is playing, any selection starts or resumes playback.
        if(!isPlaying()){

            handlePlayRequest();

            return;

        }

        if(isRadio()){

            if (radioType == StreamSource.NORRIDOR){

                // Example: NORRIDOR playing and NORRIDOR tapped pauses. BANSURI tapped instead
                // reaches handlePlayRequest, which sees a changed channel and fetches a Bansuri
                // track.
                if (previousRadioType == StreamSource.NORRIDOR ){

                    stopAndReleaseFocus();

                }

                else{
                    handlePlayRequest();

                }

            }

            else {

                if (previousRadioType == StreamSource.BANSURI ){

                    stopAndReleaseFocus();

                }

                else{

                    handlePlayRequest();

                }


            }

        }

        else{
            // Switching from radio to the playlist starts the playlist entry.
            if(isPreviousRadio()){
                handlePlayRequest();
            }

            else{

                // The same name as the loaded track means the playing entry was picked, so
                // playback pauses.
                if(currentMantraList.get(currentMantraListIndex).getName().equals(mantraName)){

                    stopAndReleaseFocus();

                }

                else{

                    handlePlayRequest();

                }

            }


        }
    }
    public void stopPlayback(){
        currentMantra = null;
        // Goes through the session's onStop, which resets the player and hides the notification.
        transportControls.stop(); // Enviamos una orden de stop
    }

    // My callbacks
    public void setActivity(MainActivityInterface activity){
        this.activity = activity;
    }

    public void setPlaylist(ArrayList<Mantra> mantraList){

        // The current index must be valid in the new list. If the entry there is not the loaded
        // track, the URL is cleared, so the next play request loads from the list instead of
        // resuming.
        if(!mantraList.get(currentMantraListIndex).getName().equals(mantraName)){
            currentUrl = null;
        }

        currentMantraList = mantraList;

    }

    public int getRepeatMode() {
        // Repeat mode is kept on the player itself, where advanceTrack, stepBackTrack and
        // updateProgress read it.
        return player.getRepeatMode();
    }

    public void setRepeatMode(int repeatMode) {
        player.setRepeatMode(repeatMode);
    }


    // RADIO
    public boolean isNorridorRadio(){

        return radioType == StreamSource.NORRIDOR;

    }


    // Seekbar
    public void seekTo(int seconds){

        // Storing the value makes a later playUrl seek back to it instead of reloading; each call
        // also adds one to the slides counter, including the rewind in updateProgress.
        playbackPosition = seconds;
        player.seekTo(playbackPosition);

        AppSettings.setRadioSlidesCount(AppSettings.getRadioStatSlidesCount()+1);

    }

    public boolean isPlaying() {

        // Only PLAYING counts; LOADING, PAUSED, STOPPED and IDLE all read as not playing.
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }

    public String getPlaybackStatus() {

        return playbackStatus;

    }

    public boolean isRadioPlaying() {

        return isRadio();

    }

    public Mantra getCurrentMantra(){
        return currentMantra;
    }

    public StreamSource getRadioType(){
        return radioType;
    }

    public void setPlaylistIndex(int index){

        // Not range-checked; playFromPlaylist and setRadioType read the list at this index
        // directly.
        currentMantraListIndex = index;

    }

    public void stopAndReleaseFocus(){

        // A pause that keeps the media prepared: the position is stored first, so resumeCurrentUrl
        // seeks back to it; focus and the Wi-Fi lock are then given up.
        playbackPosition = player.getCurrentPosition() ;
        player.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);

        releaseWifiLock();

    }

    public void rewind() {
        // Routed through the session, so it behaves like the media previous button.
        transportControls.skipToPrevious();
    }

    public void fastForward() {
        // Routed through the session, so it behaves like the media next button.
        transportControls.skipToNext();
    }
    // ****************************************************** AUDIOPLAYER  ******************************************************

    public void stopAndReset() {

        // A full stop: position 0 makes the next play reload, and player.stop leads to the idle
        // state and status IDLE.
        playbackPosition = 0;
        player.stop();

        audioManager.abandonAudioFocus(this);

        releaseWifiLock();

        activity.catAdapterNotifyDataSetChanged_();

    }

    // AUDIO_FOCUS
    @Override
    public void onAudioFocusChange(int focusChange) {

        // Permanent and transient loss both call setRadioType with the current type, which while
        // playing acts like tapping the playing item and pauses. Gains and ducking are ignored, so
        // playback never resumes on its own.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_LOSS:

                setRadioType(radioType);
                return;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                setRadioType(radioType);
                return;

            default:
                return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String appname = getResources().getString(R.string.app_name);
        String notilbl = getResources().getString(R.string.radio_online);


        pausedByCall = false;
        // Requests audio focus from the system for playUrl and onStartCommand.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); // Manages the acquiring of audio focus from all the apps.

        notifier = new AudioNotificationManager(this);

        // A full-mode Wi-Fi lock, so streams keep the network while the screen is off.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        mediaSession = new MediaSessionCompat(this, this.getClass().getSimpleName());
        // Controls taken from the session's own controller, so they call back into
        // sessionCallback.
        transportControls = mediaSession.getController().getTransportControls();

        // MediaSession is inactive when it is created, so make sure to set it to active to start playing / receiving commands
        mediaSession.setActive(true);

        // Indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        // Fixed metadata: the app name as album and the radio label as title; it does not change
        // per track here.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,  "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,appname)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, notilbl)
                .build());

        mediaSession.setCallback(sessionCallback);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // From Android 12, listening to call state needs READ_PHONE_STATE; without it, calls do
        // not pause playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {


            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            }

        }


        else{

            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        }

        // Created here on the main thread, before any state change can call updateProgress.
        mainThreadHandler = new Handler();

        // MEDIA PLAYER
        DefaultBandwidthMeter.Builder extractorsFactoryBuilder =  new DefaultBandwidthMeter.Builder(this.getApplicationContext());

        extractorsFactoryBuilder.build();

        // Create a default TrackSelector
        AdaptiveTrackSelection.Factory bandwidthMeterBuilder = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext(), bandwidthMeterBuilder);

        // Declara el reproductor con un TrackSelector por default
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this.getApplicationContext());
        playerBuilder.setTrackSelector(trackSelector);
        player = playerBuilder.build();
        // The service receives player events, and onPlayerStateChanged drives the status, the
        // notification and the tick loop.
        player.addListener(this);

        // Unplugging headphones pauses playback through noisyReceiver; it is unregistered in
        // onDestroy.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Starting as IDLE lets onUnbind stop a service that never played.
        playbackStatus = "PlaybackStatus_IDLE";

    }

    // AUDIO_BECOMING_NOICY
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() { // If the headphones are unplugged

        // Pauses and keeps the position; nothing resumes playback when headphones are plugged back
        // in.
        @Override
        public void onReceive(Context context, Intent intent) {

            //Stop and release audiofocus
            stopAndReleaseFocus();

        }

    };

    // CALL
    private final PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Example: a call arriving while paused leaves the flag false, so playback stays
            // paused after the call.
            if (state == TelephonyManager.CALL_STATE_RINGING ||state == TelephonyManager.CALL_STATE_OFFHOOK) {

                if(isPlaying()){

                    setPausedByCall(AudioService.this, true);
                    stopAndReleaseFocus();

                }


            }

            else if(state == TelephonyManager.CALL_STATE_IDLE){

                if(isPausedByCall(AudioService.this)){

                    setPausedByCall(AudioService.this, false);
                    // playUrl seeks back to the position stopAndReleaseFocus stored when the call
                    // began.
                    resumeCurrentUrl();

                }

            }

        }

    };

    @Override
    public void onDestroy() {
        // Stops first so focus and the Wi-Fi lock are given up before the player is released.
        stopAndReleaseFocus();
        player.release();
        player.removeListener(this);

        // The call listener is removed under the same permission check used to add it.
        if (telephonyManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                }
            }

            else {

                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

            }
        }

        notifier.hideNotification();
        mediaSession.release();

        unregisterReceiver(noisyReceiver);

        Log.e("AudioService", "AudioService - onDestroy");

        // Removes the foreground state together with its notification.
        stopForeground(true);

        super.onDestroy();

    }

    /**
     * Only onPlayerStateChanged acts on player events; these callbacks do nothing.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onRepeatModeChanged(int repeatModeButtonState) {}

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onPlayerError(ExoPlaybackException playbackError) {}

    /**
     * Maps ExoPlayer's numeric states (1 idle, 2 buffering, 3 ready, 4 ended) to the status
     * strings used by isPlaying, onUnbind, the notification and EventBus.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {

            case 1: // inactivo
                playbackStatus = "PlaybackStatus_IDLE";
                // Position 0 makes the next playUrl load the media again instead of seeking in
                // media that is gone.
                playbackPosition = 0;
                break;

            case 2: // buffering
                playbackStatus = "PlaybackStatus_LOADING";
                break;

            case 3: // listo
                playbackStatus = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";
                break;

            case 4: // terminado: se conserva el estado actual
                break;

            default:
                playbackStatus = "PlaybackStatus_IDLE";
                break;



        }

        // For any status but IDLE, the notification and the activity are refreshed; the activity
        // must be set by then.
        if(!playbackStatus.equals("PlaybackStatus_IDLE")){

            notifier.showNotification(playbackStatus, mantraName, isRadio());

            if (isRadio()){

                activity.radioSetPlayButton_(isNorridorRadio());

            }

            else{

                activity.catAdapterNotifyDataSetChanged_();

            }

            activity.setAudioName(mantraName);
            activity.setPlayerRadioMode(isRadio(), mantraName);
            activity.setPlayerButtons();
            updateTimeDisplay();
            // Restarts the tick loop, which ends itself in the idle or ended state.
            updateProgress();
        }
        // Every status change, IDLE included, is posted to EventBus as a plain String.
        EventBus.getDefault().post(playbackStatus);

    }

    public void resumeCurrentUrl() {

        // Replays the stored URL: with a stored position it seeks, with 0 it reloads.
        if (currentUrl != null){

            playUrl(currentUrl);

        }

        else{

            stopForeground(true);

        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or empty action ends this start request. START_NOT_STICKY keeps the system
        // from recreating the service after it is killed.
        if(intent == null){
            // stopSelf(startId) stops the service only if no later start request has arrived.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        else{
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                stopSelf(startId);
                return START_NOT_STICKY;
            }
            else {

                // Focus is required for every command, pause and stop included; if it is denied,
                // the service resets and stops.
                int successfullyRetrievedAudioFocus = audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                //if not successful -> get out!
                if(successfullyRetrievedAudioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    stopAndReset();
                    stopSelf(startId);
                    return START_NOT_STICKY;
                }
                else {

                    // Each action goes through the session callback, as a media button would.
                    if(ACTION_PLAY.equalsIgnoreCase(action)){
                        transportControls.play();
                    }
                    else if(ACTION_PAUSE.equalsIgnoreCase(action)){
                        transportControls.pause();
                    }
                    else if(ACTION_STOP.equalsIgnoreCase(action)){
                        transportControls.stop();
                    }
                    else if(ACTION_FORWARD.equalsIgnoreCase(action)){
                        transportControls.skipToNext();
                    }
                    else if(ACTION_REWIND.equalsIgnoreCase(action)){
                        transportControls.skipToPrevious();
                    }
                    else{
                        stopSelf(startId);
                        return START_NOT_STICKY;
                    }

                }
            }
        }

        return START_NOT_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Removing the task drops the foreground state and its notification, but the service and
        // the player are not stopped here.
        Log.e("AudioService", "AudioService - onTaskRemoved");

        stopForeground(true);

    }



    // Callbacks de la MediaSession (play, pausa, stop, siguiente, anterior y botones multimedia)
    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {


        // Play
        @Override
        public void onPlay() {

            super.onPlay();

            // Resumes the loaded URL; with nothing loaded it only leaves the foreground state.
            if (getCurrentUrl(AudioService.this) != null){

                resumeCurrentUrl();

            }

            else{

                stopForeground(true);

            }

        }

        // Pausa
        @Override
        public void onPause() {

            super.onPause();

            // Pausing keeps the media prepared and the position stored.
            if (getCurrentUrl(AudioService.this) != null){
                stopAndReleaseFocus();
            }

            else {

                stopForeground(true);

            }

        }

        // Stop
        @Override
        public void onStop() {

            super.onStop();
            // Resets the player, then hides the notification.
            stopAndReset();
            getNotifier(AudioService.this).hideNotification();

        }

        // Siguiente
        @Override
        public void onSkipToNext() {

            super.onSkipToNext();

            if (getCurrentUrl(AudioService.this) != null){

                // Resets the position, advances the index and restarts forward. For radio,
                // advanceTrack returns at once, so startPlayback fetches a new track from the API.
                setPlaybackPosition(AudioService.this, 0);
                skipToNextTrack(AudioService.this);
                restartPlayback(AudioService.this, true);

            }

            else{

                stopForeground(true);

            }

        }

        // Anterior
        @Override
        public void onSkipToPrevious() {

            super.onSkipToPrevious();

            if (getCurrentUrl(AudioService.this) != null){

                // Same order as onSkipToNext; for radio, stepBackTrack also returns at once, so
                // "previous" fetches a new radio track too.
                setPlaybackPosition(AudioService.this, 0);
                rewindTrack(AudioService.this);
                restartPlayback(AudioService.this, false);

            }

            else{

                stopForeground(true);
            }

        }

        // This method is called when a media button is pressed
        @Override
        public boolean onMediaButtonEvent(Intent intent) {

            // Handles key-down events for pause, play, next and previous here; every event is then
            // also passed to the superclass.
            KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (ke != null) {

                int action = ke.getAction();
                int keyCode = ke.getKeyCode();

                if (action == KeyEvent.ACTION_DOWN) {

                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE){
                        onPause();
                    }

                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                        onPlay();
                    }

                    if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT){
                        onSkipToNext();
                    }

                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS){
                        onSkipToPrevious();
                    }
                }
            }

            return super.onMediaButtonEvent(intent);
        }


    };

}
