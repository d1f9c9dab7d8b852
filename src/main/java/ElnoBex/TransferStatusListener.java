package ElnoBex;

/**
 * Receives the status and item events of a BaseTransferTask.
 */
public interface TransferStatusListener {
	/** A request finished: HTTP status code, method code, and whether the exchange is complete. */
	void onStatus(int statusCode, int method, boolean[] complete);

	void onItem(int archiveId, String fileName, String numberOfFiles, long totalSize, String dirName, String fileList, String user);
}
