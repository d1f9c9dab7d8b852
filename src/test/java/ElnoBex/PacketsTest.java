/*
 * Round-trips two wire packets: a retry packet read from and written back to a byte array, and a
 * rows packet decoded from a hand-built frame and encoded again, each required to reproduce its
 * input bytes exactly.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PacketsTest {

	@Test
	void retryPacketRoundTrip() {
		byte[] packet = { (byte) 0xF0, 0, 0, 0, 1, 2, 0x0A, 0x0B, 1, 0x0C,
				't', 'o', 'k', 'e', 'n',
				1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		RetryPacket retry = new RetryPacket();
		retry.readFrom(new PacketBuffer(packet), new PacketContext());
		assertEquals("token", new String(retry.getTokenBytes(), StandardCharsets.US_ASCII));
		// The 31 bytes split into a 15-byte header, which includes the 5 token bytes, and a
		// 16-byte trailer.
		assertEquals(15, retry.getHeaderBytes().length);
		assertEquals(16, retry.getTrailerBytes().length);
		assertEquals(16, retry.getTrailerBytes()[15]);
		assertTrue(retry.toString().endsWith("Token(746f6b656e)"), retry.toString());

		PacketBuffer out = new PacketBuffer();
		retry.writeTo(out, new PacketContext());
		assertArrayEquals(packet, out.toByteArray());
		// A packet cut to 20 bytes lacks its trailer and must fail while reading.
		assertThrows(IndexOutOfBoundsException.class,
				() -> new RetryPacket().readFrom(new PacketBuffer(java.util.Arrays.copyOf(packet, 20)), null));
	}

	@Test
	void rowsPacketRoundTrip() {
		byte[] a = "é1".getBytes(StandardCharsets.UTF_8);
		// "é1" is 3 UTF-8 bytes, so the body takes 24: per row a field count, then per field a
		// length and its bytes, with length -1 for null.
		ByteBuffer rows = ByteBuffer.allocate(4 + 4 + a.length + 4 + 4 + 4 + 1);
		rows.putInt(2).putInt(a.length).put(a).putInt(-1);
		rows.putInt(1).putInt(1).put((byte) 'z');
		ByteBuffer frame = ByteBuffer.allocate(10 + rows.capacity());
		frame.put((byte) 9).put((byte) 4).putInt(2).putInt(rows.capacity()).put(rows.array());

		RowsPacket packet = new RowsPacket(new ClientConnection(StandardCharsets.UTF_8));
		packet.decode(frame.array());
		Vector decoded = packet.getRows();
		assertEquals(2, decoded.size());
		assertArrayEquals(new String[] { "é1", null }, (String[]) decoded.get(0));
		assertArrayEquals(new String[] { "z" }, (String[]) decoded.get(1));
		assertTrue(packet.isFlagSet());
		assertArrayEquals(frame.array(), packet.encode());
	}
}
