package ElnoBex;

/**
 * Input port of a PipelineTask, reading from a pipeline buffer.
 */
class TaskInput {

	private final InStreamAdapter source;

	TaskInput(InStreamAdapter source) {
		this.source = source;
	}

	/** Reads up to length bytes; -1 at the end of the data. */
	public int read(byte[] buffer, int offset, int length) throws ArchiveException {
		return source.read(buffer, offset, length);
	}
}
