/*
 * Passes each write straight to the buffer with no buffering of its own, so flush and close keep
 * OutputStream's defaults, which do nothing.
 */
package ElnoBex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream view of a TempBackedStreamBuffer's write side.
 */
class BufferOutputStream extends OutputStream {

	private final TempBackedStreamBuffer target;

	BufferOutputStream(TempBackedStreamBuffer target) {
		this.target = target;
	}

	@Override
	public void write(int b) throws IOException {
		target.writeByte(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}
}
