/*
 * Wraps the rows of a Thrift operation as a ResultIterator. next() takes rows from a buffer and,
 * when the buffer is empty, refills it through fetchPages, which calls fetchResults while holding
 * the connection lock. addRows decodes a columnar or row-based RowSet into Object arrays, converts
 * each value by its column's type, and passes each row through the listener before buffering it.
 * getValue then coerces a value of the current row to a requested java.sql type. close drops the
 * buffered rows and closes the server operation.
 */
package ElnoBex;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TUnion;

/**
 * Rows of a Thrift operation, read page by page with FetchResults. Each refill asks for up to
 * queueSize pages of pageSize rows, and stops early at an empty page or when the server says no
 * more rows follow. Row-based (protocol before V6) and column-based row sets are both read.
 * Values come typed by the column: DATE, TIMESTAMP and DECIMAL strings become Date, Timestamp and
 * BigDecimal. Column indexes are 0-based.
 */
public class HiveResultSet implements ResultIterator
{
    protected final StatementRequest request;
    protected final HiveConnection conn;
    protected final int pageSize;
    protected final int queueSize;
    protected final FetchListener listener;
    protected final HiveMetadata metadata;
    private final OperationHandle operationHandle;
    /**
     * The handle still to be closed. close sets it to null, while operationHandle keeps the
     * original for getOperationHandle.
     */
    private OperationHandle openHandle;
    private final ColumnInfo[] columns;
    /**
     * Decoded rows, already passed through the listener, waiting for next(), which polls them from
     * the head.
     */
    private final LinkedList<Object[]> buffer = new LinkedList<>();
    /**
     * Null before the first next(), after the last row and after close. In those states getObject
     * and getValue throw.
     */
    private Object[] current;
    /**
     * Becomes false after an empty page, when the server says no more rows follow, on close, or
     * from the start when there is no handle.
     */
    private boolean hasMoreRows;

    public HiveResultSet(StatementRequest request, TableSchema schema, OperationHandle handle, HiveConnection conn, int pageSize, int queueSize, FetchListener listener, HiveMetadata metadata)
    {
        this.request = request;
        this.conn = conn;
        // Sizes of zero or less fall back to defaults: 10000 rows per page and one page per
        // refill. For example, queueSize 0 makes each refill a single fetchResults call.
        this.pageSize = pageSize > 0 ? pageSize : 10000;
        this.queueSize = queueSize > 0 ? queueSize : 1;
        this.listener = listener;
        this.metadata = metadata;
        this.operationHandle = handle;
        this.openHandle = handle;
        // The columns must exist before any row is decoded, because convert reads the column
        // types.
        this.columns = toColumns(schema, metadata);
        // With no handle nothing is ever fetched, so the buffer alone holds the rows.
        this.hasMoreRows = handle != null;
    }

    /**
     * Rows already fetched, with no operation behind them.
     */
    public HiveResultSet(TableSchema schema, RowSet rows, FetchListener listener, HiveMetadata metadata) throws Exception
    {
        // conn is null here, so neither fetchPages nor close ever touches a client.
        this(null, schema, null, null, 0, 0, listener, metadata);
        // These rows also pass through the listener.
        addRows(rows);
    }

    public OperationHandle getOperationHandle()
    {
        return operationHandle;
    }

    /**
     * The 0-based index of the column with this name (any case).
     */
    public int findColumn(String name) throws Exception
    {
        // Returns the first match. With no schema, every name throws.
        if ( columns != null)
            for ( int i = 0; i < columns.length; i++)
                if ( StringUtils.equalsIgnoreCase(columns[i].getName(), name))
                    return i;
        throw new DataContextException("HiveResultSet", "The result has no column named " + name + ".");
    }

    @Override
    public boolean next() throws Exception
    {
        // A refill runs only when the buffer is empty and may add up to queueSize × pageSize rows.
        // If it adds none, poll gives null and next returns false.
        if ( buffer.isEmpty() && hasMoreRows)
            fetchPages();
        current = buffer.poll();
        return current != null;
    }

