package ElnoBex;

/**
 * The result of a statement run with UseCloudFetch: Arrow batches, LZ4-compressed when
 * compression is true, downloaded from the links the server returns. Reading them comes with
 * issue 8 (cloud fetch).
 */
public class CloudFetchResult extends HiveResultSet
{
    private final boolean compression;

    public CloudFetchResult(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata, boolean compression)
    {
        super(request, schema, handle, conn, pageSize, queueSize, listener, metadata);
        this.compression = compression;
    }

    public boolean isCompressed()
    {
        return compression;
    }

    @Override
    protected void fetchPages() throws Exception
    {
        throw new UnsupportedOperationException("Reading cloud fetch results comes with issue 8 (cloud fetch).");
    }
}
