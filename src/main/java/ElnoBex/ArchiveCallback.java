package ElnoBex;

/**
 * Events an ArchiveEngine raises to the transfer-style object that owns it.
 */
public interface ArchiveCallback {
	void onStatus(String provider, int bucket, String message);

	void onProgress(int percent);

	void onMessage(int archiveId, String archiveName);

	void onNotice(int archiveId, String archiveName);

	void onVerify(byte[] originalFileName, String fullPath, String dirName, String fileName, boolean[] isModified);

	void onInfo(String oldFileName);

	void onTotal(int totalRecordCount);

	void onData(int inputCode, long recordNumber, int outputCode, byte[] data);
}
