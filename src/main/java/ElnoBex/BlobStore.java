/*
 * Declares a storage interface for blobs: open an input or output stream for a path and name with
 * a boolean flag, read a whole string at a path, or get a length; every call may fail with
 * IOException or DataContextException.
 */
package ElnoBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface BlobStore
{
	public abstract InputStream openInputStream(String path, String name, boolean flag) throws IOException, DataContextException;

	public abstract OutputStream openOutputStream(String path, String name, boolean flag) throws IOException, DataContextException;

	public abstract String readString(String path) throws IOException, DataContextException;

	public abstract long getLength(String path) throws IOException, DataContextException;
}
