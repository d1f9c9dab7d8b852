/*
 * Wraps an ArchiveEngine, seeds it with default settings at construction, and passes configuration
 * strings through to it. It acts as the engine's own callback, so each engine event arrives at one
 * of the on* methods. Each of those forwards the event unchanged to the ConnectionListener given
 * at construction, or drops it when none was given.
 */
package ElnoBex;

public class ArchiveEncryptionWriter implements ArchiveCallback {

	private ArchiveEngine engine = null;
	private ConnectionListener listener = null;

	public ArchiveEncryptionWriter() {
		this(null);
	}

	public ArchiveEncryptionWriter(ConnectionListener listener) {
		this(listener, null);
	}

	/**
	 * When context is null, the engine gets this writer as its context as well as its callback.
	 */
	public ArchiveEncryptionWriter(ConnectionListener listener, Object context) {
		this.listener = listener;
		// Any ArchiveException from a setter is swallowed, so the setters after the failing one
		// are not applied.
		try {
			engine = new ArchiveEngine(this, context == null ? this : context);
			// The initializing flag is true only while the defaults below are applied. The clear
			// below sits after the try block, so it runs even when a setter throws.
			engine.initializing = true;
			engine.setOverwrite(false);
			engine.setStartByte(0);
			engine.setLocalFile("");
			engine.setRemoteFile("");
			engine.setUser("");
			engine.setEncryptionAlgorithm("3DES");
			engine.setPassword("");
			engine.setRemotePort(0);
			engine.setPassive(true);
			engine.setCompress(false);
			engine.setRemoteHost("");
			engine.setLocalHost("");
			engine.setKeyPassword("");
			engine.setValidateCertificate(true);
			engine.setFirewallPort(0);
			engine.setFirewallHost("");
			engine.setFirewallUser("");
			engine.setFirewallPassword("");
			engine.setFirewallType(0);
			engine.setHashAlgorithm("SHA256");
			engine.setSslProvider(0);
			engine.setRetryCount(3);
			engine.setCertStore("");
			engine.setTimeout(60);
			
		} catch (ArchiveException ex) {
			// Ignore.
		}
		engine.initializing = false;
	}

	/**
	 * Returns whatever engine.config returns for the given string. The checked ArchiveException is
	 * rethrown as RuntimeWrapperException, so callers need no throws clause.
	 */
	public String process(String value) {
		try {
			return engine.config(value);
		} catch (ArchiveException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	/**
	 * The on* callbacks below all work the same way: each forwards its arguments to the matching
	 * listener method when a listener is set.
	 */
	@Override
	public void onStatus(String provider, int bucket, String message) {
		if (this.listener != null) {
			this.listener.statusChanged(provider, bucket, message);
		}

	}

	@Override
	public void onProgress(int percent) {
		if (this.listener != null) {
			this.listener.progressChanged(percent);
		}

	}

	@Override
	public void onMessage(int archiveId, String archiveName) {
		if (this.listener != null) {
			this.listener.messageReceived(archiveId, archiveName);
		}

	}

	@Override
	public void onNotice(int archiveId, String archiveName) {
		if (this.listener != null) {
			this.listener.noticeReceived(archiveId, archiveName);
		}

	}

	@Override
	public void onVerify(byte[] originalFileName, String fullPath, String dirName, String fileName, boolean[] isModified) {
		if (this.listener != null) {
			this.listener.verify(originalFileName, fullPath, dirName, fileName, isModified);
		}

	}

	@Override
	public void onInfo(String oldFileName) {
		if (this.listener != null) {
			this.listener.infoReceived(oldFileName);
		}

	}

	@Override
	public void onTotal(int totalRecordCount) {
		if (this.listener != null) {
			this.listener.totalReceived(totalRecordCount);
		}

	}

	@Override
	public void onData(int inputCode, long recordNumber, int outputCode, byte[] data) {
		if (this.listener != null) {
			this.listener.dataReceived(inputCode, recordNumber, outputCode, data);
		}

	}
}
