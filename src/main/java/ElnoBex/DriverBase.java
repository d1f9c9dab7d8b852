package ElnoBex;

import java.sql.SQLException;
import java.util.Set;

/**
 * Base of the JDBC driver classes.
 */
public abstract class DriverBase {
  /**
   * Refuses a connection property name that is not among the known names. The name is compared as
   * given, so callers normalise it first (lower case, no spaces or underscores).
   */
  protected void validateProperty(Set<String> knownNames, String name) throws SQLException {
    if (!knownNames.contains(name)) {
      throw JdbcUtils.createSQLException("Unknown connection property: " + name);
    }
  }
}
