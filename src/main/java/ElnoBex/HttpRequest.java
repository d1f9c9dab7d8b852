package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one REST request: URL, headers, body options, and the connection's HTTP settings
 * (Timeout in seconds, 0 for none, default 60; ProxyAutoDetect, ProxyServer, ProxyPort, ProxyUser,
 * ProxyPassword; UserAgent) taken from the settings bag. An HttpCall sends it.
 */
public class HttpRequest {
	private final JsonObject settings;
	private LogSink logSink;
	private String name = "HTTP";
	private String url;
	private String authorization;
	private String contentType;
	private String accept;
	private String apiVersion;
	private final List<String[]> headers = new ArrayList<String[]>();
	private boolean urlEncoded;
	private boolean maskSecrets;
	private final List<String> maskedRequestFields = new ArrayList<String>();
	private final List<String> maskedResponseFields = new ArrayList<String>();
	private boolean buffered;
	private String poolKey = "default";
	private String httpVersion = "1.1";

	public HttpRequest() {
		this(JsonFactory.create(), null);
	}

	public HttpRequest(JsonObject settings, LogSink logSink) {
		this.settings = settings == null ? JsonFactory.create() : settings;
		this.logSink = logSink;
	}

	/** Names the request in log lines. */
	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The Authorization header value. */
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getAccept() {
		return accept;
	}

	/** The REST API version the caller targets; shown in the request's log line. */
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** Name and value pairs in the order added. */
	public List<String[]> getHeaders() {
		return headers;
	}

	/** Parameters go as an application/x-www-form-urlencoded body instead of multipart. */
	public void setUrlEncoded(boolean urlEncoded) {
		this.urlEncoded = urlEncoded;
	}

	public boolean isUrlEncoded() {
		return urlEncoded;
	}

	/**
	 * When set, the values of the masked request fields (form parameters and headers) and response
	 * fields (JSON keys) are replaced with asterisks in the log.
	 */
	public void setMaskSecrets(boolean maskSecrets) {
		this.maskSecrets = maskSecrets;
	}

	public boolean isMaskSecrets() {
		return maskSecrets;
	}

	public List<String> getMaskedRequestFields() {
		return maskedRequestFields;
	}

	public List<String> getMaskedResponseFields() {
		return maskedResponseFields;
	}

	/** Files of a multipart body are read into memory before the send instead of streamed. */
	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}

	public boolean isBuffered() {
		return buffered;
	}

	public void setLogSink(LogSink logSink) {
		this.logSink = logSink;
	}

	/** Pooled calls with the same key share one client and its kept-alive connections. */
	public void setPoolKey(String poolKey) {
		this.poolKey = poolKey;
	}

	public String getPoolKey() {
		return poolKey;
	}

	/** "1.1" or "2". */
	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion;
	}

	public String getHttpVersion() {
		return httpVersion;
	}

	/** A setting from the bag (see the class comment), or null. */
	public String getSetting(String name) {
		return settings.getString(name);
	}

	void log(int level, String message) {
		if (logSink != null) {
			logSink.log(level, "[" + name + "]", message);
		}
	}
}
