package ElnoBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands downloaded chunks to the reader in chunk order, whatever order they arrive in. A failed
 * download is thrown from poll.
 */
class ChunkDataReader {
	private final Connection connection;
	private final Map<Integer, byte[]> arrived = new HashMap<Integer, byte[]>();
	private int expected;
	private int received;
	private int next;
	private Exception failure;

	ChunkDataReader(Connection connection) {
		this.connection = connection;
	}

	synchronized void expect(int count) {
		expected = count;
	}

	synchronized void deliver(int index, byte[] data) {
		arrived.put(index, data);
		received++;
		notifyAll();
	}

	synchronized void fail(Exception error) {
		if (failure == null) {
			failure = error;
		}
		notifyAll();
	}

	/**
	 * True once every expected chunk has arrived (some may still wait to be polled).
	 */
	synchronized boolean isComplete() {
		return received >= expected;
	}

	/**
	 * The next chunk in order, or null when it has not arrived yet.
	 */
	synchronized byte[] poll() throws Exception {
		if (failure != null) {
			throw failure;
		}
		byte[] data = arrived.remove(next);
		if (data != null) {
			next++;
		}
		return data;
	}

	/**
	 * Waits until another chunk arrives or a download fails (at most the given milliseconds).
	 */
	synchronized void awaitChange(long millis) throws InterruptedException {
		if (failure == null && !arrived.containsKey(next) && received < expected) {
			wait(millis);
		}
	}
}
