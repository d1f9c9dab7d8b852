package ElnoBex;

/**
 * The driver configurations. Each name may precede a URL ("sync:jdbc:databricks:...") and names
 * the category asked for by getPropertyInfo(category, ...) and getInformation(category). Index 0
 * is the driver's own configuration. There is one property table, ConnectionPropertyCatalog, and
 * every configuration reads its rows.
 */
public class ConfigRegistry {
  public static String[] configNames = {"jdbc", "cloudhub", "enterprisehub", "sync"};

  /**
   * Opens a cursor over the property rows of the named configuration (any case).
   */
  public static PropertyCursor open(String name) {
    for (String configName : configNames) {
      if (configName.equalsIgnoreCase(name)) {
        return new PropertyCursor(ConnectionPropertyCatalog.INSTANCE);
      }
    }
    throw new IllegalArgumentException("Unknown configuration: " + name);
  }
}
