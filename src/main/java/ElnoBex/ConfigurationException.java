package ElnoBex;

/**
 * A connection property is missing or has a value that cannot be used.
 */
public class ConfigurationException extends DataContextException {

	public ConfigurationException(String source, String message) {
		super(source, message);
	}
}
