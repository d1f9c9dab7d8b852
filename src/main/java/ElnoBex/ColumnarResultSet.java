/*
 * Both constructors pass their arguments unchanged to HiveResultSet, adding no state or behaviour.
 */
package ElnoBex;

/**
 * A HiveResultSet over column-based row sets (protocol V6 and later).
 */
public class ColumnarResultSet extends HiveResultSet
{
    public ColumnarResultSet(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata)
    {
        super(request, schema, handle, conn, pageSize, queueSize, listener, metadata);
    }

    /**
     * Builds the result over rows already given; unlike the other constructor, this one can throw.
     */
    public ColumnarResultSet(TableSchema schema, RowSet rows, FetchListener listener, HiveMetadata metadata) throws Exception
    {
        super(schema, rows, listener, metadata);
    }
}
