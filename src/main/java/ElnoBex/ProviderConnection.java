package ElnoBex;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * One connection of the driver core. It holds the connection's settings table (lower-case names;
 * String values, or an InputStream) and writes the connection's log: to the file named by the
 * Logfile setting, the lines whose level is at most the Verbosity setting. Its text settings
 * become the ConnectionContext of the data layer (DatabricksDataContext), which is connected
 * when the connection is made and disconnected when it is closed.
 */
public class ProviderConnection {
  private final Hashtable<String, Object> settings;
  private final PrintWriter logWriter;
  private final int verbosity;
  private final ConnectionContext context;
  private final DatabricksDataContext dataContext;

  public ProviderConnection(Hashtable<String, Object> settings) throws Exception {
    this.settings = settings;
    String logFile = getProperty("Logfile");
    this.logWriter = logFile == null || logFile.isEmpty() ? null : new PrintWriter(new FileWriter(logFile, true), true);
    String level = getProperty("Verbosity");
    this.verbosity = level == null || level.trim().isEmpty() ? 1 : Integer.parseInt(level.trim());
    Hashtable<String, String> text = new Hashtable<String, String>();
    for (Map.Entry<String, Object> e : settings.entrySet()) {
      if (e.getValue() instanceof String) {
        text.put(e.getKey(), (String) e.getValue());
      }
    }
    context = new ConnectionContext(text);
    context.setLogSink(new LogSink() {
      public void log(int level, LogCategory category, String message) {
        ProviderConnection.this.log(level, category, "{0}", message);
      }

      public void logFormat(int level, LogCategory category, String format, String[] args) {
        ProviderConnection.this.log(level, category, format, (Object[]) args);
      }

      public void log(int level, String tag, String message) {
        ProviderConnection.this.log(level, LogCategory.GENERAL, "{0}{1}", tag, message);
      }
    });
    dataContext = new DatabricksDataContext(context);
    context.setDataConnection(dataContext);
    try {
      recover(() -> {
        dataContext.connect();
        return null;
      });
    } catch (Exception ex) {
      if (logWriter != null) {
        logWriter.close();
      }
      throw ex;
    }
  }

  /** The settings as the data layer sees them. */
  public ConnectionContext getContext() {
    return context;
  }

  /** The connected data layer. */
  public DataContextApi getDataContext() {
    return dataContext;
  }

  /** Disconnects the data layer and closes the log file. */
  public void close() throws Exception {
    try {
      dataContext.disconnect();
    } finally {
      if (logWriter != null) {
        logWriter.close();
      }
    }
  }

  /** Work on the data layer that may be tried again once the data layer has dealt with its failure. */
  public interface Call<T> {
    T run() throws Exception;
  }

  /**
   * Runs the call. When it fails and the data layer deals with the error (handleConnectionError:
   * the session reopened, or a busy server to wait for), the call runs again after the wait the
   * error asks for (InvalidSessionException.getRetryAfter), at most RetryPolicy.getMaxAttempts
   * more times; otherwise the error is thrown.
   */
  public <T> T recover(Call<T> call) throws Exception {
    for (int attempt = 0; ; attempt++) {
      try {
        return call.run();
      } catch (Exception ex) {
        if (attempt >= RetryPolicy.getMaxAttempts(context) || !dataContext.handleConnectionError(ex)) {
          throw ex;
        }
        InvalidSessionException busy = (InvalidSessionException) StringUtils.findCause(ex, InvalidSessionException.class);
        log(2, LogCategory.CONNECTION, "Retrying after: {0}", StringUtils.describe(ex));
        if (busy != null && busy.getRetryAfter() > 0) {
          Thread.sleep(busy.getRetryAfter());
        }
      }
    }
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
