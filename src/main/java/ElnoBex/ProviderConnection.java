package ElnoBex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringJoiner;

/**
 * One connection of the driver core. It holds the connection's settings table (lower-case names;
 * String values, or an InputStream) and writes the connection's log: to the file named by the
 * Logfile setting, the lines whose level is at most the Verbosity setting.
 */
public class ProviderConnection {
  private final Hashtable<String, Object> settings;
  private final PrintWriter logWriter;
  private final int verbosity;

  public ProviderConnection(Hashtable<String, Object> settings) throws IOException {
    this.settings = settings;
    String logFile = getProperty("Logfile");
    this.logWriter = logFile == null || logFile.isEmpty() ? null : new PrintWriter(new FileWriter(logFile, true), true);
    String level = getProperty("Verbosity");
    this.verbosity = level == null || level.trim().isEmpty() ? 1 : Integer.parseInt(level.trim());
  }

  /** The setting's value (name in any case), or null when it is not set or not text. */
  public String getProperty(String name) {
    Object value = settings.get(name.toLowerCase());
    return value instanceof String ? (String) value : null;
  }

  /** The log file's writer, or null when the connection has no log file. */
  public PrintWriter getLogWriter() {
    return logWriter;
  }

  /** True for a property the property table does not document (a hidden row). */
  public boolean isHiddenProperty(String name) {
    PropertyCursor c = ConfigRegistry.open(ConfigRegistry.configNames[0]);
    while (c.next()) {
      if (c.get(0).equalsIgnoreCase(name)) {
        return !c.isVisible();
      }
    }
    return false;
  }

  /**
   * Masks, inside the "name=value;..." text of the Other property, the values of the properties
   * whose values are never logged (ProductInfo.getLogMaskOptions).
   */
  public String maskOtherProperty(String other) {
    Set<String> masked = ProductInfo.getLogMaskOptions();
    StringJoiner sb = new StringJoiner(";");
    for (String part : other.split(";", -1)) {
      int eq = part.indexOf('=');
      sb.add(eq < 0 ? part : part.substring(0, eq + 1) + StringUtils.maskForLog(part.substring(0, eq).trim(), part.substring(eq + 1), masked));
    }
    return sb.toString();
  }

  /** Writes a {0}-style message to the log file when level is at most the verbosity. */
  public void log(int level, LogCategory category, String format, Object... args) {
    if (logWriter != null && level <= verbosity) {
      logWriter.println(LocalDateTime.now() + "\t" + category + "\t" + MessageFormat.format(format, args));
    }
  }
}
