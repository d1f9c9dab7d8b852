package ElnoBex;

/**
 * Reports, as a NotificationEvent after the tasks queued before it, that the upload of a blob is
 * finished, and logs which blob it was.
 */
class UploadNotifyTask extends WorkTask {
	private final AzureStorageParams params;
	private final ConnectionContext context;

	UploadNotifyTask(AzureStorageParams params, ConnectionContext context) {
		this.params = params;
		this.context = context;
	}

	@Override
	protected void run(TaskListener listener) throws Exception {
		runEvent(listener, new NotificationEvent(), () -> {
			if (context != null && context.getLogSink() != null) {
				context.getLogSink().log(3, "[AzureBlobCloudClient] ", "Upload finished: " + params.account + "/"
						+ params.container + "/" + BlobPaths.buildKey(params.directory, params.fileName));
			}
		});
	}
}