    /**
     * Fetches the next pages into the buffer.
     */
    protected void fetchPages() throws Exception
    {
        for ( int page = 0; page < queueSize && hasMoreRows; page++)
        {
            FetchResultsResponse response;
            // The lock is held only for the remote call. Decoding and listener calls run outside
            // it.
            synchronized(conn.getLock())
            {
                response = conn.client.fetchResults(new FetchResultsRequest(openHandle, FetchOrientation.FETCH_NEXT, pageSize));
            }
            ServiceStatus status = response.getStatus();
            // Any status other than the two success codes throws with the server's message.
            if ( status.getStatusCode() != StatusCode.SUCCESS_STATUS && status.getStatusCode() != StatusCode.SUCCESS_WITH_INFO_STATUS)
                throw new DataContextException("HiveResultSet", status.getErrorMessage());
            // A response without results counts as an empty page. The count is of decoded rows,
            // whatever the listener returns.
            int count = response.getResults() == null ? 0 : addRows(response.getResults());
            // An empty page ends the fetch even when the server sets no hasMoreRows flag. For
            // example, with queueSize 3, if the second call returns 0 rows the loop stops after
            // two calls.
            if ( count == 0 || (response.isSetHasMoreRows() && !response.isHasMoreRows()))
                hasMoreRows = false;
        }
    }

    private int addRows(RowSet rowSet) throws Exception
    {
        List<Object[]> rows = new ArrayList<>();
        // The columnar form is used only when columns are present and non-empty. Otherwise the
        // row-based list is read.
        if ( rowSet.isSetColumns() && rowSet.getColumns().size() > 0)
        {
            List<Column> cols = rowSet.getColumns();
            int count = 0;
            List[] values = new List[cols.size()];
            byte[][] nulls = new byte[cols.size()][];
            for ( int c = 0; c < cols.size(); c++)
            {
                // Each Column is a union whose struct is read by field id: 1 as the value list and
                // 2 as the null bitmap.
                TBase col = (TBase)((TUnion)cols.get(c)).getFieldValue();
                values[c] = (List)col.getFieldValue(col.fieldForId(1));
                nulls[c] = (byte[])col.getFieldValue(col.fieldForId(2));
                // The row count is the longest column. Rows past a shorter column's end get null
                // at that column.
                count = Math.max(count, values[c].size());
            }
            for ( int r = 0; r < count; r++)
            {
                Object[] row = new Object[cols.size()];
                for ( int c = 0; c < cols.size(); c++)
                {
                    // Row r is null when bit r%8 of byte r/8 is set, least significant bit first.
                    // For example, r=10 tests byte 1 with mask 4. A bitmap too short to reach r
                    // means not null.
                    boolean isNull = nulls[c] != null && r / 8 < nulls[c].length && (nulls[c][r / 8] & (1 << (r % 8))) != 0;
                    row[c] = isNull || r >= values[c].size() ? null : convert(values[c].get(r), c);
                }
                rows.add(row);
            }
        } else
        if ( rowSet.getRows() != null)
        {
            for ( Row r : rowSet.getRows())
            {
                List<ColumnValue> vals = r.getColVals();
                Object[] row = new Object[vals.size()];
                for ( int c = 0; c < vals.size(); c++)
                {
                    // The union's struct holds the value in field 1. A missing struct or an unset
                    // field gives null.
                    TBase v = (TBase)((TUnion)vals.get(c)).getFieldValue();
                    TFieldIdEnum f = v == null ? null : v.fieldForId(1);
                    row[c] = v == null || !v.isSet(f) ? null : convert(v.getFieldValue(f), c);
                }
                rows.add(row);
            }
        }
        for ( Object[] row : rows)
            buffer.add(listener == null ? row : listener.onRow(row));
        return rows.size();
    }

    /**
     * Adds one row, passed through the listener, to the rows that next() reads.
     */
    protected void addRow(Object[] row) throws Exception
    {
        buffer.add(listener == null ? row : listener.onRow(row));
    }

