package ElnoBex;

/**
 * <p>
 * A task that simply copies data from one stream to another.
 * </p>
 */
class StreamCopyTask extends PipelineTask {

	/**
	 * Starts a new streamCopy task. This task will copy data from one stream to
	 * another. It simply reads the one and writes to the output. That is all.
	 * 
	 */
	public StreamCopyTask() {
		super(0L);
	}

	/**
	 * This is the execution thread.
	 */
	@Override
	public void execute()
			throws ArchiveException {
		TaskInput port = getInput(0);
		TaskOutput exchange = getOutput(0);

		// The buffer is reused on every pass, and only the first c bytes of each read are written.
		for (byte[] block = new byte[4096]; true;) {
			int c = port.read(block, 0, 4096);

			// A read of zero ends the copy just as end of stream does.
			if (c <= 0)
				break;

			exchange.write(block, 0, c);
		}

		return;
	}

}
