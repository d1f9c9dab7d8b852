package ElnoBex;

import java.io.InputStream;

/**
 * Read side of a pipeline buffer.
 */
interface InStreamAdapter {
	/** Reads up to length bytes; -1 at the end of the data. */
	int read(byte[] buffer, int offset, int length) throws ArchiveException;

	/** Declared length of the data, or the bytes written when none is declared. */
	long getLength();

	void setLength(long size);

	InputStream getInputStream();
}
