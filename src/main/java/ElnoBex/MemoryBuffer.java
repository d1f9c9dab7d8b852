package ElnoBex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Growable in-memory byte store.
 */
class MemoryBuffer extends ByteArrayOutputStream {

	/** Copies the bytes from index from (inclusive) to index to (exclusive). */
	byte[] copyRange(int from, int to) {
		if (to > count) {
			throw new IndexOutOfBoundsException("end " + to + " > size " + count);
		}
		return Arrays.copyOfRange(buf, from, to);
	}

	/** Appends data[from..to). */
	void appendRange(byte[] data, int from, int to) {
		write(data, from, to - from);
	}

	byte byteAt(int index) {
		if (index >= count) {
			throw new IndexOutOfBoundsException("index " + index + " >= size " + count);
		}
		return buf[index];
	}

	void appendByte(byte value) {
		write(value);
	}

	void clear() {
		reset();
	}
}
