package ElnoBex;

/**
 * Builds the queries a table sync runs on its source connection.
 */
public abstract class SyncQueryBuilder {
	protected SyncConnection connection;

	protected SyncQueryBuilder(SyncConnection connection) {
		this.connection = connection;
	}

	/** @return The query for the rows of a table changed since its last sync. */
	protected abstract String buildChangesQuery(TableContext ctx, ColumnInfo[] columns);
}
