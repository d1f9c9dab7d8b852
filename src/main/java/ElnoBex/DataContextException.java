package ElnoBex;

/**
 * Checked exception of the data layer and the HTTP calls it makes.
 */
public class DataContextException extends FeedException {

	public DataContextException(String source, String message) {
		super(source, message);
	}

	public DataContextException(String source, String message, Throwable cause) {
		super(source, message, cause);
	}
}
