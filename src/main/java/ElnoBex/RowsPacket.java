/*
 * Carries a block of row data as a packet. Encoding wraps the raw bytes as a type-9 body. Decoding
 * reads them back and turns them into a Vector of rows through RowDecoder.
 */
package ElnoBex;

import java.util.Vector;

class RowsPacket extends BasePacket
{
	private Vector rows;
	private byte[] data;
	private ClientConnection connection;

	public Vector getRows()
	{
		return this.rows;
	}

	public boolean isFlagSet()
	{
		return ((getFlags() & 4) == 4);
	}

	public RowsPacket(ClientConnection inConnection)
	{
		this.data = null;
		this.rows = new Vector();
		this.connection = null;
		this.connection = inConnection;
	}

	@Override
	public byte[] encode()
	{
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeBytes(this.data);
		setType(9);
		setBody(buffer.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte[] bytes)
	{
		// The base decode must run first so that getBody and getCount return this packet's values.
		super.decode(bytes);

		this.data = new PacketBuffer(getBody()).readBytes();
		this.rows = RowDecoder.decodeRows(this.data, 0, getCount(), this.connection);
	}
}
