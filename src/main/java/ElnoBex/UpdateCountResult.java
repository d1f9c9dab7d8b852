package ElnoBex;

/**
 * The result of an INSERT, UPDATE or DELETE: the rows the server returned, and the count of
 * rows the statement changed.
 */
public class UpdateCountResult implements ResultIterator
{
    private final HiveResultSet result;

    public UpdateCountResult(HiveResultSet result)
    {
        this.result = result;
    }

    /**
     * The modified row count the server put on the operation, or -1 when it gave none.
     */
    public int getUpdateCount()
    {
        OperationHandle handle = result == null ? null : result.getOperationHandle();
        return handle != null && handle.isSetModifiedRowCount() ? (int)handle.getModifiedRowCount() : -1;
    }

    @Override
    public boolean next() throws Exception
    {
        return result != null && result.next();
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
