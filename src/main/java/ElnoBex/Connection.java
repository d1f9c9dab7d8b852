package ElnoBex;

/**
 * The cloud-fetch side of a session: the connection context whose HTTP settings and log sink the
 * chunk downloads use.
 */
public class Connection {
	private final ConnectionContext context;

	public Connection(ConnectionContext context) {
		this.context = context;
	}

	/**
	 * A request with the connection's HTTP settings (timeout, proxy) and log sink; the caller sets
	 * the URL.
	 */
	public HttpRequest newRequest() {
		JsonObject settings = JsonFactory.create();
		ConnectionStringParser.applySettings(settings, context);
		HttpRequest request = new HttpRequest(settings, context == null ? null : context.getLogSink());
		request.setName("CloudFetch");
		return request;
	}
}
