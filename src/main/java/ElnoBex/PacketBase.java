package ElnoBex;

/**
 * QUIC long-header packet (RFC 9000 section 17.2): first byte (packetType), 4-byte version,
 * destination and source connection ids each with a one-byte length. Subclasses write and read
 * what follows the header.
 */
abstract class PacketBase {

	protected int packetType;
	/** Bytes of the packet, set when it is written or read. */
	protected int length;
	protected int version = 1;
	protected byte[] destinationId = ByteConstants.EMPTY;
	protected byte[] sourceId = ByteConstants.EMPTY;

	public abstract void writeTo(PacketBuffer buffer, PacketContext context);

	public abstract void readFrom(PacketBuffer buffer, PacketContext context);

	protected void writeHeader(PacketBuffer buffer) {
		buffer.writeByte(packetType);
		buffer.writeBytes(new byte[] { (byte) (version >>> 24), (byte) (version >>> 16), (byte) (version >>> 8), (byte) version });
		buffer.writeByte(destinationId.length);
		buffer.writeBytes(destinationId);
		buffer.writeByte(sourceId.length);
		buffer.writeBytes(sourceId);
	}

	protected void readHeader(PacketBuffer buffer) {
		packetType = buffer.readByte();
		byte[] v = buffer.readBytes(4);
		version = ((v[0] & 0xFF) << 24) | ((v[1] & 0xFF) << 16) | ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
		destinationId = buffer.readBytes(buffer.readByte());
		sourceId = buffer.readBytes(buffer.readByte());
	}

	protected void appendHeader(StringBuilder builder) {
		builder.append("Type(").append(Integer.toHexString(packetType)).append(")");
		builder.append(", Version(").append(Integer.toHexString(version)).append(")");
		builder.append(", DCID(").append(HexEncoder.encode(destinationId)).append(")");
		builder.append(", SCID(").append(HexEncoder.encode(sourceId)).append(")");
	}
}
