package ElnoBex;

/**
 * The columns of one table.
 */
public class ColumnSet
{
    private final String tableName;
    private final ColumnInfo[] columns;

    public ColumnSet(String tableName, ColumnInfo[] columns)
    {
        this.tableName = tableName;
        this.columns = columns == null ? new ColumnInfo[0] : columns;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int count()
    {
        return columns.length;
    }

    public ColumnInfo get(int i)
    {
        return columns[i];
    }
}
