package ElnoBex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.ArrowBuf;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.util.Text;

import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.MessageMetadataResult;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel;

/**
 * Reads an Arrow IPC stream (a schema message, then record batches) held in a byte array,
 * message by message.
 */
class PacketStream {
	private static final BufferAllocator ALLOCATOR = new RootAllocator();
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
	 * The rows of the record batch just read, its body being the given bytes, read with the
	 * header's schema. Text values come as String, others as Arrow's Java values.
	 */
	Packet decodePacket(ElementKind kind, int offset, int length, Header header) throws IOException {
		List<Object[]> rows = new ArrayList<Object[]>();
		ArrowBuf body = ALLOCATOR.buffer(Math.max(length, 1));
		body.setBytes(0, data, offset, length);
		// the record batch takes over the body buffer and releases it when closed
		try (ArrowRecordBatch batch = MessageSerializer.deserializeRecordBatch(current.getMessage(), body)) {
			try (VectorSchemaRoot root = VectorSchemaRoot.create(header.getSchema(), ALLOCATOR)) {
				new VectorLoader(root).load(batch);
				int columns = root.getFieldVectors().size();
				for (int r = 0; r < root.getRowCount(); r++) {
					Object[] row = new Object[columns];
					for (int c = 0; c < columns; c++) {
						Object value = root.getVector(c).getObject(r);
						row[c] = value instanceof Text ? value.toString() : value;
					}
					rows.add(row);
				}
			}
		}
		return new Packet(header, rows);
	}
}
