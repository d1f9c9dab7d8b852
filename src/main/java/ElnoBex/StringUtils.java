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
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static String defaultIfEmpty(String s, String defaultValue) {
    return isEmpty(s) ? defaultValue : s;
  }

  /** "true"/"yes"/"on"/"1" (any case) give true, "false"/"no"/"off"/"0" false, anything else the default. */
  public static boolean parseBoolean(String s, boolean defaultValue) {
    if (s == null) {
      return defaultValue;
    }
    String v = s.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
      return true;
    }
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
      return false;
    }
    return defaultValue;
  }


  public static String booleanToString(boolean value) {
    return value ? "True" : "False";
  }

  public static boolean arrayContains(String[] array, String value) {
    if (array != null) {
      for (String s : array) {
        if (s == null ? value == null : s.equals(value)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) {
      return false;
    }
    return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    if (s == null || prefix == null) {
      return false;
    }
    return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    if (s == null || suffix == null || suffix.length() > s.length()) {
      return false;
    }
    return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase();
  }

  /** Example: trimTrailing("host//", '/') gives "host". */
  public static String trimTrailing(String s, char c) {
    if (s == null) {
      return null;
    }
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == c) {
      end--;
    }
    return s.substring(0, end);
  }

  /** The items of a separated list, trimmed, empty items left out. */
  public static String[] splitList(String s, String separator) {
    java.util.List<String> items = new java.util.ArrayList<>();
    if (s != null) {
      int i = 0;
      while (i <= s.length()) {
        int j = s.indexOf(separator, i);
        if (j < 0) {
          j = s.length();
        }
        String item = s.substring(i, j).trim();
        if (!item.isEmpty()) {
          items.add(item);
        }
        i = j + separator.length();
      }
    }
    return items.toArray(new String[items.size()]);
  }

  /** Like splitList; with trim false the items keep their spaces. */
  public static String[] tokenize(String s, boolean trim, String separator) {
    java.util.List<String> items = new java.util.ArrayList<>();
    if (s != null) {
      for (String item : s.split(java.util.regex.Pattern.quote(separator), -1)) {
        String v = trim ? item.trim() : item;
        if (!v.isEmpty()) {
          items.add(v);
        }
      }
    }
    return items.toArray(new String[items.size()]);
  }

  /** Fills {0}, {1}, ... from args; a missing argument leaves its marker. */
  public static String format(String pattern, Object... args) {
    if (pattern == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      int close = c == '{' ? pattern.indexOf('}', i) : -1;
      if (close > i + 1) {
        int n = parseInt(pattern.substring(i + 1, close), -1);
        if (n >= 0 && args != null && n < args.length) {
          sb.append(String.valueOf(args[n]));
          i = close + 1;
          continue;
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }


  public static boolean hasCause(Throwable ex, Class type) {
    return findCause(ex, type) != null;
  }

  /** ex itself or the first of its causes that is a type, or null. */
  public static Throwable findCause(Throwable ex, Class type) {
    for (Throwable t = ex; t != null; t = t.getCause()) {
      if (type.isInstance(t)) {
        return t;
      }
      if (t.getCause() == t) {
        break;
      }
    }
    return null;
  }

  /** Example: 1536 gives "1.50 KB". */
  public static String formatBytes(long bytes) {
    String[] units = { "B", "KB", "MB", "GB", "TB" };
    double v = bytes;
    int u = 0;
    while (v >= 1024 && u < units.length - 1) {
      v /= 1024;
      u++;
    }
    return u == 0 ? bytes + " B" : String.format(java.util.Locale.ROOT, "%.2f %s", v, units[u]);
  }

  /**
   * SQL LIKE match ignoring case: '%' any run, '_' one character, '\' escapes. A null or empty
   * pattern matches everything.
   */
  public static boolean likeMatch(String pattern, String value) {
    if (isEmpty(pattern)) {
      return true;
    }
    if (value == null) {
      return false;
    }
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
      } else if (c == '%') {
        regex.append(".*");
      } else if (c == '_') {
        regex.append(".");
      } else {
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(value).matches();
  }

  /** Removes the '\' escapes of a name pattern: "my\_table" gives "my_table". */
  public static String unescapePattern(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** 32 random hexadecimal digits. */
  public static String randomId() {
    return java.util.UUID.randomUUID().toString().replace("-", "");
  }

  /** Waits on lock (whose monitor the caller holds) for at most millis. */
  public static void waitFor(Object lock, long millis) throws InterruptedException {
    lock.wait(millis);
  }

  /** Wakes every thread waiting on lock (whose monitor the caller holds). */
  public static void notifyWaiters(Object lock) {
    lock.notifyAll();
  }

  public static String combinePath(String dir, String name) {
    return java.nio.file.Paths.get(dir, name).toString();
  }

  public static String tempDirectory() {
    return System.getProperty("java.io.tmpdir");
  }

  /** Deletes the file if it exists; a failure is ignored. */
  public static void deleteFile(String path) {
    if (path != null) {
      new java.io.File(path).delete();
    }
  }

  public static byte[] toBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public static String decodeBytes(byte[] bytes) {
    return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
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

	public static String intToString(int value) {
		return Integer.toString(value);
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
}
