package ElnoBex;

/**
 * Uploads an object as blocks: send the pending blocks, commit them as one object, then notify.
 */
interface BlockUploader {
	void uploadFiles() throws Exception;

	void commit(UploadTarget target) throws Exception;

	void finish();
}
