package ElnoBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class JdbcUtils {
  /**
   * Decodes %XX escapes (UTF-8) in the connection string of a URL. A '%' that does not start an
   * escape and '+' are kept as they are, since connection strings are not form data.
   */
  public static String decodeUrl(String s) {
    if (s == null || s.indexOf('%') < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < s.length()) {
      while (i + 2 < s.length() && s.charAt(i) == '%' && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
        bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 3;
      }
      if (bytes.size() > 0) {
        sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        bytes.reset();
      }
      if (i < s.length()) {
        sb.append(s.charAt(i++));
      }
    }
    return sb.toString();
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

  public static SQLException createSQLException(String message) {
    return new SQLException(message);
  }
}
