package bufferedio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Readable end of a stream. Unlike Sink, close here may throw IOException.
 */
public interface Source extends Closeable {

	long read(AstroInfo sink, long byteCount);

	Timeout timeout();

	@Override void close() throws IOException;
}
