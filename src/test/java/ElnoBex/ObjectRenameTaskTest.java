/*
 * Runs the rename task against a local HTTP server that logs each request's method, raw path and
 * Destination and Overwrite headers, checking the MOVE requests, the status events passed to the
 * listener, option handling and reset.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ObjectRenameTaskTest {

	/** Connection context that receives the task's status events. */
	static class Context implements TransferStatusListener {
		/**
		 * Status codes in the order onStatus receives them.
		 */
		final List<Integer> statuses = new ArrayList<>();

		@Override
		public void onStatus(int statusCode, int method, boolean[] complete) {
			statuses.add(statusCode);
		}

		@Override
		public void onItem(int archiveId, String fileName, String numberOfFiles, long totalSize, String dirName,
				String fileList, String user) {
		}
	}

	@Test
	void renameSendsMoveWithDestination() throws Exception {
		List<String> seen = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " "
					+ exchange.getRequestHeaders().getFirst("Destination") + " "
					+ exchange.getRequestHeaders().getFirst("Overwrite"));
			// Any path containing "missing" answers 404, to drive the failure path.
			int status = exchange.getRequestURI().getPath().contains("missing") ? 404 : 200;
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		try {
			Context context = new Context();
			ObjectRenameTask task = new ObjectRenameTask(context, null);
			// Port 0 above lets the system pick a free port, read back here.
			task.config("URL=http://127.0.0.1:" + server.getAddress().getPort() + "/bucket");
			task.renameObject("dir/old name.txt", "/bucket/dir/new.txt");
			assertEquals("true", task.config("OverwriteOnRename"));
			task.config("OverwriteOnRename=false");
			task.renameObject("b.txt", "/bucket/c.txt");
			// The source key is percent-encoded under the bucket path; OverwriteOnRename defaults
			// to true and is sent as a header, while false sends none.
			assertEquals(List.of("MOVE /bucket/dir/old%20name.txt /bucket/dir/new.txt true",
					"MOVE /bucket/b.txt /bucket/c.txt null"), seen);

			ArchiveException notFound = assertThrows(ArchiveException.class, () -> task.renameObject("missing", "x"));
			assertEquals(404, notFound.getCode());
			// Each request, failed or not, reports its status to the listener.
			assertEquals(List.of(200, 200, 404), context.statuses);

			// Setting StorageClass is refused with code 202, and reset restores the default of
			// OverwriteOnRename.
			assertEquals(202, assertThrows(ArchiveException.class, () -> task.config("StorageClass=GLACIER")).getCode());
			task.reset();
			assertEquals("true", task.config("OverwriteOnRename"));
		} finally {
			server.stop(0);
		}
	}
}
