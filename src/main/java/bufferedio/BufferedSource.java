package bufferedio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Read methods that take a count or read a fixed-width value declare EOFException. request,
 * exhausted and indexOf report through their return values instead.
 */
public interface BufferedSource extends Source, ReadableByteChannel {

	InputStream inputStream();


	boolean request(long byteCount);


	long indexOf(ByteString bytes);


	String readUtf8Line() throws EOFException;


	String readUtf8(long byteCount) throws EOFException;


	byte[] readByteArray(long byteCount) throws EOFException;


	ByteString readByteString(long byteCount) throws EOFException;


	String readString(Charset charset);


	AstroInfo getBuffer();


	AstroInfo buffer();


	long readAll(Sink sink);


	BufferedSource peek();


	boolean exhausted();


	void require(long byteCount) throws EOFException;


	byte readByte() throws EOFException;


	short readShort() throws EOFException;


	int readInt() throws EOFException;


	long readLong() throws EOFException;


	long indexOfElement(ByteString targetBytes);


	int select(Options options);


	void skip(long byteCount);
}
