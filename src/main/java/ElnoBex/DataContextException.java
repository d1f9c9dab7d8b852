package ElnoBex;

/**
 * Checked error of the data layer, naming the part it comes from.
 */
public class DataContextException extends FeedException {
	private static final long serialVersionUID = 1L;

	public DataContextException(String source, String message) {
		super(source, message);
	}
}
