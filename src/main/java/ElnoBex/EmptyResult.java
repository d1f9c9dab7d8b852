/*
 * Stands for a statement that returns nothing. next() is false from the first call, so there is
 * never a current row and both value getters always throw. getColumns gives an empty array, not
 * null.
 */
package ElnoBex;

/**
 * A result with no columns and no rows, for statements that return nothing.
 */
public class EmptyResult implements ResultIterator
{
    @Override
    public boolean next() throws Exception
    {
        return false;
    }

    @Override
    public Object getValue(int index, int sqlType) throws Exception
    {
        throw new DataContextException("EmptyResult", "The result has no rows.");
    }

    @Override
    public Object getObject(int index) throws Exception
    {
        throw new DataContextException("EmptyResult", "The result has no rows.");
    }

    @Override
    public int getColumnCount() throws Exception
    {
        return 0;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return new ColumnInfo[0];
    }

    @Override
    public void close() throws Exception
    {
    }
}
