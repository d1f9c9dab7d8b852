package ElnoBex;

/**
 * A chunk queued for background download: its place in the delivery order, offset, length and link.
 */
class ChunkRange {
	final int index;
	final int offset;
	final int length;
	final String url;

	ChunkRange(int index, int offset, int length, String url) {
		this.index = index;
		this.offset = offset;
		this.length = length;
		this.url = url;
	}
}
