package ElnoBex;

/**
 * Text buffer whose data is stored with UTF8 encoding.
 */
public class Utf8TextBuffer extends CloneableItem {
	/** Name of the buffer */
	private String name;

	/** Stream which stores the text data */
	private EncodedTextBuffer buffer;

	/** Extra info for the buffer */
	private String extra;

	/** Constructor */
	public Utf8TextBuffer() {
		// Default values
		this("", "", "");
	}

	/** Constructor */
	public Utf8TextBuffer(String name, String buffer, String extra) {
		// The encoding is set before the text so the text is stored as UTF8.
		this.buffer = new EncodedTextBuffer();
		this.name = name;
		this.buffer.setEncoding("UTF8");
		this.buffer.setText(buffer);
		this.extra = extra;
	}

	/** Gets the name of the buffer */
	public String getName() {
		return this.name;
	}

	/** Gets the text data stored inside the buffer */
	public String getText() {
		return this.buffer.getText();
	}

	/** Gets the raw byte array of the UTF8 buffer */
	public byte[] getBytes(int offset, int length) {
		// Passes an end position, offset + length, not a count. For example, offset 4 and length 3
		// passes 4 and 7.
		return this.buffer.getBytes(offset, offset + length);
	}

	/** Gets the length of the UTF8 array */
	public int getLength() {
		// Counts encoded bytes, so "é" adds 2 here but only 1 to getText().length().
		return this.buffer.getLength();
	}

	/** Gets the extra info for the buffer */
	public String getExtra() {
		return this.extra;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