    private Object convert(Object value, int index)
    {
        if ( value instanceof ByteBuffer)
        {
            // duplicate() copies the remaining bytes without moving the source buffer's position.
            // Binary values become byte[].
            ByteBuffer b = ((ByteBuffer)value).duplicate();
            byte[] bytes = new byte[b.remaining()];
            b.get(bytes);
            return bytes;
        }
        // Only string values are parsed, and only when the index has a column. Without a schema
        // they stay text.
        if ( value instanceof String && columns != null && index < columns.length)
        {
            String s = (String)value;
            try
            {
                switch ( columns[index].getDataType())
                {
                case Types.DATE:
                    // Date.valueOf takes yyyy-[m]m-[d]d, and Timestamp.valueOf adds
                    // hh:mm:ss[.fraction].
                    return java.sql.Date.valueOf(s.trim());
                case Types.TIMESTAMP:
                    return java.sql.Timestamp.valueOf(s.trim());
                case Types.DECIMAL:
                    return new BigDecimal(s.trim());
                default:
                    return s;
                }
            }
            catch ( IllegalArgumentException ex)
            {
                // Malformed text, including a NumberFormatException from BigDecimal, keeps the raw
                // string, so one bad value does not fail the fetch.
                return s;
            }
        }
        return value;
    }

    private Object[] row() throws Exception
    {
        if ( current == null)
            throw new DataContextException("HiveResultSet", "There is no current row.");
        return current;
    }

    @Override
    public Object getObject(int index) throws Exception
    {
        // The index is 0-based. An index outside the row throws ArrayIndexOutOfBoundsException.
        return row()[index];
    }

    /**
     * The value converted to the java.sql.Types type: VARCHAR gives text, the integer types
     * Integer, Long, Short or Byte, and so on. Other types give the value as it is stored.
     */
    @Override
    public Object getValue(int index, int sqlType) throws Exception
    {
        Object value = row()[index];
        if ( value == null)
            return null;
        switch ( sqlType)
        {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            // Byte arrays are decoded as UTF-8. Anything else uses toString.
            return value instanceof byte[] ? new String((byte[])value, java.nio.charset.StandardCharsets.UTF_8) : value.toString();
        case Types.INTEGER:
            // Numbers narrow by Java's primitive conversion; for example, Long 4294967297 gives
            // Integer 1. Text is trimmed and parsed, and throws NumberFormatException if it is not
            // an integer.
            return value instanceof Number ? Integer.valueOf(((Number)value).intValue()) : Integer.valueOf(value.toString().trim());
        case Types.BIGINT:
            return value instanceof Number ? Long.valueOf(((Number)value).longValue()) : Long.valueOf(value.toString().trim());
        case Types.SMALLINT:
            return value instanceof Number ? Short.valueOf(((Number)value).shortValue()) : Short.valueOf(value.toString().trim());
        case Types.TINYINT:
            return value instanceof Number ? Byte.valueOf(((Number)value).byteValue()) : Byte.valueOf(value.toString().trim());
        case Types.DOUBLE:
        case Types.FLOAT:
            // FLOAT, which toSqlType gives for FLOAT_TYPE columns, is read as Double, not Float.
            return value instanceof Number ? Double.valueOf(((Number)value).doubleValue()) : Double.valueOf(value.toString().trim());
        case Types.REAL:
            return value instanceof Number ? Float.valueOf(((Number)value).floatValue()) : Float.valueOf(value.toString().trim());
        case Types.DECIMAL:
        case Types.NUMERIC:
            return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
        case Types.BOOLEAN:
        case Types.BIT:
            // Text is true if StringUtils.parseBoolean accepts it (default false) or if it is "1".
            return value instanceof Boolean ? value : Boolean.valueOf(StringUtils.parseBoolean(value.toString(), false) || "1".equals(value.toString().trim()));
        case Types.DATE:
            // Any java.util.Date, Timestamps included, is returned as it is. Only text is parsed.
            return value instanceof java.util.Date ? value : java.sql.Date.valueOf(value.toString().trim());
        case Types.TIMESTAMP:
            return value instanceof java.util.Date ? value : java.sql.Timestamp.valueOf(value.toString().trim());
        default:
            return value;
        }
    }

    @Override
    public int getColumnCount() throws Exception
    {
        return columns == null ? 0 : columns.length;
    }

