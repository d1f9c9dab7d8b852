package ElnoBex;

/**
 * Checked error of the data layer.
 */
public class DataContextException extends FeedException {

	public DataContextException(String source, String message) {
		super(source, message);
	}

	public DataContextException(String source, String message, Throwable cause) {
		super(source, message, cause);
	}
}
