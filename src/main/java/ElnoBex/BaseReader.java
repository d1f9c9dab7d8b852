package ElnoBex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.jpountz.lz4.LZ4FrameInputStream;

/**
 * Reads a result as a series of packets (record batches).
 */
abstract class BaseReader {
	protected Connection connection;
	protected PacketStream packet;
	protected PacketResult result;

	protected BaseReader(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The next packet of the result, or null at the end.
	 */
	public abstract PacketResult nextChunk() throws Exception;

	public void close() throws Exception {
	}

	/**
	 * Decompresses data in the LZ4 frame format (compressed results).
	 */
	protected byte[] decode(byte[] data) throws IOException {
		try (InputStream in = new LZ4FrameInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}
}