    /**
     * Null when the server sent no schema.
     */
    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return columns;
    }

    /**
     * Closes the server operation once; later calls do nothing.
     */
    @Override
    public void close() throws Exception
    {
        // Local state is cleared first, so next() returns false afterwards even if closeOperation
        // throws.
        buffer.clear();
        current = null;
        hasMoreRows = false;
        if ( openHandle != null && conn != null && conn.client != null)
        {
            OperationHandle handle = openHandle;
            // The handle is dropped before the call, so a failed closeOperation is not retried by
            // a later close.
            openHandle = null;
            synchronized(conn.getLock())
            {
                conn.client.closeOperation(new CloseOperationRequest(handle));
            }
        }
    }

    /**
     * Columns of the schema: names, java.sql.Types types from the Thrift type ids, sizes from the
     * type qualifiers, and the server's type name as the displayDataType property.
     */
    private static ColumnInfo[] toColumns(TableSchema schema, HiveMetadata metadata)
    {
        if ( schema == null || schema.getColumns() == null)
            return null;
        // Without metadata, a new TypeProvider resolves the sizes.
        TypeProvider types = metadata != null ? metadata.getTypeProvider() : new TypeProvider();
        List<ColumnDesc> descs = schema.getColumns();
        ColumnInfo[] cols = new ColumnInfo[descs.size()];
        for ( int i = 0; i < cols.length; i++)
        {
            ColumnDesc d = descs.get(i);
            // Only the first type entry is read, and only a primitive one. Other columns stay
            // STRING and so become VARCHAR.
            TypeId typeId = TypeId.STRING_TYPE;
            Map<String, TypeQualifierValue> qualifiers = null;
            if ( d.getTypeDesc() != null && d.getTypeDesc().getTypes() != null && d.getTypeDesc().getTypes().size() > 0 && d.getTypeDesc().getTypes().get(0).isSetPrimitiveEntry())
            {
                PrimitiveTypeEntry entry = d.getTypeDesc().getTypes().get(0).getPrimitiveEntry();
                typeId = entry.getType();
                if ( entry.isSetTypeQualifiers())
                    qualifiers = entry.getTypeQualifiers().getQualifiers();
            }
            int sqlType = toSqlType(typeId);
            // The qualifiers are looked up by name and may each be null when the server sent none.
            TypeDetails td = types.resolve(sqlType, qualifier(qualifiers, "characterMaximumLength"), qualifier(qualifiers, "precision"), qualifier(qualifiers, "scale"));
            Hashtable props = new Hashtable();
            props.put("displayDataType", typeName(typeId));
            cols[i] = new ColumnInfo(i, "", "", "", "", d.getColumnName(), d.getColumnName(), sqlType, td.length, td.precision, td.scale, false, false, false, true, true, false, false, d.getComment(), null, props);
        }
        return cols;
    }

    private static Object qualifier(Map<String, TypeQualifierValue> qualifiers, String name)
    {
        if ( qualifiers == null || qualifiers.get(name) == null)
            return null;
        TypeQualifierValue v = qualifiers.get(name);
        // An i32 qualifier becomes an Integer. Otherwise the string value is returned.
        return v.isSetI32Value() ? (Object)Integer.valueOf(v.getI32Value()) : v.getStringValue();
    }

    /**
     * Complex, interval and user-defined types are read as text, as the server sends them.
     */
    static int toSqlType(TypeId id)
    {
        // Types not listed, such as STRING_TYPE and VARCHAR_TYPE, map to VARCHAR.
        switch ( id)
        {
        case BOOLEAN_TYPE: return Types.BOOLEAN;
        case TINYINT_TYPE: return Types.TINYINT;
        case SMALLINT_TYPE: return Types.SMALLINT;
        case INT_TYPE: return Types.INTEGER;
        case BIGINT_TYPE: return Types.BIGINT;
        case FLOAT_TYPE: return Types.FLOAT;
        case DOUBLE_TYPE: return Types.DOUBLE;
        case TIMESTAMP_TYPE: return Types.TIMESTAMP;
        case BINARY_TYPE: return Types.BINARY;
        case DECIMAL_TYPE: return Types.DECIMAL;
        case NULL_TYPE: return Types.NULL;
        case DATE_TYPE: return Types.DATE;
        case CHAR_TYPE: return Types.CHAR;
        default: return Types.VARCHAR;
        }
    }

    /**
     * Example: DECIMAL_TYPE gives "DECIMAL", INT_TYPE "INT".
     */
    static String typeName(TypeId id)
    {
        String name = id.name();
        // Removes the five-character "_TYPE" suffix. Names without it are kept as they are.
        return name.endsWith("_TYPE") ? name.substring(0, name.length() - 5) : name;
    }
}
