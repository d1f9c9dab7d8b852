package ElnoBex;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;

/**
 * The result of a statement run with UseCloudFetch: Arrow batches, LZ4-compressed when
 * compression is true, downloaded from the links the server returns. FetchResults gives the
 * links (each with the row offset and row count of its chunk); a ChunkedReader downloads the
 * first chunk at once and the rest in the background, and hands back one record batch at a time.
 * Values come with the Java types the column-based row sets give for the same columns.
 */
public class CloudFetchResult extends HiveResultSet
{
    private final boolean compression;
    private ChunkedReader reader;
    private boolean done;

    public CloudFetchResult(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata, boolean compression)
    {
        super(request, schema, handle, conn, pageSize, queueSize, listener, metadata);
        this.compression = compression;
    }

    /**
     * Adds the rows of the next record batch that has any; at the end adds none.
     */
    @Override
    protected void fetchPages() throws Exception
    {
        if ( done)
            return;
        if ( reader == null)
        {
            List<ChunkInfo> chunks = fetchLinks();
            if ( chunks.isEmpty())
            {
                done = true;
                return;
            }
            Connection connection = new Connection(conn.getContext());
            reader = new ChunkedReader(connection, chunks, connection.newRequest(), compression);
        }
        for ( PacketResult result = reader.nextChunk(); result != null; result = reader.nextChunk())
        {
            Packet packet = result.getPacket();
            List<Field> fields = packet.getHeader().getSchema().getFields();
            for ( Object[] row : packet.getRows())
            {
                for ( int c = 0; c < row.length; c++)
                    row[c] = toValue(row[c], fields.get(c).getType());
                addRow(row);
            }
            if ( !packet.getRows().isEmpty())
                return;
        }
        done = true;
    }

    /**
     * All the result links of the operation, read with FetchResults until the server says no more
     * rows follow, as chunks: the link, the row offset and the row count.
     */
    private List<ChunkInfo> fetchLinks() throws Exception
    {
        List<ChunkInfo> chunks = new ArrayList<>();
        boolean more = true;
        while ( more)
        {
            FetchResultsResponse response;
            synchronized(conn.getLock())
            {
                response = conn.client.fetchResults(new FetchResultsRequest(getOperationHandle(), FetchOrientation.FETCH_NEXT, pageSize));
            }
            ServiceStatus status = response.getStatus();
            if ( status.getStatusCode() != StatusCode.SUCCESS_STATUS && status.getStatusCode() != StatusCode.SUCCESS_WITH_INFO_STATUS)
                throw new DataContextException("CloudFetchResult", status.getErrorMessage());
            List<ResultLink> links = response.getResults() == null ? null : response.getResults().getResultLinks();
            if ( links != null)
                for ( ResultLink link : links)
                    chunks.add(new ChunkInfo(link.getFileLink(), link.getStartRowOffset(), link.getRowCount()));
            more = links != null && !links.isEmpty() && response.isSetHasMoreRows() && response.isHasMoreRows();
        }
        return chunks;
    }

    /**
     * Arrow's Java values as the column-based row sets give them: FLOAT as Double, DATE as
     * java.sql.Date, TIMESTAMP as java.sql.Timestamp (the wall-clock time in the column's time
     * zone).
     */
    static Object toValue(Object value, ArrowType type)
    {
        if ( value instanceof Float)
            return Double.valueOf(((Float)value).doubleValue());
        if ( value instanceof LocalDateTime)
            return type instanceof ArrowType.Date ? java.sql.Date.valueOf(((LocalDateTime)value).toLocalDate()) : java.sql.Timestamp.valueOf((LocalDateTime)value);
        if ( type instanceof ArrowType.Date && value instanceof Integer)
            return java.sql.Date.valueOf(LocalDate.ofEpochDay((Integer)value));
        if ( type instanceof ArrowType.Timestamp && value instanceof Long)
        {
            ArrowType.Timestamp t = (ArrowType.Timestamp)type;
            long v = (Long)value;
            Instant instant;
            switch ( t.getUnit())
            {
            case SECOND: instant = Instant.ofEpochSecond(v); break;
            case MILLISECOND: instant = Instant.ofEpochMilli(v); break;
            case MICROSECOND: instant = Instant.ofEpochSecond(Math.floorDiv(v, 1000000L), Math.floorMod(v, 1000000L) * 1000L); break;
            default: instant = Instant.ofEpochSecond(0, v);
            }
            ZoneId zone = t.getTimezone() == null ? ZoneOffset.UTC : ZoneId.of(t.getTimezone());
            return java.sql.Timestamp.valueOf(LocalDateTime.ofInstant(instant, zone));
        }
        return value;
    }

    @Override
    public void close() throws Exception
    {
        done = true;
        if ( reader != null)
            reader.close();
        super.close();
    }
}
