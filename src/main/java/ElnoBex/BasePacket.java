package ElnoBex;

import java.nio.ByteBuffer;

/**
 * Framed packet: type (1 byte), flags (1 byte), count (4 bytes), body length (4 bytes), body.
 * Integers are big-endian.
 */
class BasePacket {

	private static final int HEADER = 10;

	private int type;
	private int flags;
	private int count;
	private byte[] body = ByteConstants.EMPTY;

	BasePacket() {
	}

	public byte[] encode() {
		ByteBuffer out = ByteBuffer.allocate(HEADER + body.length);
		out.put((byte) type).put((byte) flags).putInt(count).putInt(body.length).put(body);
		return out.array();
	}

	public void decode(byte[] bytes) {
		ByteBuffer in = ByteBuffer.wrap(bytes);
		type = in.get() & 0xFF;
		flags = in.get() & 0xFF;
		count = in.getInt();
		body = new byte[in.getInt()];
		in.get(body);
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlags() {
		return flags;
	}

	/** Number of records the body holds. */
	public int getCount() {
		return count;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
