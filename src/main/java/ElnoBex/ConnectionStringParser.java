package ElnoBex;

/**
 * Helpers that turn connection properties into the settings of other parts.
 */
public final class ConnectionStringParser {

	/** The connection properties an HTTP request reads (HttpRequest). */
	static final String[] HTTP_PROPERTIES = {
		"Timeout", "ProxyAutoDetect", "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "UserAgent"
	};

	private ConnectionStringParser() {
	}

	/**
	 * Copies the HTTP settings of the connection (timeout, proxy, user agent) that are set into the
	 * settings bag of a REST request.
	 */
	public static void applySettings(JsonObject settings, ConnectionContext context) {
		if (context == null) {
			return;
		}
		for (String name : HTTP_PROPERTIES) {
			String value = context.getProperty(name);
			if (value != null) {
				settings.put(name, value);
			}
		}
	}
}
