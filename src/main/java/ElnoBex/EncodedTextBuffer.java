package ElnoBex;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Text kept as bytes in a chosen encoding.
 */
class EncodedTextBuffer {

	private Charset charset = Charset.defaultCharset();
	private byte[] bytes = new byte[0];

	EncodedTextBuffer() {
	}

	/** Sets the encoding of text set afterwards (a Java charset name, e.g. "UTF8"). */
	void setEncoding(String encoding) {
		charset = Charset.forName(encoding);
	}

	void setText(String text) {
		bytes = text.getBytes(charset);
	}

	String getText() {
		return new String(bytes, charset);
	}

	/** The encoded bytes from start (inclusive) to end (exclusive). */
	byte[] getBytes(int start, int end) {
		return Arrays.copyOfRange(bytes, start, end);
	}

	int getLength() {
		return bytes.length;
	}
}
