package ElnoBex;

import java.util.Vector;

/**
 * The rows of a result set sorted on one column. The column is found through the column
 * mapping when one is set (which then also gives the direction), otherwise through the
 * structure map, after the function metadata has turned a function key into its alias.
 */
public class SortedResultSet extends ScrollableResultSet {
	private StructureMap map;
	private ResultIterator source;
	private SortKey sortKey;
	private ColumnMapping mapping;
	private FunctionMetadata functions;
	private boolean ascending = true;

	public SortedResultSet(QuerySession session, StructureMap map, ResultIterator source) {
		super(session, null);
		this.map = map;
		this.source = source;
	}

	public void setSortKey(SortKey sortKey) {
		this.sortKey = sortKey;
	}

	public void setColumnMapping(ColumnMapping mapping) {
		this.mapping = mapping;
	}

	public void setFunctions(FunctionMetadata functions) {
		this.functions = functions;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/** Reads the source and sorts its rows. */
	public void execute() throws Exception {
		String name = functions != null ? functions.resolve(sortKey.getColumn()) : sortKey.getColumn();
		int index = mapping != null ? mapping.indexOf(name) : map.getStructure().indexOf(name);
		if (index < 0)
			throw ErrorFactory.create("Internal Error. ", "Unknown sort column: {0}", new Object[] { name });
		Vector<Vector> sorted = new Vector<Vector>();
		while (source.next()) {
			Vector row = new Vector();
			for (int i = 0; i < source.getColumnCount(); i++)
				row.add(source.getObject(i));
			sorted.add(row);
		}
		if (mapping != null)
			sorted.sort((a, b) -> mapping.compare(a, b, index));
		else
			sorted.sort((a, b) -> ascending ? ColumnMapping.compareValues(a.get(index), b.get(index))
					: ColumnMapping.compareValues(b.get(index), a.get(index)));
		columns = source.getColumns();
		rows = sorted;
	}
}
