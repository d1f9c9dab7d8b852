/*
 * Declares how the feed engine reaches one kind of storage: reading and writing streams, listing a
 * folder as FileEntry records, and asking a path's existence, type, parent, name and last-modified
 * time.
 */
package ElnoBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of one kind of storage, as the feed engine reads, writes and lists them.
 */
public interface FileService {
	String getName(String path);

	long getLastModified(String path) throws FeedException;

	/**
	 * The meaning of rdbms is left to each implementation.
	 */
	InputStream openInput(String fileName, String filePath, boolean rdbms) throws IOException;

	OutputStream openOutput(String fileName, String mode, boolean append) throws IOException;

	FileEntry[] listFiles(String path, String pattern, String filter) throws IOException, FeedException;

	boolean exists(String fileName, String filePath) throws IOException, FeedException;

	String getType(String fileName, String filePath) throws IOException, FeedException;

	String getParent(String path) throws IOException, FeedException;
}
