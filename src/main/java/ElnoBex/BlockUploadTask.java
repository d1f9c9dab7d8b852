/*
 * Uploads one block of a blob to Azure Blob Storage with a PUT request signed by Shared Key
 * authorization. The constructor captures the block bytes and its id. performUpload builds the
 * signed request, sends it, and closes it whether or not the send succeeds.
 */
package ElnoBex;

class BlockUploadTask extends BaseUploadTask {

	private AzureStorageParams uploadConfig;
	private byte[] blockData;
	private String blockId;

	public BlockUploadTask(BufferedFile fileUploadTask, AzureStorageParams uploadConfig, ConnectionContext context,
			String blockId) throws Exception {
		super(context);
		this.uploadConfig = uploadConfig;
		// The block body is read from fileUploadTask here, once. buildRequest uses its length both
		// in the signed string and in Content-Length.
		this.blockData = fileUploadTask.getBytes();
		this.blockId = blockId;
	}

	@Override
	protected void performUpload() throws Exception {
		HttpCall httpRequest = buildRequest(blockId);

		// Send request
		ResponseReader client = new ResponseReader();
		try {
			client.execute(httpRequest, "PUT");

		} catch (InvalidSessionException e) {
			// InvalidSessionException passes through as is. Any other failure is wrapped together
			// with the last response the client received.
			throw e;
		} catch (Exception e) {
			throw AzureRequestSupport.wrapException(client.getLastResponse(), e);
		} finally {
			httpRequest.close();
		}

	}

	private HttpCall buildRequest(String blockId) throws Exception {
		JsonObject config = JsonFactory.create();
		ConnectionStringParser.applySettings(config, this.context);

		String accountName = uploadConfig.account;
		String host = AzureRequestSupport.getBlobHost(accountName);
		String containerName = uploadConfig.container;
		String blobName = uploadConfig.fileName;
		String filePath = BlobPaths.buildKey(uploadConfig.directory, blobName);

		String url = "https://" + host + "/" + containerName + "/" + filePath
				+ "?" + "blockid=" + blockId
				+ "&" + "comp=block";


		HttpRequest request = new HttpRequest(config, this.context.getLogSink());
		String dateStr = AzureRequestSupport.currentDate();
		// String to sign for the Shared Key authorization header
		String authString = "PUT" + "\n" + "\n" + "\n"
				+ blockData.length + "\n" + "\n"
				+ "text/plain; charset=UTF-8\n" + "\n" + "\n" + "\n" + "\n"
				+ "\n" + "\n"
				+ "x-ms-date:" + dateStr + "\n"
				+ "x-ms-version:2015-02-21" + "\n"
				+ "/" + accountName + "/" + containerName + "/"
				+ filePath + "\n" + "blockid:" + blockId + "\n" + "comp:block";


		// The account key is stored Base64-encoded and is decoded to raw bytes before it is handed
		// to buildAuthorization.
		byte[] accountKey = StringUtils.decodeBase64(uploadConfig.accessKey);
		request.setUrl(url);
		request.setAuthorization(
				AzureRequestSupport.buildAuthorization(accountName, accountKey, authString));
		// The content type, Content-Length, x-ms-date and x-ms-version set here must match the
		// values in authString exactly, and dateStr is shared for that reason. If you change a
		// header here, change the signed string to match, or the signature will not match the
		// request.
		request.setContentType("text/plain; charset=UTF-8");
		request.addHeader("Content-Length", blockData.length + "");
		request.addHeader("x-ms-date", dateStr);
		request.addHeader("x-ms-version", "2015-02-21");
		BlobPaths.applyMetadata(request, uploadConfig.customHeaders);
		HttpCall httpRequest = new HttpCall(request, true);
		httpRequest.setBody(blockData);

		return httpRequest;
	}
}
