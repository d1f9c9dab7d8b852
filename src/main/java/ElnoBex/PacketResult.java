package ElnoBex;

/**
 * What a reader's nextChunk gives: one packet of the result.
 */
class PacketResult {
	private final Packet packet;

	PacketResult(Packet packet) {
		this.packet = packet;
	}

	Packet getPacket() {
		return packet;
	}
}
