package ElnoBex;

import java.util.Hashtable;

/**
 * Creates the driver core's connections. A connection string whose connection uses pooling
 * (UseConnectionPooling=true) is kept with its settings; a later connection with the same string
 * starts from those settings (lookup finds them) and the new ones are laid over them.
 */
public class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();

  private final Hashtable<String, Hashtable<String, Object>> pooled = new Hashtable<String, Hashtable<String, Object>>();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /** The settings kept for a pooled connection string, or null. */
  public Hashtable<String, Object> lookup(String connectionString) {
    return pooled.get(connectionString);
  }

  /**
   * Creates a connection with the given settings (lower-case names). kind names the client
   * ("JDBC Driver"); it is the only kind.
   */
  public ProviderConnection createConnection(String kind, String datasourceName, Hashtable<String, Object> settings) throws Exception {
    Hashtable<String, Object> merged = new Hashtable<String, Object>();
    Hashtable<String, Object> kept = pooled.get(datasourceName);
    if (kept != null) {
      merged.putAll(kept);
    }
    merged.putAll(settings);
    if (StringUtils.equalsIgnoreCase("true", StringUtils.asString(merged.get("useconnectionpooling")))) {
      pooled.put(datasourceName, new Hashtable<String, Object>(merged));
    }
    return new ProviderConnection(merged);
  }
}
