package ElnoBex;

/**
 * The library's checked error: a source (the component or function that failed, such as
 * "rsb:cache") and a message.
 */
public class FeedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FeedException(String source, String message) {
		super(message);
	}
}
