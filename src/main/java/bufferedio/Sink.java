package bufferedio;

import java.io.Closeable;
import java.io.Flushable;

/**
 * flush and close here declare no checked exception, narrowing Flushable and Closeable.
 */
public interface Sink extends Closeable, Flushable {

	void write(AstroInfo source, long byteCount);

	@Override void flush();

	Timeout timeout();

	@Override void close();
}
