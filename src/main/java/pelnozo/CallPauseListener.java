package pelnozo;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import paladin.com.mantra.ui.mantras.MantraPlaylistManager;

/**
 * Pauses playback when the phone rings and resumes it once the line is idle again. Other call
 * states, such as off-hook, leave playback as it is.
 */
public class CallPauseListener extends PhoneStateListener {

	protected MantraPlaylistManager player;

	/**
	 * Set only when this listener did the pausing, so playback the user paused is never resumed by
	 * a call ending.
	 */
	private boolean pausedByCall = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Until injectPlayer sets player, call-state events are ignored.
		if (player != null) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Resume playback only if it was paused by an incoming call
					if (pausedByCall) {
						// The play state is set even when getMediaPlayer returns null, so state
						// and player can differ.
						player.setPlayState(MantraPlaylistManager.PlayState.PLAY);
						MediaPlayer mediaPlayer = player.getMediaPlayer();
						if (mediaPlayer != null)
							mediaPlayer.start();
						pausedByCall = false;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (player.getPlayState() == MantraPlaylistManager.PlayState.PLAY) {
						pausedByCall = true;
						player.setPlayState(MantraPlaylistManager.PlayState.PAUSE);
						MediaPlayer mediaPlayer = player.getMediaPlayer();
						if (mediaPlayer != null) {
							mediaPlayer.pause();
						}
					}
					break;
			}
		}
	}
}
