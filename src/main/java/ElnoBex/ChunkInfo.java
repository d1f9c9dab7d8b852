package ElnoBex;

/**
 * One downloadable piece of a result: its link, the row offset of its first row and its length.
 */
public class ChunkInfo {
	private final String url;
	private final long offset;
	private final long length;

	public ChunkInfo(String url, long offset, long length) {
		this.url = url;
		this.offset = offset;
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}
}
