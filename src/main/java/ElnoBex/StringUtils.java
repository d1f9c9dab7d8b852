package ElnoBex;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

public class StringUtils {
  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static String asString(Object value) {
    return value == null ? null : value.toString();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * The value to write to a log for a setting: masked when the setting's name (any case) is one
   * of maskedNames and the value is not empty.
   */
  public static String maskForLog(String name, String value, Set<String> maskedNames) {
    if (name != null && value != null && !value.isEmpty() && maskedNames.contains(name.toLowerCase())) {
      return "********";
    }
    return value;
  }

	/**
	 * The text of an exception: its message, or its class name when it has none.
	 */
	public static String describe(Throwable e) {
		if (e == null)
			return "";
		String message = e.getMessage();
		if (message == null || message.length() == 0)
			return e.getClass().getName();
		return message;
	}

	/**
	 * Parses a number; null or text that is not a number gives the default.
	 */
	public static double parseDouble(String value, double defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Parses an integer; null or text that is not an integer gives the default.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Writes a number without exponent and without trailing zeros: 9.0 gives "9", 2.50 gives "2.5".
	 * NaN and the infinities keep Java's names.
	 */
	public static String formatDouble(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		if (value == 0)
			return "0";
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * The name a feed function is known by: its class name without the "Function" suffix, in lower
	 * case (PowerFunction gives "power").
	 */
	public static String getFunctionName(Object function) {
		String name = function.getClass().getSimpleName();
		if (name.endsWith("Function") && name.length() > "Function".length())
			name = name.substring(0, name.length() - "Function".length());
		return name.toLowerCase();
	}

	/**
	 * True when the value is null or has no characters.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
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
