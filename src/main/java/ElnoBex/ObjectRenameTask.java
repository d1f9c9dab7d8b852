/*
 * Renames a stored object using the request machinery of BaseTransferTask. renameObject sends the
 * object's URL with a Destination header and, when overwriteOnRename is set, an Overwrite header.
 * configure adds the OverwriteOnRename setting, rejects several names the base class would
 * otherwise receive, and delegates the rest. Status and item events go to the connection context
 * only when it implements TransferStatusListener.
 */
package ElnoBex;

import java.util.Vector;

public class ObjectRenameTask
		extends
		BaseTransferTask<TransferRequest, TransferResponse, TransferResult> {

	/**
	 * The three pending lists start empty. Their getters recreate a list whenever the field is
	 * null, so the base class never receives null.
	 */
	private Vector pendingItems = new Vector();
	private Vector pendingFolders = new Vector();
	private Vector pendingDeletes = new Vector();

	private RequestHeaderList requestHeaders = new RequestHeaderList();
	private ResponseHeaderList responseHeaders = new ResponseHeaderList();

	/**
	 * Set to true by resetSettings, both at construction and on every reset.
	 */
	private boolean overwriteOnRename;
	private TransferStatusListener listener = null;

	public ObjectRenameTask(Object connectionContext, Object connectionMgr) {
		super(connectionContext, connectionMgr, 3);
		// The listener is set only when the context implements TransferStatusListener. Otherwise status
		// and item events are dropped.
		if (connectionContext instanceof TransferStatusListener) {
			this.listener = (TransferStatusListener) connectionContext;
		}
		resetSettings();
	}

	private void resetSettings() {
		overwriteOnRename = true;
		requestHeaders.clear();
		responseHeaders.clear();
	}

	@Override
	protected TransferRequest createRequest() {
		return new TransferRequest();
	}

	@Override
	protected TransferResponse createResponse() {
		return new TransferResponse();
	}

	@Override
	protected TransferResult createResult() {
		return new TransferResult();
	}

	@Override
	protected Vector getPendingItems() {
		if (pendingItems == null) {
			pendingItems = new Vector();
		}
		return pendingItems;
	}

	@Override
	protected Vector getPendingFolders() {
		if (pendingFolders == null) {
			pendingFolders = new Vector();
		}
		return pendingFolders;
	}

	@Override
	protected Vector getPendingDeletes() {
		if (pendingDeletes == null) {
			pendingDeletes = new Vector();
		}
		return pendingDeletes;
	}

	@Override
	public void reset() throws ArchiveException {
		super.reset();
		resetSettings();
	}

	@Override
	protected String configure(ConfigSetting config) throws ArchiveException {
		// A query returns "true" or "false" as a string. A set parses the boolean and returns "".
		if (config.hasName("OverwriteOnRename")) {
			if (config.isQuery()) {
				return "" + overwriteOnRename;
			}
			overwriteOnRename = config.getBoolean();

			return "";
		}
		// These names raise error 202 here and are never passed to super.configure. Example:
		// "StorageClass" fails with Unknown config property name "StorageClass".
		if (config.hasName("EnableTransferAcceleration")
				|| config.hasName("UseTransferAcceleration")
				|| config.hasName("StorageClass")
				|| config.hasName("ProductToken") || config.hasName("UserToken")
				|| config.hasName("UseServerSideEncryption")) {
			throw new ArchiveException(202,
					"Unknown config property name \"" + config.getName()
							+ "\".");
		}

		return super.configure(config);
	}

	public void renameObject(String name, String newName)
			throws ArchiveException {
		// disableBranding is false on this path, so the prefix header is not sent on a rename.
		sendRenameRequest(name, newName, false);
	}

	private void sendRenameRequest(String name, String newName,
			boolean disableBranding) {
		prepareRequest();
		UrlHolder url = new UrlHolder();
		buildUrl(endpoint.getBaseUrl(), name, url);
		setHeader("Destination", newName);
		// When overwriteOnRename is false, the Overwrite header is left out entirely rather than
		// sent as "false".
		if (overwriteOnRename) {
			setHeader("Overwrite", "true");
		}
		if (disableBranding) {
			setHeader("X-Wasabi-Prefix", "true");
		}
		sendRequest(url.get(), 8, "");
	}

	@Override
	public void fireStatus(int bucketCode, int bucketNumber, boolean[] processComplete) {
		if (listener != null) {
			listener.onStatus(bucketCode, bucketNumber, processComplete);
		}

	}

	@Override
	public void fireItem(int archiveId, String fileName, String numberOfFiles,
			long totalSize, String dirName, String fileList, String user) {
		if (listener != null) {
			listener.onItem(archiveId, fileName, numberOfFiles, totalSize, dirName, fileList, user);
		}

	}
}
