package ElnoBex;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * String helpers shared by the driver.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True when the value is null or has no characters.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Compares without regard to case; two nulls are equal, null and a value are not.
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.equalsIgnoreCase(b);
	}

	/**
	 * Replaces {0}, {1}, ... with the arguments as text (null gives "null"); other text, a brace
	 * with no matching argument included, stays as it is.
	 */
	public static String format(String pattern, Object... args) {
		if (pattern == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(pattern.length() + 16);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int end = pattern.indexOf('}', i + 1);
				if (end > i + 1) {
					String digits = pattern.substring(i + 1, end);
					if (digits.chars().allMatch(Character::isDigit)) {
						int index = Integer.parseInt(digits);
						if (args != null && index < args.length) {
							sb.append(String.valueOf(args[index]));
							i = end + 1;
							continue;
						}
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * The text of an exception: its message, or its class name when it has none.
	 */
	public static String describe(Throwable error) {
		if (error == null) {
			return null;
		}
		String message = error.getMessage();
		return isEmpty(message) ? error.getClass().getName() : message;
	}

	/**
	 * True when an exception of the given class is somewhere in the cause chain below error.
	 */
	public static boolean hasCause(Throwable error, Class<?> type) {
		for (Throwable cause = error == null ? null : error.getCause(); cause != null; cause = cause.getCause()) {
			if (type.isInstance(cause)) {
				return true;
			}
			if (cause == cause.getCause()) {
				break;
			}
		}
		return false;
	}

	/**
	 * "true" or "false" in any case; anything else, null included, gives the default.
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		if (value != null) {
			String v = value.trim();
			if (v.equalsIgnoreCase("true")) return true;
			if (v.equalsIgnoreCase("false")) return false;
		}
		return defaultValue;
	}

	/**
	 * The value as a decimal int, or the default when it is null or not a number.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	/**
	 * UTF-8 bytes of the text.
	 */
	public static byte[] toBytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Bytes of the text in the named charset.
	 */
	public static byte[] toBytes(String value, String charset) {
		return value.getBytes(Charset.forName(charset));
	}

	/**
	 * Base64 of the UTF-8 bytes of the text.
	 */
	public static String base64Encode(String value) {
		return Base64.getEncoder().encodeToString(toBytes(value));
	}

	public static byte[] decodeBase64(String value) {
		return Base64.getDecoder().decode(value);
	}

	/**
	 * The system temp directory.
	 */
	public static String tempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Joins a directory and a name with one separator.
	 */
	public static String combinePath(String directory, String name) {
		if (isEmpty(directory)) {
			return name;
		}
		return new File(directory, name).getPath();
	}

	/**
	 * Deletes the file if it is there; reports whether it is gone.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return !f.exists() || f.delete();
	}
}
