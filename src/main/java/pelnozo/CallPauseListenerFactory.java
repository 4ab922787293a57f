package pelnozo;

import inject.InstanceFactory;

public abstract class CallPauseListenerFactory implements InstanceFactory {
  /**
   * Returns a fresh listener whose player is null until CallPauseListenerBinder.injectPlayer runs.
   */
  public static CallPauseListener newInstance() {
    return new CallPauseListener();
  }
}
