package ElnoBex;

/**
 * Formats log messages with {0}-style placeholders.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String pattern, Object... args) {
		return StringUtils.format(pattern, args);
	}
}
