package ElnoBex;

/**
 * Settings kept by a SettingsStore, each with the connection property that gives its default.
 */
public enum SettingKey {
  PreferredCacheOptions("CacheOptions");

  final String propertyName;

  SettingKey(String propertyName) {
    this.propertyName = propertyName;
  }
}
