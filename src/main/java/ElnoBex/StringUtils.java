package ElnoBex;

import java.math.BigDecimal;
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
}
