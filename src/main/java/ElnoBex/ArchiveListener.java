/*
 * Repeats ArchiveEvents method for method with identical names and parameters, yet the two are
 * unrelated types, so a listener does not satisfy ArchiveEvents unless it implements that too.
 */
package ElnoBex;

/**
 * Receives the events a CallbackForwarder relays, one method per ArchiveEvents event.
 */
public interface ArchiveListener {
	void onError(int code, String description);

	void onMessage(String stage, int id, String note);

	void onEntry(String stage, String substage, String item, String type, String detail, String data);

	void onStatus(int stage, String detail);

	void onProgress(int stage);

	void onWarning(int stage, String detail);

	void onHeader(String stage, String substage);

	void onNotice(int stage, String substage, String item);

	/**
	 * As in ArchiveEvents, the array is shared with the caller, so elements the listener sets are
	 * visible to whoever relays the event.
	 */
	void onOverwrite(String stage, boolean[] fflags);

	void onRename(String stage, String substage);

	void onTransfer(String stage, String substage, String item, String step, String detail, boolean canceled);

	void onConfirm(byte[] name, String step, String substage, String item, boolean[] fflags);

	void onLoading(String typeName);

	void writeData(int id);

	void onDebug(String step, int substage, String id);

	void onData(int id, long grossWorkCount, int batch, byte[] ck);
}
