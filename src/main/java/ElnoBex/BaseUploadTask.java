package ElnoBex;

/**
 * A task that uploads one block; the upload is reported as a BlockUploadEvent.
 */
abstract class BaseUploadTask extends WorkTask {
	protected ConnectionContext context;

	protected BaseUploadTask(ConnectionContext context) {
		this.context = context;
	}

	protected abstract void performUpload() throws Exception;

	@Override
	protected void run(TaskListener listener) throws Exception {
		runEvent(listener, new BlockUploadEvent(), this::performUpload);
	}
}
