package ElnoBex;

/**
 * The result of an INSERT, UPDATE or DELETE: the rows the server returned, and the count of
 * rows the statement changed.
 */
public class UpdateCountResult implements ResultIterator
{
    private final HiveResultSet result;
    private boolean fetched;
    private boolean pending;
    private boolean firstRow;
    private int affectedRows = -1;

    public UpdateCountResult(HiveResultSet result)
    {
        this.result = result;
    }

    /**
     * The modified row count the server put on the operation; else the num_affected_rows value of
     * the first row (that row stays readable through next()); -1 when the server gave neither.
     */
    public int getUpdateCount() throws Exception
    {
        OperationHandle handle = result == null ? null : result.getOperationHandle();
        if ( handle != null && handle.isSetModifiedRowCount())
            return (int)handle.getModifiedRowCount();
        if ( !fetched && result != null)
        {
            readFirstRow();
            pending = true;
        }
        return affectedRows;
    }

    private boolean readFirstRow() throws Exception
    {
        fetched = true;
        firstRow = result.next();
        if ( firstRow)
            for ( int i = 0; i < result.getColumnCount(); i++)
                if ( StringUtils.equalsIgnoreCase(result.getColumns()[i].getName(), "num_affected_rows") && result.getObject(i) instanceof Number)
                    affectedRows = ((Number)result.getObject(i)).intValue();
        return firstRow;
    }

    @Override
    public boolean next() throws Exception
    {
        if ( result == null)
            return false;
        if ( pending)
        {
            pending = false;
            return firstRow;
        }
        return fetched ? result.next() : readFirstRow();
    }

    @Override
    public Object getValue(int index, int sqlType) throws Exception
    {
        return result.getValue(index, sqlType);
    }

    @Override
    public Object getObject(int index) throws Exception
    {
        return result.getObject(index);
    }

    @Override
    public int getColumnCount() throws Exception
    {
        return result == null ? 0 : result.getColumnCount();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return result == null ? new ColumnInfo[0] : result.getColumns();
    }

    @Override
    public void close() throws Exception
    {
        if ( result != null)
            result.close();
    }
}
