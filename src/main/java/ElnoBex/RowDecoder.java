package ElnoBex;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads rows from row data: per row a column count (4 bytes), then per column a byte length
 * (4 bytes, -1 for null) and the text in the connection's character set.
 */
final class RowDecoder {

	private RowDecoder() {
	}

	/** Decodes count rows from data at offset; each row is a String[]. */
	static Vector decodeRows(byte[] data, int offset, int count, ClientConnection connection) {
		Charset charset = connection == null ? StandardCharsets.UTF_8 : connection.getCharset();
		ByteBuffer in = ByteBuffer.wrap(data, offset, data.length - offset);
		Vector<String[]> rows = new Vector<String[]>();
		for (int r = 0; r < count; r++) {
			String[] row = new String[in.getInt()];
			for (int c = 0; c < row.length; c++) {
				int length = in.getInt();
				if (length >= 0) {
					byte[] text = new byte[length];
					in.get(text);
					row[c] = new String(text, charset);
				}
			}
			rows.add(row);
		}
		return rows;
	}
}
