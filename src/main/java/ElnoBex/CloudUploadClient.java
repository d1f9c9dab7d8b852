package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the uploaders that send an object to cloud storage as blocks: the blocks waiting to be
 * sent, the task pool that sends them, and the listener told about progress.
 */
abstract class CloudUploadClient {
	protected TaskPool executor;
	protected ConnectionContext context;
	protected UploadListener listener;
	private final List<BufferedFile> pending = new ArrayList<BufferedFile>();

	protected CloudUploadClient(ConnectionContext context) {
		this.context = context;
	}

	/** Queues a block for the next uploadFiles. */
	public synchronized void addFile(BufferedFile block) {
		pending.add(block);
	}

	/**
	 * The blocks queued since the last call, in the order added; the queue is emptied.
	 */
	protected synchronized List<BufferedFile> getPendingFiles() {
		List<BufferedFile> files = new ArrayList<BufferedFile>(pending);
		pending.clear();
		return files;
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}
}
