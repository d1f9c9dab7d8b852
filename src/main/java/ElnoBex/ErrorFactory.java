package ElnoBex;

import java.text.MessageFormat;

/**
 * Builds errors from a source name and a message with {0}-style arguments.
 */
public class ErrorFactory {
	public static DataContextException create(String source, String message, Object[] args) {
		if (args != null && args.length > 0)
			message = MessageFormat.format(message, args);
		return new DataContextException(source, message);
	}
}
