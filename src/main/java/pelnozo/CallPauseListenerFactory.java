package pelnozo;

import dagger.internal.Factory;

public abstract class CallPauseListenerFactory implements Factory {
  /**
   * Returns a fresh listener whose player is null until CallPauseListenerBinder.injectPlayer runs.
   */
  public static CallPauseListener newInstance() {
    return new CallPauseListener();
  }
}
