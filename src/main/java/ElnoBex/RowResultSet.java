/*
 * Adds no behaviour of its own, since both constructors pass their arguments straight to
 * HiveResultSet.
 */
package ElnoBex;

/**
 * A HiveResultSet over row-based row sets (protocols before V6).
 */
public class RowResultSet extends HiveResultSet
{
    /**
     * Used for a result that is read through the operation handle on the connection.
     */
    public RowResultSet(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata)
    {
        super(request, schema, handle, conn, pageSize, queueSize, listener, metadata);
    }

    /**
     * Used for a result whose rows are already held in a RowSet, and this constructor may throw.
     */
    public RowResultSet(TableSchema schema, RowSet rows, FetchListener listener, HiveMetadata metadata) throws Exception
    {
        super(schema, rows, listener, metadata);
    }
}
