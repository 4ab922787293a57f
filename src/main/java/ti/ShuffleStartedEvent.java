package ti;

/**
 * Posted on the app's event bus when a shuffled playlist starts playing.
 */
public class ShuffleStartedEvent {
}
