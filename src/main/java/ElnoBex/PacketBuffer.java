package ElnoBex;

import java.util.Arrays;

/**
 * Growable byte buffer with one position shared by reads and writes, for packet codecs. Writes
 * go at the position and move it; reads start at the position and move it; remaining() counts
 * the bytes from the position to the end of the data.
 */
class PacketBuffer {

	private byte[] data;
	private int size;
	private int position;

	PacketBuffer() {
		data = new byte[64];
	}

	/** A buffer holding bytes, positioned at their start for reading. */
	PacketBuffer(byte[] bytes) {
		data = bytes.clone();
		size = bytes.length;
	}

	int position() {
		return position;
	}

	int remaining() {
		return size - position;
	}

	void writeByte(int value) {
		ensure(position + 1);
		data[position++] = (byte) value;
		size = Math.max(size, position);
	}

	void writeBytes(byte[] bytes) {
		ensure(position + bytes.length);
		System.arraycopy(bytes, 0, data, position, bytes.length);
		position += bytes.length;
		size = Math.max(size, position);
	}

	int readByte() {
		if (position >= size) {
			throw new IndexOutOfBoundsException("no byte left at " + position);
		}
		return data[position++] & 0xFF;
	}

	byte[] readBytes(int count) {
		if (count < 0 || count > remaining()) {
			throw new IndexOutOfBoundsException(count + " bytes wanted, " + remaining() + " left");
		}
		byte[] out = Arrays.copyOfRange(data, position, position + count);
		position += count;
		return out;
	}

	/** Reads the bytes from the position to the end. */
	byte[] readBytes() {
		return readRest();
	}

	byte[] readRest() {
		return readBytes(remaining());
	}

	/** Copies length bytes from index start without moving the position. */
	byte[] copyRange(int start, int length) {
		if (start < 0 || length < 0 || start + length > size) {
			throw new IndexOutOfBoundsException(start + "+" + length + " > " + size);
		}
		return Arrays.copyOfRange(data, start, start + length);
	}

	byte[] toByteArray() {
		return Arrays.copyOf(data, size);
	}

	private void ensure(int capacity) {
		if (capacity > data.length) {
			data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
		}
	}
}
