/*
 * Passes each read straight to the buffer, adding no buffering or state of its own.
 */
package ElnoBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream view of a TempBackedStreamBuffer's read side.
 */
class BufferInputStream extends InputStream {

	private final TempBackedStreamBuffer source;

	BufferInputStream(TempBackedStreamBuffer source) {
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		return source.readByte();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length request returns 0 without touching the buffer, as InputStream requires.
		if (len == 0) {
			return 0;
		}
		return source.read(b, off, len);
	}
}
