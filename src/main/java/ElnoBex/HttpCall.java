package ElnoBex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * One REST call on the JDK's HTTP client: the request settings, a body (text, bytes, form
 * parameters, files) and, after a send, the response. A 2xx status is success; 429 and 503 throw
 * InvalidSessionException (retryable, with the Retry-After wait), any other status throws
 * DataContextException; the response text stays readable either way. The source of both is the
 * status code, "Transport" when no answer came.
 */
public class HttpCall {
	/** Headers the JDK client sets itself (Content-Length from the body) and refuses from callers. */
	private static final Set<String> CLIENT_HEADERS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	private static final Map<String, HttpClient> POOL = new ConcurrentHashMap<String, HttpClient>();

	static {
		for (String h : new String[] { "Connection", "Content-Length", "Date", "Expect", "Host", "Upgrade", "Via", "Warning", "From" }) {
			CLIENT_HEADERS.add(h);
		}
	}

	private final HttpRequest request;
	private final boolean pooled;
	private byte[] body;
	private final List<String[]> parameters = new ArrayList<String[]>();
	private final List<String[]> files = new ArrayList<String[]>();
	private boolean closed;
	private int status;
	private HttpHeaders responseHeaders;
	private byte[] responseBody;

	/**
	 * pooled: the call uses the client shared by the request's pool key, so connections are kept
	 * alive between calls; otherwise a client of its own.
	 */
	public HttpCall(HttpRequest request, boolean pooled) {
		this.request = request;
		this.pooled = pooled;
	}

