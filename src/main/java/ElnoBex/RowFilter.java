package ElnoBex;

/**
 * Turns a record into the row a joined result set shows, or drops it.
 */
public abstract class RowFilter {
	/** @return The row (column name to value), or null to drop the record. */
	public abstract JsonObject apply(JsonObject record) throws Exception;
}
