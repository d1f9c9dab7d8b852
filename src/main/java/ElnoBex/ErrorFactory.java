package ElnoBex;

import java.text.MessageFormat;

/**
 * Builds the library's errors. The message may hold {0}-style places that the arguments fill.
 */
public class ErrorFactory {
	private ErrorFactory() {
	}

	public static FeedException create(String source, String message, Object[] args) {
		if (args != null && args.length > 0)
			message = MessageFormat.format(message, args);
		return new FeedException(source, message);
	}
}
