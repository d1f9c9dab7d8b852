package ElnoBex;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A result set over records, each turned into a row by the filter (if any) and read by the
 * structure's column names.
 */
public class JoinedResultSet extends ScrollableResultSet {
	private List<JsonObject> records;
	private RowFilter filter;
	private Hashtable tables;
	private boolean built = false;

	public JoinedResultSet(QuerySession session, StructureMap map, List<JsonObject> records) {
		this(session, map.getStructure(), records);
	}

	public JoinedResultSet(QuerySession session, RowStructure structure, List<JsonObject> records) {
		super(session, structure.getColumns());
		this.records = records;
	}

	public void setFilter(RowFilter filter) {
		this.filter = filter;
	}

	public void setTables(Hashtable tables) {
		this.tables = tables;
	}

	/** @return The table of an alias in the table map, or null. */
	public TableInfo getTable(String alias) {
		return tables == null ? null : (TableInfo) tables.get(alias.toLowerCase());
	}

	protected Vector<Vector> rows() throws Exception {
		if (!built) {
			for (JsonObject record : records) {
				JsonObject row = filter != null ? filter.apply(record) : record;
				if (row == null)
					continue;
				Vector values = new Vector();
				for (ColumnInfo column : columns)
					values.add(row.get(column.getName()));
				rows.add(values);
			}
			built = true;
		}
		return rows;
	}
}
