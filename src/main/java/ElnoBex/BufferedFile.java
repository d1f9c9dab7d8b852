package ElnoBex;

/**
 * A piece of an upload held in memory: the data of one block.
 */
public class BufferedFile {
	private final byte[] bytes;

	public BufferedFile(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
