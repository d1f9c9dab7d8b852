package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import net.jpountz.lz4.LZ4FrameOutputStream;

class ChunkedReaderTest {

	/** An Arrow IPC stream with one record batch per array of ids, LZ4-frame compressed. */
	private static byte[] chunk(int[]... batches) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (RootAllocator allocator = new RootAllocator();
				IntVector id = new IntVector("id", allocator);
				VarCharVector name = new VarCharVector("name", allocator)) {
			VectorSchemaRoot root = VectorSchemaRoot.of(id, name);
			try (ArrowStreamWriter writer = new ArrowStreamWriter(root, null, raw)) {
				writer.start();
				for (int[] batch : batches) {
					id.allocateNew(batch.length);
					name.allocateNew(batch.length);
					for (int i = 0; i < batch.length; i++) {
						id.set(i, batch[i]);
						name.setSafe(i, ("n" + batch[i]).getBytes(StandardCharsets.UTF_8));
					}
					root.setRowCount(batch.length);
					writer.writeBatch();
				}
				writer.end();
			}
		}
		ByteArrayOutputStream lz4 = new ByteArrayOutputStream();
		try (LZ4FrameOutputStream out = new LZ4FrameOutputStream(lz4)) {
			out.write(raw.toByteArray());
		}
		return lz4.toByteArray();
	}

	@Test
	void readsCompressedArrowChunksInOrder() throws Exception {
		List<byte[]> files = Arrays.asList(chunk(new int[] { 1, 2 }, new int[] { 3 }), chunk(new int[] { 4, 5 }),
				chunk(new int[] { 6 }));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/chunk/", ex -> {
			byte[] out = files.get(Integer.parseInt(ex.getRequestURI().getPath().substring(7)));
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunk/";
			List<ChunkInfo> links = Arrays.asList(new ChunkInfo(base + 0, 0, 3), new ChunkInfo(base + 1, 3, 2),
					new ChunkInfo(base + 2, 5, 1));
			Connection conn = new Connection(new ConnectionContext(null));
			ChunkedReader reader = new ChunkedReader(conn, links, conn.newRequest(), true);
			List<String> rows = new ArrayList<String>();
			for (PacketResult r = reader.nextChunk(); r != null; r = reader.nextChunk()) {
				for (Object[] row : r.getPacket().getRows()) {
					rows.add(row[0] + ":" + row[1]);
				}
			}
			reader.close();
			assertEquals(Arrays.asList("1:n1", "2:n2", "3:n3", "4:n4", "5:n5", "6:n6"), rows);
		} finally {
			server.stop(0);
		}
	}
}
