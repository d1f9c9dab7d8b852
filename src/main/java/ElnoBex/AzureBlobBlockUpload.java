/*
 * Uploads locally buffered files as blocks of one blob in Azure Blob Storage, then commits the
 * block list. uploadFiles queues one BlockUploadTask per pending file on the task pool and records
 * a generated block id for each, in submission order. commit sends those ids as an XML block list
 * in a signed PUT, retrying only on InvalidSessionException, and then empties the id list. The
 * instance is also the pool's task listener and turns block-upload and notification events into
 * calls on the inherited listener. finish queues a notification task on the same pool.
 */
package ElnoBex;

import java.util.ArrayList;
import java.util.List;

class AzureBlobBlockUpload extends CloudUploadClient implements BlockUploader, TaskListener {
	/**
	 * The order of the ids here becomes the order of the Latest entries in the commit body. The
	 * list is cleared after every commit attempt, whether it succeeded or not.
	 */
	private ArrayList<String> blockIds = new ArrayList<String>();
	/**
	 * Starts at 1 and only increases. Commit never resets it, so ids stay distinct across several
	 * commits on one instance.
	 */
	private int blockCounter;
	private AzureStorageParams config;

	protected AzureBlobBlockUpload(AzureStorageParams config, ConnectionContext ccfg)
			throws FeedException {
		super(ccfg);

		int maxThreads = StringUtils.parseInt(ccfg.getProperty("MaxThreads"), 5);
		// Passing this makes the onTask and onEvent callbacks below receive the pool's events.
		executor = new TaskPool(this, maxThreads);
		this.config = config;

		blockCounter = 1;
	}

	@Override
	public void uploadFiles() throws Exception {
		// try to upload locally saved files
		List<BufferedFile> fileList = getPendingFiles();

		for (int i = 0; i < fileList.size(); i++) {
			String block_id = generateBlockId();
			// The id is generated before the task is submitted, so the task and the commit list
			// carry the same value.
			executor.submit(new BlockUploadTask(fileList.get(i), config, context, block_id));
			blockIds.add(block_id);
		}
	}

	/**
	 * If intToString gives "42", the text is "block" plus eight zeros plus "42" (15 characters),
	 * which is then base64-encoded. A counter of more than ten digits gets no padding, so its id
	 * is longer.
	 */
	private String generateBlockId() throws Exception {
		String block_id = StringUtils.intToString(blockCounter++);

		// pad the counter to ten digits so all block ids have the same length
		StringBuilder sb = new StringBuilder();
		sb.append("block");
		for (int i = block_id.length(); i < 10; i++) {
			sb.append("0");
		}
		sb.append(block_id);

		return StringUtils.base64Encode(sb.toString());
	}

	@Override
	public void commit(UploadTarget ppipe) throws Exception {
		// Kept outside the try so the finally block can close whatever call was built, even if the
		// build or execute step throws.
		HttpCall httpCall = null;

		Exception error = null;
		try {
			// build http call
			httpCall = buildCommitRequest(ppipe);

			// call it
			ResponseReader httpClient = new ResponseReader();
			// Up to three attempts. Only an InvalidSessionException leads to another attempt. Any other
			// exception ends the loop at once.
			for (int i = 0; i < 3; i++) {
				try {
					httpClient.execute(httpCall, "PUT");
					error = null;
					break;
				} catch (InvalidSessionException rex) {
					if ((context != null) && (context.getLogSink() != null)) {
						context.getLogSink().log(3, "[AzureBlobCloudClient] ",
								"retry commit, error: " + StringUtils.describe(rex));
					}

					// The loop goes on after this. If all three attempts fail this way, error
					// holds the third exception.
					error = rex;
				} catch (Exception ex) {
					error = ex;
					break;
				}
			}
		} finally {
			if (httpCall != null) {
				httpCall.close();
			}

			// Runs even when the request could not be built or sent, so the ids of a failed commit
			// are discarded.
			blockIds.clear();
		}

		if (error != null) {
			throw new FeedException("[AzureBlobCloudClient]",
					"Failed to put blocks, error: " + StringUtils.describe(error), error);
		}
	}