	public void setBody(String text) {
		this.body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public void setBody(byte[] content) {
		this.body = content;
	}

	/** A form field: url-encoded when the request says so, else a multipart part. */
	public void addParameter(String name, String value) {
		parameters.add(new String[] { name, value });
	}

	/** A file part of a multipart body, read from the local path at send time. */
	public void addFile(String name, String localPath) {
		files.add(new String[] { name, localPath });
	}

	/**
	 * Sends once (POST when there is a body, parameters or files, else GET) and returns the response
	 * text.
	 */
	public String execute() throws DataContextException {
		perform(getDefaultMethod());
		return getResponseText();
	}

	/**
	 * Sends (as execute) and returns the status. The body is built anew from the parameters and
	 * files on every send, so a retry loop may call it again after a failure.
	 */
	public int send() throws DataContextException {
		perform(getDefaultMethod());
		return status;
	}

	/** Drops the body and response; the call can't be sent again. */
	public void close() {
		closed = true;
		body = null;
		parameters.clear();
		files.clear();
		responseBody = null;
	}

	String getDefaultMethod() {
		return (body != null || !parameters.isEmpty() || !files.isEmpty()) ? "POST" : "GET";
	}

	/** The body of the last response as text (its charset, else UTF-8), or null before any answer. */
	public String getResponseText() {
		if (responseBody == null) {
			return null;
		}
		Charset cs = StandardCharsets.UTF_8;
		String type = responseHeaders == null ? null : responseHeaders.firstValue("Content-Type").orElse(null);
		if (type != null) {
			Matcher m = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(type);
			if (m.find() && Charset.isSupported(m.group(1).trim())) {
				cs = Charset.forName(m.group(1).trim());
			}
		}
		return new String(responseBody, cs);
	}

	/**
	 * Sends with the given method and returns the response body bytes.
	 */
	byte[] perform(String method) throws DataContextException {
		if (closed) {
			throw new IllegalStateException("The HTTP call is closed");
		}
		status = 0;
		responseHeaders = null;
		responseBody = null;

		java.net.http.HttpRequest.Builder builder;
		String logBody;
		try {
			builder = java.net.http.HttpRequest.newBuilder(new URI(request.getUrl()));
		} catch (Exception e) {
			throw new DataContextException("Transport", "Invalid URL " + request.getUrl() + ": " + StringUtils.describe(e), e);
		}
		int timeout = StringUtils.parseInt(request.getSetting("Timeout"), 60);
		if (timeout > 0) {
			builder.timeout(Duration.ofSeconds(timeout));
		}

		String contentType = request.getContentType();
		java.net.http.HttpRequest.BodyPublisher publisher;
		try {
			if (!files.isEmpty() || (!parameters.isEmpty() && !request.isUrlEncoded())) {
				String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
				contentType = "multipart/form-data; boundary=" + boundary;
				publisher = multipart(boundary);
				logBody = maskParameters() + (files.isEmpty() ? "" : " + files " + fileNames());
			} else if (!parameters.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (String[] p : parameters) {
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], StandardCharsets.UTF_8));
				}
				publisher = java.net.http.HttpRequest.BodyPublishers.ofString(sb.toString(), StandardCharsets.UTF_8);
				logBody = maskParameters();
			} else if (body != null) {
				publisher = java.net.http.HttpRequest.BodyPublishers.ofByteArray(body);
				logBody = body.length + " bytes";
			} else {
				publisher = java.net.http.HttpRequest.BodyPublishers.noBody();
				logBody = "no body";
			}
		} catch (IOException e) {
			throw new DataContextException("Transport", "Failed to read the request body: " + StringUtils.describe(e), e);
		}
		builder.method(method, publisher);

		if (request.getAuthorization() != null) builder.header("Authorization", request.getAuthorization());
		if (contentType != null) builder.header("Content-Type", contentType);
		if (request.getAccept() != null) builder.header("Accept", request.getAccept());
		if (request.getSetting("UserAgent") != null && request.getSetting("UserAgent").length() > 0) {
			builder.header("User-Agent", request.getSetting("UserAgent"));
		}
		StringBuilder logHeaders = new StringBuilder();
		for (String[] h : request.getHeaders()) {
			if (CLIENT_HEADERS.contains(h[0])) {
				// The client writes these itself (Content-Length from the body it sends).
				continue;
			}
			builder.header(h[0], h[1]);
			logHeaders.append(' ').append(h[0]).append(": ").append(maskRequestValue(h[0], h[1])).append(';');
		}

		request.log(3, method + " " + request.getUrl()
				+ (request.getApiVersion() == null ? "" : " (API version " + request.getApiVersion() + ")"));
		request.log(4, "Request headers:" + logHeaders + " body: " + logBody);

		HttpResponse<InputStream> response;
		try {
			response = client().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
			status = response.statusCode();
			responseHeaders = response.headers();
			responseBody = readBody(response);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new DataContextException("Transport", method + " " + request.getUrl() + " was interrupted", e);
		} catch (IOException e) {
			throw new DataContextException("Transport", method + " " + request.getUrl() + " failed: " + StringUtils.describe(e), e);
		}

		String text = getResponseText();
		request.log(3, "Response status: " + status);
		request.log(4, "Response body: " + maskResponse(text));

		if (status < 200 || status > 299) {
			String message = "HTTP " + status + " from " + method + " " + request.getUrl()
					+ (StringUtils.isEmpty(text) ? "" : ": " + maskResponse(text));
			if (status == 429 || status == 503) {
				InvalidSessionException retryable = new InvalidSessionException(String.valueOf(status), message);
				retryable.setRetryAfter(retryAfterMillis(responseHeaders.firstValue("Retry-After").orElse(null)));
				throw retryable;
			}
			throw new DataContextException(String.valueOf(status), message);
		}
		return responseBody;
	}

	/**
	 * Retry-After as milliseconds: delay seconds, or an HTTP date from now; 0 when absent or past.
	 */
	static int retryAfterMillis(String value) {
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		String v = value.trim();
		if (v.matches("\\d+")) {
			long ms = Long.parseLong(v) * 1000L;
			return (int) Math.min(ms, Integer.MAX_VALUE);
		}
		try {
			ZonedDateTime when = ZonedDateTime.parse(v, DateTimeFormatter.RFC_1123_DATE_TIME);
			long ms = when.toInstant().toEpochMilli() - System.currentTimeMillis();
			return (int) Math.max(0, Math.min(ms, Integer.MAX_VALUE));
		} catch (Exception e) {
			return 0;
		}
	}

	private static byte[] readBody(HttpResponse<InputStream> response) throws IOException {
		try (InputStream raw = response.body()) {
			byte[] bytes = raw.readAllBytes();
			String encoding = response.headers().firstValue("Content-Encoding").orElse("").trim().toLowerCase(Locale.ROOT);
			InputStream decoded = null;
			if (encoding.equals("gzip")) {
				decoded = new GZIPInputStream(new ByteArrayInputStream(bytes));
			} else if (encoding.equals("deflate")) {
				decoded = new InflaterInputStream(new ByteArrayInputStream(bytes));
			}
			if (decoded != null) {
				try (InputStream in = decoded) {
					return in.readAllBytes();
				}
			}
			return bytes;
		}
	}

	private java.net.http.HttpRequest.BodyPublisher multipart(String boundary) throws IOException {
		List<java.net.http.HttpRequest.BodyPublisher> parts = new ArrayList<java.net.http.HttpRequest.BodyPublisher>();
		StringBuilder head = new StringBuilder();
		for (String[] p : parameters) {
			head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(p[0]).append("\"\r\n\r\n")
				.append(p[1] == null ? "" : p[1]).append("\r\n");
		}
		for (String[] f : files) {
			Path path = Paths.get(f[1]);
			head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(f[0]).append("\"; filename=\"")
				.append(path.getFileName()).append("\"\r\n")
				.append("Content-Type: application/octet-stream\r\n\r\n");
			parts.add(java.net.http.HttpRequest.BodyPublishers.ofString(head.toString(), StandardCharsets.UTF_8));
			head.setLength(0);
			if (request.isBuffered()) {
				parts.add(java.net.http.HttpRequest.BodyPublishers.ofByteArray(Files.readAllBytes(path)));
			} else {
				parts.add(java.net.http.HttpRequest.BodyPublishers.ofFile(path));
			}
			head.append("\r\n");
		}
		head.append("--").append(boundary).append("--\r\n");
		parts.add(java.net.http.HttpRequest.BodyPublishers.ofString(head.toString(), StandardCharsets.UTF_8));
		return java.net.http.HttpRequest.BodyPublishers.concat(parts.toArray(new java.net.http.HttpRequest.BodyPublisher[0]));
	}

	private HttpClient client() {
		HttpClient.Version version = "2".equals(request.getHttpVersion()) || "2.0".equals(request.getHttpVersion())
				? HttpClient.Version.HTTP_2 : HttpClient.Version.HTTP_1_1;
		HttpClient.Builder b = HttpClient.newBuilder().version(version).followRedirects(HttpClient.Redirect.NORMAL);
		return client(pooled ? request.getPoolKey() + '|' + version : null, b, request::getSetting);
	}

	/**
	 * Builds the client with the settings' Timeout (seconds to connect) and proxy: ProxyAutoDetect
	 * (the system proxy) takes precedence over ProxyServer and ProxyPort, whose login is ProxyUser
	 * and ProxyPassword. Callers with the same pool key and settings share one client and its
	 * connections; a null pool key gets a client of its own.
	 */
	static HttpClient client(String poolKey, HttpClient.Builder b, UnaryOperator<String> setting) {
		int timeout = StringUtils.parseInt(setting.apply("Timeout"), 60);
		if (timeout > 0) {
			b.connectTimeout(Duration.ofSeconds(timeout));
		}
		boolean autoDetect = StringUtils.parseBoolean(setting.apply("ProxyAutoDetect"), false);
		String proxyServer = setting.apply("ProxyServer");
		int proxyPort = StringUtils.parseInt(setting.apply("ProxyPort"), 80);
		String proxyUser = setting.apply("ProxyUser");
		String proxyPassword = setting.apply("ProxyPassword");
		if (autoDetect) {
			b.proxy(ProxySelector.getDefault());
		} else if (!StringUtils.isEmpty(proxyServer)) {
			b.proxy(ProxySelector.of(new InetSocketAddress(proxyServer, proxyPort)));
			if (!StringUtils.isEmpty(proxyUser)) {
				final PasswordAuthentication auth = new PasswordAuthentication(proxyUser,
						(proxyPassword == null ? "" : proxyPassword).toCharArray());
				b.authenticator(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return getRequestorType() == RequestorType.PROXY ? auth : null;
					}
				});
			}
		}
		if (poolKey == null) {
			return b.build();
		}
		String key = poolKey + '|' + autoDetect + '|' + proxyServer + '|' + proxyPort + '|' + proxyUser + '|' + proxyPassword + '|' + timeout;
		return POOL.computeIfAbsent(key, k -> b.build());
	}

	private String fileNames() {
		List<String> names = new ArrayList<String>();
		for (String[] f : files) names.add(f[0] + "=" + f[1]);
		return names.toString();
	}

	private String maskParameters() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : parameters) {
			if (sb.length() > 0) sb.append('&');
			sb.append(p[0]).append('=').append(maskRequestValue(p[0], p[1]));
		}
		return sb.toString();
	}

	private String maskRequestValue(String name, String value) {
		boolean secret = "Authorization".equalsIgnoreCase(name);
		if (request.isMaskSecrets()) {
			for (String f : request.getMaskedRequestFields()) {
				secret |= f.equalsIgnoreCase(name);
			}
		}
		return secret ? "********" : value;
	}

	private String maskResponse(String text) {
		if (text == null || !request.isMaskSecrets()) {
			return text;
		}
		for (String f : request.getMaskedResponseFields()) {
			text = text.replaceAll("(\"" + Pattern.quote(f) + "\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\"", "$1********\"");
		}
		return text;
	}
}
