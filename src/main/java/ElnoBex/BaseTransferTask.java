package ElnoBex;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the storage-service tasks: settings through config("Name[=Value]"), and one HTTP
 * request at a time (prepareRequest, buildUrl, setHeader, sendRequest) over java.net.http.
 * Q, R and S hold the request headers, the response status and headers, and the response body.
 */
public abstract class BaseTransferTask<Q extends TransferRequest, R extends TransferResponse, S extends TransferResult> {

	/** Method codes of sendRequest, by index. */
	static final String[] METHODS = { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "PATCH", "COPY", "MOVE" };

	protected final Object connectionContext;
	protected final Object connectionManager;
	protected final int provider;
	protected final TransferEndpoint endpoint;
	protected Q request;
	protected R response;
	protected S result;
	private int timeout = 60;

	protected BaseTransferTask(Object connectionContext, Object connectionManager, int provider) {
		this.connectionContext = connectionContext;
		this.connectionManager = connectionManager;
		this.provider = provider;
		this.endpoint = new TransferEndpoint(provider);
	}

	protected abstract Q createRequest();

	protected abstract R createResponse();

	protected abstract S createResult();

	protected abstract Vector getPendingItems();

	protected abstract Vector getPendingFolders();

	protected abstract Vector getPendingDeletes();

	public abstract void fireStatus(int statusCode, int method, boolean[] complete);

	public abstract void fireItem(int archiveId, String fileName, String numberOfFiles, long totalSize, String dirName, String fileList, String user);

	/** Drops pending work and the last exchange. */
	public void reset() throws ArchiveException {
		getPendingItems().clear();
		getPendingFolders().clear();
		getPendingDeletes().clear();
		request = null;
		response = null;
		result = null;
	}

	/** "Name=Value" sets a setting and returns ""; "Name" returns its value. */
	public String config(String setting) throws ArchiveException {
		return configure(new ConfigSetting(setting));
	}

	/** Settings: URL (the endpoint's base URL), Timeout (seconds). */
	protected String configure(ConfigSetting config) throws ArchiveException {
		if (config.hasName("URL")) {
			if (config.isQuery()) {
				return endpoint.getBaseUrl();
			}
			endpoint.setBaseUrl(config.getValue());
			return "";
		}
		if (config.hasName("Timeout")) {
			if (config.isQuery()) {
				return "" + timeout;
			}
			try {
				timeout = Integer.parseInt(config.getValue());
			} catch (NumberFormatException e) {
				throw new ArchiveException(203, "Invalid value \"" + config.getValue() + "\" for \"Timeout\".");
			}
			return "";
		}
		throw new ArchiveException(202, "Unknown config property name \"" + config.getName() + "\".");
	}

	/** Starts a new exchange: fresh request, response and result. */
	protected void prepareRequest() {
		request = createRequest();
		response = createResponse();
		result = createResult();
	}

	/** base + "/" + name, each path segment of name percent-encoded. */
	protected void buildUrl(String base, String name, UrlHolder url) {
		StringBuilder sb = new StringBuilder(base);
		if (!base.endsWith("/")) {
			sb.append('/');
		}
		String[] segments = name.startsWith("/") ? name.substring(1).split("/", -1) : name.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(URLEncoder.encode(segments[i], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		url.set(sb.toString());
	}

	protected void setHeader(String name, String value) {
		request.headers.put(name, value);
	}

	/**
	 * Sends the prepared request with the method of code method (METHODS) and the body. Fills the
	 * response and result, fires the status event, and throws ArchiveException (the HTTP status
	 * code) when the status is not 2xx.
	 */
	protected void sendRequest(String url, int method, String body) throws ArchiveException {
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(url))
				.timeout(java.time.Duration.ofSeconds(timeout))
				.method(METHODS[method], java.net.http.HttpRequest.BodyPublishers.ofString(body == null ? "" : body));
		for (String[] header : request.headers) {
			builder.header(header[0], header[1]);
		}
		java.net.http.HttpResponse<byte[]> reply;
		try {
			reply = java.net.http.HttpClient.newBuilder()
					.connectTimeout(java.time.Duration.ofSeconds(timeout)).build()
					.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			throw new ArchiveException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ArchiveException(e);
		}
		response.statusCode = reply.statusCode();
		for (Map.Entry<String, List<String>> entry : reply.headers().map().entrySet()) {
			for (String value : entry.getValue()) {
				response.headers.add(new String[] { entry.getKey(), value });
			}
		}
		result.body = reply.body();
		fireStatus(response.statusCode, method, new boolean[] { true });
		if (response.statusCode / 100 != 2) {
			throw new ArchiveException(response.statusCode, "HTTP " + response.statusCode + " from "
					+ METHODS[method] + " " + url + ": " + new String(result.body, StandardCharsets.UTF_8));
		}
	}
}
