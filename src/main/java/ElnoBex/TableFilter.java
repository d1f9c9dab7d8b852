package ElnoBex;

import java.util.Hashtable;
import java.util.Map;

/**
 * Picks from each record the object of a table of the table map (whose keys are lowercased
 * aliases) and keeps the structure's columns of it. A record without one is dropped, or with
 * outer set, kept as a row of nulls.
 */
public class TableFilter extends RowFilter {
	private QuerySession session;
	private RowStructure structure;
	private Hashtable tables;
	private boolean outer;

	public TableFilter(QuerySession session, RowStructure structure, Hashtable tables, boolean outer) {
		this.session = session;
		this.structure = structure;
		this.tables = tables;
		this.outer = outer;
	}

	public JsonObject apply(JsonObject record) throws Exception {
		JsonObject found = null;
		for (Map.Entry<String, Object> e : record.entrySet()) {
			if (tables.containsKey(e.getKey().toLowerCase()) && e.getValue() instanceof JsonObject)
				found = (JsonObject) e.getValue();
		}
		if (found == null && !outer)
			return null;
		JsonObject row = new JsonObject();
		for (ColumnInfo column : structure.getColumns())
			row.put(column.getName(), found == null ? null : found.get(column.getName()));
		return row;
	}
}
