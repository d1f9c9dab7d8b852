package ElnoBex;

/**
 * Checked error with the name of its source (a code or a component) and a message.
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

	public String getSource() {
		return source;
	}
}
