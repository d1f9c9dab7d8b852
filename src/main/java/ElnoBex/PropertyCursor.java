package ElnoBex;

/**
 * Walks the rows of a connection property table. Starts before the first row; next() moves to
 * the following row and tells whether there is one. get(i) reads column i of the current row.
 */
public class PropertyCursor {
  /** Strings per row in a ConnectionPropertyProvider table. */
  static final int COLUMNS = 19;

  private final String[] table;
  private int row = -1;

  public PropertyCursor(ConnectionPropertyProvider provider) {
    this.table = provider.getProperties();
  }

  public boolean next() {
    if ((row + 1) * COLUMNS >= table.length) {
      return false;
    }
    row++;
    return true;
  }

  public String get(int column) {
    return table[row * COLUMNS + column];
  }

  /** Column 8: "true" for the documented properties, "false" for the hidden ones. */
  public boolean isVisible() {
    return "true".equalsIgnoreCase(get(8));
  }
}
