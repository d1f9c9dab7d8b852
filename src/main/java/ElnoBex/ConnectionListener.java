/*
 * Declares the callbacks that ArchiveEncryptionWriter events are delivered to, each method taking
 * that event's fields as parameters.
 */
package ElnoBex;

/**
 * Receives the events of an ArchiveEncryptionWriter, one method per ArchiveCallback event.
 */
public interface ConnectionListener {
	void statusChanged(String provider, int bucket, String message);

	void progressChanged(int percent);

	void messageReceived(int archiveId, String archiveName);

	void noticeReceived(int archiveId, String archiveName);

	/**
	 * isModified is an array, so values a listener stores in it are visible to the caller.
	 */
	void verify(byte[] originalFileName, String fullPath, String dirName, String fileName, boolean[] isModified);

	void infoReceived(String oldFileName);

	void totalReceived(int totalRecordCount);

	void dataReceived(int inputCode, long recordNumber, int outputCode, byte[] data);
}
