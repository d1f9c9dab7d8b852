package ElnoBex;

class RetryPacket extends PacketBase {
	private byte[] headerBytes = ByteConstants.EMPTY;
	private byte[] tokenBytes = ByteConstants.EMPTY;
	private byte[] trailerBytes = ByteConstants.EMPTY;

	public RetryPacket() {
		packetType = 240;
	}

	public byte[] getHeaderBytes() {
		return headerBytes;
	}

	public byte[] getTokenBytes() {
		return tokenBytes;
	}

	public byte[] getTrailerBytes() {
		return trailerBytes;
	}

	/**
	 * Writes header, token and trailer in that order. length is the buffer position after writing.
	 */
	@Override
	public void writeTo(
            PacketBuffer connection, PacketContext unused) {
		// write header and byte length
		writeHeader(connection);

		// write token bytes
		connection.writeBytes(tokenBytes);

		// write trailer bytes
		connection.writeBytes(trailerBytes);

		// write the final bytes written as the packet size
		length = connection.position();
	}

	@Override
	public void readFrom(PacketBuffer connection, PacketContext unused) {
		// The last 16 bytes are the trailer, and everything between the header and them is the
		// token. At least 16 bytes must remain after the header.
		int origin = connection.position();

		// parse header and byte length
		readHeader(connection);

		// read remaining bytes as token, then header, trailer
		tokenBytes = connection.readBytes(connection.remaining() - 16);
		// This copies from origin up to the position after the token, so headerBytes spans header
		// and token bytes.
		headerBytes = connection.copyRange(origin, connection.position() - origin);
		trailerBytes = connection.readRest();

		// mark length
		length = connection.position()-origin;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[RETRY      ] ");
		appendHeader(builder);
		builder.append(", Token(");
		builder.append(HexEncoder.encode(tokenBytes));
		builder.append(")");
		return builder.toString();
	}
};
