package ElnoBex;

/**
 * The result of a statement run by DatabricksDataContext, fetched from the server page by page.
 */
public class SparkQueryResult extends HiveResultSet
{
    public SparkQueryResult(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata)
    {
        super(request, schema, handle, conn, pageSize, queueSize, listener, metadata);
    }
}
