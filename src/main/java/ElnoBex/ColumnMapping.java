package ElnoBex;

import java.util.Vector;

/**
 * Maps column names of a result to their positions and compares rows on a column in its sort
 * direction. Also builds the structure maps of joined and indexed results.
 */
public class ColumnMapping extends RowStructure {
	private boolean ascending = true;

	public ColumnMapping(ColumnInfo[] columns) {
		super(columns, false);
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/** Compares two rows on a column: nulls first, then by value, reversed when descending. */
	public int compare(Vector a, Vector b, int index) {
		int result = compareValues(a.get(index), b.get(index));
		return ascending ? result : -result;
	}

	static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/**
	 * @return The output map of a join: the given structure under the reference's alias, or the
	 *         table name when the reference has none.
	 */
	public static StructureMap createOutputMap(String tableName, TableReference ref,
			boolean caseSensitive, StructureMap local) {
		String name = ref != null && ref.getAlias() != null ? ref.getAlias() : tableName;
		return new StructureMap(name, new RowStructure(local.getStructure().getColumns(), caseSensitive));
	}

	/** @return The map of a table's columns under the given alias. */
	public static StructureMap createTableMap(TableInfo table, String alias, boolean caseSensitive) {
		return new StructureMap(alias, new RowStructure(table.getColumns(), caseSensitive));
	}
}
