package bufferedio;

import java.nio.channels.WritableByteChannel;

/**
 * Every write method returns BufferedSink, so calls can be chained.
 */
public interface BufferedSink extends Sink, WritableByteChannel{

	AstroInfo getBuffer();

	@Override void flush();

	BufferedSink write(byte[] source);

	BufferedSink write(byte[] source, int offset, int byteCount);

	BufferedSink writeByteString(ByteString byteString);

	BufferedSink writeUtf8(String string);

	BufferedSink writeUtf8Range(String string, int beginIndex, int endIndex);

	BufferedSink writeByte(int b);

	BufferedSink writeShort(int s);

	BufferedSink writeInt(int i);

	BufferedSink writeHexLong(long v);

	BufferedSink writeDecimalLong(long v);
}
