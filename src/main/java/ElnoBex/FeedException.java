package ElnoBex;

/**
 * Checked exception of the feed and REST layers: a source tag (for example "[AzureServicePrincipal]")
 * and a message, optionally with the cause.
 */
public class FeedException extends Exception {
	private final String source;

	public FeedException(String source, String message) {
		super(message);
		this.source = source;
	}

	public FeedException(String source, String message, Throwable cause) {
		super(message, cause);
		this.source = source;
	}

	/**
	 * The tag given as the first constructor argument.
	 */
	public String getSource() {
		return source;
	}
}