	private HttpCall buildCommitRequest(UploadTarget pipe) throws Exception {
		JsonObject settings = JsonFactory.create();
		ConnectionStringParser.applySettings(settings, context);

		// build commit request
		String accountName = config.account;
		String host = AzureRequestSupport.getBlobHost(accountName);
		String container = config.container;
		String filename = pipe.getFileName();
		String key = BlobPaths.buildKey(pipe.getFolder(), filename);
		// blocklisttype=all and comp=blocklist appear again in the string to sign below, as
		// name:value lines.
		String urlPath = "https://" + host + "/" + container + "/" + key + "?"
				+ "blocklisttype=all&comp=blocklist";

		StringBuilder xmlBlocks = new StringBuilder();
		xmlBlocks.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<BlockList>");
		for (int i = 0; i < blockIds.size(); i++) {
			xmlBlocks.append("<Latest>").append(blockIds.get(i))
					.append("</Latest>");
		}
		xmlBlocks.append("</BlockList>");

		// create http request
		HttpRequest httpRequest = new HttpRequest(settings, context.getLogSink());

		// prepare request content, definitions and headers
		byte[] content = StringUtils.toBytes(xmlBlocks.toString(), "utf-8");

		String now = AzureRequestSupport.currentDate();
		// Built line by line from the verb, blank or filled slots for standard headers, the x-ms
		// headers and the resource path. Content length and content type text/plain must match the
		// headers set below, and x-ms-date must be the same value as `now`. If one side changes
		// without the other, the signature no longer matches.
		String stringToSign = new StringBuilder().append("PUT").append("\n")
				.append("\n").append("\n").append(content.length + "\n")
				.append("\n").append("text/plain\n").append("\n").append("\n")
				.append("\n").append("\n").append("\n").append("\n")
				.append("x-ms-date:").append(now).append("\n")
				.append("x-ms-version:2015-02-21\n").append("/")
				.append(accountName).append("/").append(container).append("/")
				.append(key).append("\n").append("blocklisttype:all\n")
				.append("comp:blocklist").toString();
		// The configured access key is base64 text. The signature is computed over the raw decoded
		// bytes.
		byte[] secretKey = StringUtils.decodeBase64(config.accessKey);

		httpRequest.setUrl(urlPath);
		httpRequest.setAuthorization(AzureRequestSupport.buildAuthorization(accountName, secretKey, stringToSign));

		httpRequest.setContentType("text/plain");
		httpRequest.addHeader("Content-Length", "" + content.length);
		httpRequest.addHeader("x-ms-date", now);
		httpRequest.addHeader("x-ms-version", "2015-02-21");

		BlobPaths.applyMetadata(httpRequest, pipe.getMetadata());

		// The body is a byte array set in advance, so the request is sent buffered rather than
		// streamed.
		httpRequest.setBuffered(true);

		HttpCall call = new HttpCall(httpRequest, true);
		call.setBody(content);

		return call;
	}

	/**
	 * Called when it's done.
	 */
	@Override
	public void finish() {
		// send notifications
		executor.submit(new UploadNotifyTask(config, context));
	}

	/**
	 * The three task-level callbacks are no-ops. Progress is reported only through the event
	 * callbacks below.
	 */
	@Override
	public void onTaskQueued(WorkTask task) {
	}

	@Override
	public void onTaskStarted(WorkTask task) {
	}

	@Override
	public void onTaskFinished(WorkTask task) {
	}

	/**
	 * Only BlockUploadEvent and NotificationEvent are forwarded. Other event types, and any event
	 * that arrives while listener is null, are ignored. The two handlers below follow the same
	 * rule.
	 */
	@Override
	public void onEventStarted(WorkTask task, TaskEvent event) {
		if (listener != null) {
			if (event instanceof BlockUploadEvent) {
				listener.blockStarted();
			} else if (event instanceof NotificationEvent) {
				listener.notifyStarted();
			}
		}
	}

	@Override
	public void onEventFinished(WorkTask task, TaskEvent event) {
		if (listener != null) {
			if (event instanceof BlockUploadEvent) {
				listener.blockCompleted();
			} else if (event instanceof NotificationEvent) {
				listener.notifyCompleted();
			}
		}
	}

	@Override
	public void onEventFailed(WorkTask task, TaskEvent event, Exception error) {
		if (listener != null) {
			if (event instanceof BlockUploadEvent) {
				listener.blockFailed(error);
			} else if (event instanceof NotificationEvent) {
				listener.notifyFailed(error);
			}
		}
	}
}
