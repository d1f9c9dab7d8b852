package ElnoBex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads chunks in the background (GET on each link, a few at a time) into a ChunkDataReader.
 */
class ChunkFetcher {
	static final int THREADS = 3;
	private final ChunkDataReader reader;
	private final Connection connection;
	private final ExecutorService threads;

	ChunkFetcher(ChunkDataReader reader, Connection connection) {
		this.reader = reader;
		this.connection = connection;
		this.threads = Executors.newFixedThreadPool(THREADS, r -> {
			Thread t = new Thread(r, "ChunkFetcher");
			t.setDaemon(true);
			return t;
		});
	}

	void fetch(ChunkRange[] ranges) {
		reader.expect(ranges.length);
		for (ChunkRange range : ranges) {
			threads.execute(() -> {
				try {
					HttpRequest request = connection.newRequest();
					request.setUrl(range.url);
					reader.deliver(range.index, new ResponseReader().execute(new HttpCall(request, true), "GET"));
				} catch (Exception e) {
					reader.fail(e);
				}
			});
		}
	}

	/**
	 * Blocks until the next chunk may be ready.
	 */
	void awaitNext() throws InterruptedException {
		reader.awaitChange(1000);
	}

	void shutdown() {
		threads.shutdownNow();
	}
}
