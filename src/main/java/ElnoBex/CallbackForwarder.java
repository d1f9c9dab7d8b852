/*
 * Creates an ArchiveEngine that reports back to this object and relays each engine callback
 * unchanged to an optional ArchiveListener. While listener is null, every callback does nothing.
 * The constructors chain down to the three-argument form, and a null owner makes this object the
 * engine's owner.
 */
package ElnoBex;

/**
 * Forwards the engine's callbacks to an optional listener.
 */
public class CallbackForwarder implements ArchiveEvents {

	private ArchiveEngine engine = null;
	private ArchiveListener listener = null;

	public CallbackForwarder() {
		this(null);
	}

	public CallbackForwarder(ArchiveListener listener) {
		this(listener, null);
	}

	public CallbackForwarder(ArchiveListener listener, Object owner) {
		this.listener = listener;

		try {
			engine = new ArchiveEngine(this, owner == null ? this : owner);
			// The flag stays true while the defaults below are applied.
			engine.initializing = true;

			engine.setOverwrite(false);
			engine.setArchiveFile("");
			engine.setComment("");
			engine.setCompressionLevel(0);
			engine.setEncryptionAlgorithm(0);
			engine.setArchiveType(0);
			engine.setExtractToPath("");
			engine.setIncludeFiles("");

			engine.setExcludeFiles("");
			engine.setRecurseDepth(0);
			engine.setRootPath("");

			engine.setMode("write");
			engine.setTempPath("");
			engine.setBufferSize(0);
			engine.setTimeout(60);
			engine.setMaxSize(0L);
			// Defaults are mode "write" and a timeout of 60. Every other value is empty or zero.
			// An ArchiveException from any setter is swallowed, and the setters after it are
			// skipped.
			engine.setFilter("");
		} catch (ArchiveException error) {
		}

		// Placed after the catch, so the flag is cleared whether or not a setter threw.
		engine.initializing = false;
	}

	public String getOption(String name) {
		try {
			return engine.getOption(name);
		} catch (ArchiveException error) {
			// Wraps the checked ArchiveException in an unchecked one, so callers of getOption need
			// no throws clause.
			throw new RuntimeWrapperException(error);
		}
	}

	@Override
	public void onError(int code, String description) {
		if (listener != null) {
			listener.onError(code, description);
		}
	}

	@Override
	public void onMessage(String stage, int id,
			String note) {
		if (listener != null) {
			listener.onMessage(stage, id, note);
		}
	}

	@Override
	public void onEntry(String stage, String substage,
			String item, String type, String detail, String data) {
		if (listener != null) {
			listener
					.onEntry(stage, substage, item, type, detail, data);
		}
	}

	@Override
	public void onStatus(int stage, String detail) {
		if (listener != null) {
			listener.onStatus(stage, detail);
		}
	}

	@Override
	public void onProgress(int stage) {
		if (listener != null) {
			listener.onProgress(stage);
		}
	}

	@Override
	public void onWarning(int stage, String detail) {
		if (listener != null) {
			listener.onWarning(stage, detail);
		}
	}

	@Override
	public void onHeader(String stage, String substage) {
		if (listener != null) {
			listener.onHeader(stage, substage);
		}
	}

	@Override
	public void onNotice(int stage, String substage,
			String item) {
		if (listener != null) {
			listener.onNotice(stage, substage, item);
		}
	}

	@Override
	public void onOverwrite(String stage, boolean[] fflags) {
		if (listener != null) {
			listener.onOverwrite(stage, fflags);
		}
	}

	@Override
	public void onRename(String stage, String substage) {
		if (listener != null) {
			listener.onRename(stage, substage);
		}
	}

	@Override
	public void onTransfer(String stage, String substage,
			String item, String step, String detail, boolean canceled) {
		if (listener != null) {
			listener
					.onTransfer(stage, substage, item, step, detail, canceled);
		}
	}

	@Override
	public void onConfirm(byte[] name, String step,
			String substage, String item, boolean[] fflags) {
		if (listener != null) {
			listener.onConfirm(name, step, substage, item, fflags);
		}
	}

	@Override
	public void onLoading(String typeName) {
		if (listener != null) {
			listener.onLoading(typeName);
		}
	}

	@Override
	public void writeData(int id) {
		if (listener != null) {
			listener.writeData(id);
		}
	}

	@Override
	public void onDebug(String step, int substage, String id) {
		if (listener != null) {
			listener.onDebug(step, substage, id);
		}
	}

	@Override
	public void onData(int id, long grossWorkCount, int batch,
			byte[] ck) {
		if (listener != null) {
			listener.onData(id, grossWorkCount, batch, ck);
		}
	}
}
