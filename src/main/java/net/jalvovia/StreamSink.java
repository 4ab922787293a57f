/*
 * Abstract base for sinks that can be flushed and closed; it declares no members of its own.
 */
package net.jalvovia;

import java.io.Closeable;
import java.io.Flushable;

public abstract class StreamSink implements Closeable, Flushable {
}
