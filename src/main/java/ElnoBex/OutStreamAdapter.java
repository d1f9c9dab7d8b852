package ElnoBex;

import java.io.OutputStream;

/**
 * Write side of a pipeline buffer.
 */
interface OutStreamAdapter {
	void write(byte[] buffer, int offset, int length) throws ArchiveException;

	long getBytesWritten();

	OutputStream getOutputStream();
}
