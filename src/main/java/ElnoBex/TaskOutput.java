package ElnoBex;

/**
 * Output port of a PipelineTask, writing to a pipeline buffer.
 */
class TaskOutput {

	private final OutStreamAdapter target;

	TaskOutput(OutStreamAdapter target) {
		this.target = target;
	}

	public void write(byte[] buffer, int offset, int length) throws ArchiveException {
		target.write(buffer, offset, length);
	}
}
