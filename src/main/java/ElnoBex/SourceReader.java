package ElnoBex;

import java.util.Vector;

/**
 * Reads the records of a named source given by URL. The reader is opened, handed each record
 * and closed; subclasses handle the three steps.
 */
public abstract class SourceReader {
	protected String name;
	protected String url;
	protected Vector stems;

	protected SourceReader(String name, String url, Vector stems) {
		this.name = name;
		this.url = url;
		this.stems = stems;
	}

	public void open() throws Exception {
		onOpen();
	}

	/** Hands on one record; finalRecord is true for the last one. */
	public void record(int type, String record, boolean finalRecord) throws Exception {
		handleRecord(type, record, finalRecord);
	}

	public void close() throws Exception {
		onClose();
	}

	protected abstract void onOpen() throws Exception;

	protected abstract void onClose() throws Exception;

	protected abstract void handleRecord(int type, String record, boolean finalRecord) throws Exception;
}
