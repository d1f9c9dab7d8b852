package ElnoBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * <p>
 * Manipulates files that are located on the local file system.
 * 
 */
public class LocalFileService implements FileService {

	/**
	 * Feed writer used to resolve paths.
	 */
	FeedWriter root;

	/**
	 * Builds a new local file service.
	 * 
	 */
	public LocalFileService(FeedWriter aController) {

		root = aController;

		return;
	}

	/**
	 * Returns the last file or folder name on the path.
	 * 
	 * @param path
	 *            Path of file or directory.
	 * @return Last file or folder name on the path.
	 */
	@Override
	public String getName(String path) {

		// The name is taken after resolving, so URL forms and relative paths give the same result.
		return (new File(resolvePath(path)).getName());
	}

	/**
	 * Returns the last-modified time of a file that exists.
	 * 
	 * @param path
	 *            Path of file or directory on the server.
	 * @return The last-modified time.
	 */
	@Override
	public long getLastModified(String path)
			throws FeedException {

		File f = new File(resolvePath(path));

		// Throws here, because File.lastModified would return 0 for a missing file.
		if (!f.exists()) {

			throw new FeedException("file:FileService",
					"The specified file does not exist.");
		}

		return (f.lastModified());
	}

	/**
	 * Resolves the given path, which may be given as a URL.
	 * 
	 * @param path
	 */
	public String resolvePath(String path) {

		String fn = path;

		// URL parsing is the fallback. Each branch below turns it off when the path can be used
		// directly.
		boolean resolveAsUrl = true;

		// A backslash separator means Windows.
		if (File.separator
				.equals("\\")) {

			// On Windows only a "file://" prefix is stripped...

			resolveAsUrl = false;

			if (path
					.startsWith("file:///"))
				fn = path
						.substring(8);

			else if (path
					.startsWith("file://"))
				fn = path
						.substring(5);

		} else {

			// If getCanonicalPath succeeds, the path is used unchanged. Only a failure leads to
			// URL parsing.
			try {
				// A path that has a canonical form is used as it is.

				new File(
						path)
						.getCanonicalPath();

				resolveAsUrl = false;
			}

			catch (Exception e) {
			}
		}

		// Otherwise the path may be a URL that has to be resolved by our
		// utility class...

		if (resolveAsUrl) {

			// If URL parsing fails, fn keeps the raw path.
			try {

				fn = (new ParsedUrl(
						path))
						.getPath();

			}

			catch (Exception e) {
			}
		}

		// Every result is resolved against the feed writer, whichever branch produced fn.
		return (FeedUtils.resolveFile(root,
				fn));
	}

	/**
	 * Opens a file for reading.
	 * 
	 * @param fileName
	 *            The path of the file to open.
	 * @param filePath
	 *            (Unused).
	 * @param rdbms
	 *            (Unused).
	 * @return Stream for accessing it.
	 */
	@Override
	public InputStream openInput(String fileName, String filePath, boolean rdbms)
			throws IOException {

		return (new FileInputStream(new File(resolvePath(fileName))));
	}

	/**
	 * Opens a file for writing.
	 * 
	 * @param fileName
	 *            Path of file for write access.
	 * @param mode
	 *            Mode string; '+' appends to the file, 'f' creates its
	 *            parent folders.
	 * @param append
	 *            (Unused).
	 * @return Stream for accessing it.
	 */
	@Override
	public OutputStream openOutput(String fileName, String mode,
			boolean append)
			throws IOException {

		boolean append1 = false;

		String fn = resolvePath(fileName);

		if (mode
				.indexOf('+') >= 0) {

			append1 = true;
		}

		if (mode
				.indexOf('f') >= 0) {
			// Create a hierarchy for the given file if one does not exist...

			int i = fn
					.lastIndexOf(File.separatorChar);

			if (i != -1) {

				String outputDir = fn
						.substring(0, i);

				File dirFile = new File(outputDir);

				dirFile
						.mkdirs();
			}
		}

		File file = new File(fn);

		return (new FileOutputStream(file, append1));
	}

	/**
	 * Returns an array of files in the specified path, on the server.
	 * 
	 * @param path
	 *            The path to the folder.
	 * @param pattern
	 *            A pattern that identifies the files, possibly empty.
	 * @param filter
	 *            Which kind of files to list. ("file" = Files only, "dir" =
	 *            Directories, "all" or "" = both).
	 */
	@Override
	public FileEntry[] listFiles(String path, String pattern, String filter)
			throws IOException, FeedException {

		File folder = new File(resolvePath(path));

		String[] fileList = null;

		// Any other filter value leaves fileList null. It is then reported the same way as a
		// folder that cannot be listed.
		if (filter
				.equals("file")) {

			fileList = folder
					.list(new FilePatternFilter(pattern));

		} else if (filter
				.equals("dir")) {

			fileList = folder
					.list(new DirectoryPatternFilter(pattern));

		} else if (filter
				.equals("all")
				|| filter
						.equals("")) {

			fileList = folder
					.list();
		}

		// File.list returns null when the path is not a readable directory.
		if (fileList == null)
			return (null);

		// Sorting by name gives a stable, case-sensitive order on every platform.
		Arrays
				.sort(fileList);

		FileEntry[] result = new FileEntry[fileList.length];

		for (int i = 0; i < fileList.length; i++) {

			result[i] = new FileEntry();

			result[i].name = fileList[i];

			File ifile = new File(resolvePath(path),
					fileList[i]);

			result[i].lastModified = ifile
					.lastModified();

			result[i].path = ifile
					.getCanonicalPath();

			result[i].modified = (new DateTimeValue(
					new Date(ifile
							.lastModified()))
					.format("s"));

			// Entries that are neither files nor directories get type "unknown" and no size.
			if (ifile
					.isFile()) {
				result[i].type = "file";

				result[i].size = ifile
						.length();

			} else if (ifile
					.isDirectory()) {

				result[i].type = "dir";

			} else
				result[i].type = "unknown";
		}

		return (result);
	}

	/**
	 * Verifies the existence of a file.
	 * 
	 * @param fileName
	 *            Name of file to check.
	 * @param filePath
	 *            (Unused).
	 */
	@Override
	public boolean exists(String fileName, String filePath)
			throws IOException, FeedException {

		File file = new File(resolvePath(fileName));

		return (file
				.exists());
	}

	/**
	 * Returns "file" if the given path points to a file that exists on the
	 * system, "dir" if it points to a directory, else "unknown".
	 * 
	 * @param fileName
	 *            The name of the file or folder to check.
	 * @param filePath
	 *            (Unused).
	 */
	@Override
	public String getType(String fileName, String filePath)
			throws IOException, FeedException {

		File file = new File(resolvePath(fileName));

		if (file
				.isFile())
			return ("file");

		else if (file
				.isDirectory())
			return ("dir");

		else
			return ("unknown");
	}

	/**
	 * Returns the parent directory of the given file or directory.
	 * 
	 * @param path
	 *            Path to a file or directory.
	 * @return The path to the parent folder, or the given path if there is
	 *         none.
	 */
	@Override
	public String getParent(String path)
			throws IOException, FeedException {

		String parent = path;

		File file = new File(resolvePath(path));

		// A path with no parent returns the caller's input unresolved, not the resolved path.
		if (file
				.getParentFile() != null)

			parent = file
					.getParentFile()
					.getAbsolutePath();

		if (file
				.isFile()) {

		}

		return (parent);
	}
}
