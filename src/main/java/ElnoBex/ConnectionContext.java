package ElnoBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection (property names are matched without regard to case) and its log
 * sink.
 */
public class ConnectionContext {
	private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final LogSink logSink;

	public ConnectionContext(Map<String, String> properties, LogSink logSink) {
		if (properties != null) {
			this.properties.putAll(properties);
		}
		this.logSink = logSink;
	}

	/**
	 * The value of a connection property, or null when it is not set.
	 */
	public String getProperty(String name) {
		return properties.get(name);
	}

	public LogSink getLogSink() {
		return logSink;
	}
}
