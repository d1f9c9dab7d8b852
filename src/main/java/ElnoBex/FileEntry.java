package ElnoBex;

/**
 * One entry of a folder listing: type is "file", "dir" or "unknown"; modified is the
 * last-modified time as text, lastModified in milliseconds; size is set for files.
 */
public class FileEntry {
	public String name;
	public String path;
	public String modified;
	public String type;
	public long lastModified;
	public long size;
}
