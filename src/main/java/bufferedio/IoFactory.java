package bufferedio;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static entry points only. Each one hands off to BufferFactory or JvmIo and adds no logic of its
 * own.
 */
public abstract class IoFactory {

	public static final BufferedSink bufferSink(Sink sink) {
		return BufferFactory.bufferSink(sink);
	}

	public static final BufferedSource bufferSource(Source source) {
		return BufferFactory.bufferSource(source);
	}

	public static final boolean isAndroidGetsocketnameError(AssertionError e) {
		return JvmIo.isAndroidGetsocketnameError(e);
	}

	/**
	 * Opening streams from a socket can throw IOException; wrapping an InputStream declares none.
	 */
	public static final Sink sinkOf(Socket socket) throws IOException {
		return JvmIo.sinkOf(socket);
	}

	public static final Source sourceOf(InputStream stream) {
		return JvmIo.sourceOf(stream);
	}

	public static final Source sourceOf(Socket socket) throws IOException {
		return JvmIo.sourceOf(socket);
	}
}
