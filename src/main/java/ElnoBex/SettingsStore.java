package ElnoBex;

/**
 * Settings of a driver configuration. A setting's value is the default of its connection property
 * in that configuration's property rows.
 */
public class SettingsStore {
  /** The settings of the driver's own configuration. */
  public static final SettingsStore DEFAULT = new SettingsStore(ConfigRegistry.configNames[0]);

  private final String configName;

  public SettingsStore(String configName) {
    this.configName = configName;
  }

  /** The setting's value; "" when no row names its property. */
  public Object get(SettingKey key) {
    PropertyCursor c = ConfigRegistry.open(configName);
    while (c.next()) {
      if (c.get(0).equalsIgnoreCase(key.propertyName)) {
        return c.get(3);
      }
    }
    return "";
  }
}
