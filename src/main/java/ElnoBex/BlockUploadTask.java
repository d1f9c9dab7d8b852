package ElnoBex;

/**
 * Sends one block of a blob to Azure Blob Storage as a PUT with comp=block, signed with the
 * account's Shared Key.
 */
class BlockUploadTask extends BaseUploadTask {

	private AzureBlobSettings uploadConfig;
	private byte[] blockData;
	private String blockId;

	public BlockUploadTask(BlockData fileUploadTask, AzureBlobSettings uploadConfig, ConnectionContext context,
			String blockId) throws Exception {
		super(context);
		this.uploadConfig = uploadConfig;
		// The whole block is held in memory. Its length feeds both the Content-Length header and
		// the string to sign.
		this.blockData = fileUploadTask.getBytes();
		this.blockId = blockId;
	}

	@Override
	protected void performUpload() throws Exception {
		HttpRequestMessage httpRequest = buildRequest(blockId);

		// Send request
		HttpClientSession client = new HttpClientSession();
		try {
			client.send(httpRequest, "PUT");

		} catch (InvalidSessionException e) {
			// Rethrown unwrapped so callers can tell a session failure apart. Every other error is
			// wrapped together with the last response.
			throw e;
		} catch (Exception e) {
			throw AzureRequestSupport.wrapException(client.getLastResponse(), e);
		} finally {
			// Runs on every path, so the request is closed after success or failure.
			httpRequest.close();
		}

	}

	private HttpRequestMessage buildRequest(String blockId) throws Exception {
		JsonObject config = JsonFactory.create();
		ConnectionStringParser.applySettings(config, this.context);

		String accountName = uploadConfig.accountName;
		String host = AzureRequestSupport.getBlobHost(accountName);
		String containerName = uploadConfig.containerName;
		String blobName = uploadConfig.blobName;
		String filePath = BlobRequestUtils.combinePath(uploadConfig.folder, blobName);

		// blockId goes into the URL without encoding, and it must match the blockid line of the
		// string to sign exactly.
		String url = "https://" + host + "/" + containerName + "/" + filePath
				+ "?" + "blockid=" + blockId
				+ "&" + "comp=block";


		HttpRequest request = new HttpRequest(config, this.context.getLogger());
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


		// The stored key is Base64 and is decoded to raw bytes before signing.
		byte[] accountKey = StringUtils.decodeBase64(uploadConfig.accountKey);
		request.setUrl(url);
		request.setAuthorization(
				AzureRequestSupport.buildAuthorization(accountName, accountKey, authString));
		request.setContentType("text/plain; charset=UTF-8");
		request.addHeader("Content-Length", blockData.length + "");
		request.addHeader("x-ms-date", dateStr);
		request.addHeader("x-ms-version", "2015-02-21");
		BlobRequestUtils.addHeaders(request, uploadConfig.customHeaders);
		HttpRequestMessage httpRequest = new HttpRequestMessage(request, true);
		httpRequest.setBody(blockData);

		return httpRequest;
	}
}
