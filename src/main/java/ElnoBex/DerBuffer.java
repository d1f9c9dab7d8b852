package ElnoBex;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes. wrap(tag) turns the contents into one tag-length-value.
 */
class DerBuffer {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	DerBuffer() {
	}

	void write(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	/** Replaces the contents by the tag, the DER length of the contents and the contents. */
	void wrap(int tag) {
		byte[] content = out.toByteArray();
		ByteArrayOutputStream wrapped = new ByteArrayOutputStream(content.length + 6);
		wrapped.write(tag);
		int length = content.length;
		if (length < 0x80) {
			wrapped.write(length);
		} else {
			int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			wrapped.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				wrapped.write(length >>> (8 * i));
			}
		}
		wrapped.write(content, 0, content.length);
		out = wrapped;
	}

	byte[] toByteArray() {
		return out.toByteArray();
	}
}
