/*
 * Pairs a table name with its column array; the getter returns the stored array itself, not a
 * copy.
 */
package ElnoBex;

/**
 * A table: its name and columns.
 */
public class TableInfo {
	private String name;
	private ColumnInfo[] columns;

	public TableInfo(String name, ColumnInfo[] columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}
}
