/*
 * Holds one table's columns for reading by position.
 */
package ElnoBex;

/**
 * The columns of one table.
 */
public class ColumnSet
{
    private final ColumnInfo[] columns;

    public ColumnSet(String tableName, ColumnInfo[] columns)
    {
        // A null array becomes empty, so count gives 0 instead of failing.
        this.columns = columns == null ? new ColumnInfo[0] : columns;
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
