package ElnoBex;

import java.io.IOException;

import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.MessageMetadataResult;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel;

/**
 * Reads an Arrow IPC stream (a schema message, then record batches) held in a byte array,
 * message by message.
 */
class PacketStream {
	private final byte[] data;
	private final int end;
	private int position;
	private MessageMetadataResult current;

	PacketStream(byte[] data, int offset, int length) {
		this.data = data;
		this.position = offset;
		this.end = offset + length;
	}

	boolean hasRemaining() {
		return position < end;
	}

	/**
	 * The next message, its body skipped over; null at the end-of-stream marker or the end of the
	 * bytes.
	 */
	Element nextElement() throws IOException {
		if (!hasRemaining()) {
			return null;
		}
		ByteArrayReadableSeekableByteChannel channel = new ByteArrayReadableSeekableByteChannel(data);
		channel.position(position);
		ReadChannel in = new ReadChannel(channel);
		current = MessageSerializer.readMessage(in);
		if (current == null) {
			position = end;
			return null;
		}
		int bodyOffset = position + (int) in.bytesRead();
		int bodyLength = (int) current.getMessageBodyLength();
		position = bodyOffset + bodyLength;
		return new Element(new ElementKind(current.headerType()), bodyOffset, bodyLength);
	}

	/**
	 * The schema carried by the message just read.
	 */
	Header readHeader(ElementKind kind) {
		return new Header(MessageSerializer.deserializeSchema(current.getMessage()));
	}

	/**
	 * The rows of the record batch just read.
	 */
	Packet decodePacket(ElementKind kind, int offset, int length, Header header) {
		throw new UnsupportedOperationException("Decoding Arrow record batches for cloud fetch is issue 8");
	}
}
