package ElnoBex;

/**
 * A handle a RequestSource opens for one request handler.
 */
class ConnectionHandle {

	private final RequestSource source;

	ConnectionHandle(RequestSource source) {
		this.source = source;
	}

	RequestSource getSource() {
		return source;
	}
}
