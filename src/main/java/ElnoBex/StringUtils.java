package ElnoBex;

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
}
