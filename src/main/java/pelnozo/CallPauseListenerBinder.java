package pelnozo;

import paladin.com.mantra.ui.mantras.MantraPlaylistManager;

public abstract class CallPauseListenerBinder {
  /**
   * Writes the protected field directly; this must run before call events arrive, or they are
   * ignored.
   */
  public static void injectPlayer(CallPauseListener listener, MantraPlaylistManager player) {
    listener.player = player;
  }
}
