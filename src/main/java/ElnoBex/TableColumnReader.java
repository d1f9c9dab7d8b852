package ElnoBex;

/**
 * Reads a table's columns through getColumnCount, which must come first, and getColumn.
 */
public abstract class TableColumnReader
{
    protected abstract int getColumnCount(TableName table);

    protected abstract ColumnNode getColumn(TableName table, int index);

    public ColumnInfo[] readColumns(TableName table)
    {
        int count = getColumnCount(table);
        ColumnInfo[] columns = new ColumnInfo[count];
        for ( int i = 0; i < count; i++)
            columns[i] = getColumn(table, i).getColumn();
        return columns;
    }
}
