package ElnoBex;

/**
 * The columns of a row, found by name.
 */
public class RowStructure {
	private ColumnInfo[] columns;
	private boolean caseSensitive;

	public RowStructure(ColumnInfo[] columns, boolean caseSensitive) {
		this.columns = columns;
		this.caseSensitive = caseSensitive;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	/** @return The index of the named column, or -1. */
	public int indexOf(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (caseSensitive ? columns[i].getName().equals(name)
					: columns[i].getName().equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
