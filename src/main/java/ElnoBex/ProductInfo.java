package ElnoBex;

import java.net.InetAddress;
import java.security.CodeSource;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Facts about the product, read by the driver's getInformation. Facts the product has no value for
 * are "".
 */
public class ProductInfo {
  /** The product number the licence checks use. */
  static final int PRODUCT_ID = 15;

  private static final Hashtable<String, Object> facts = new Hashtable<String, Object>();

  static {
    facts.put("Product", "DatabricksDriver");
    facts.put("Version", "23.0");
    facts.put("Datasource", "Databricks");
    facts.put("RealDB", "Databricks");
    facts.put("Environment", "JDBC");
    facts.put("NodeId", nodeId());
    facts.put("Location", location());
    for (String name : new String[]{"HelpURL", "SKU", "EnterpriseHubVersion", "AppCfg", "MarketingCategory", "DataSyncVersion", "DataSyncCategory"}) {
      facts.put(name, "");
    }
  }

  /**
   * The named fact, or null for a name that is no fact. "License" tells whether a valid licence
   * key is installed (LicenseManager).
   */
  public static Object get(String name) {
    if ("License".equals(name)) {
      String key = LicenseManager.getKey(PRODUCT_ID, ProductInfo.class, new int[1]);
      return LicenseManager.check(PRODUCT_ID, null, key) == 0 ? "Licensed" : "No valid license";
    }
    return facts.get(name);
  }

  /**
   * The lower-case names of the connection properties whose values are never written to a log:
   * the rows marked SENSITIVE or PASSWORD (column 9).
   */
  public static Set<String> getLogMaskOptions() {
    Set<String> names = new HashSet<String>();
    PropertyCursor c = ConfigRegistry.open(ConfigRegistry.configNames[0]);
    while (c.next()) {
      if (!c.get(9).isEmpty()) {
        names.add(c.get(0).toLowerCase());
      }
    }
    return names;
  }

  /** This machine's name. */
  private static String nodeId() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "";
    }
  }

  /** Where the driver's classes were loaded from. */
  private static String location() {
    CodeSource source = ProductInfo.class.getProtectionDomain().getCodeSource();
    return source == null ? "" : source.getLocation().toString();
  }
}
