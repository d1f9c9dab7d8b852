package ElnoBex;

import java.util.Hashtable;

/**
 * Per-connection metadata of the Thrift data layer: the column types, and the columns of the
 * tables a statement names.
 */
public class HiveMetadata extends QuerySession
{
    private final ConnectionContext context;
    private final TypeProvider typeProvider = new TypeProvider();

    public HiveMetadata(ConnectionContext context)
    {
        this.context = context;
    }

    public ConnectionContext getContext()
    {
        return context;
    }

    public TypeProvider getTypeProvider()
    {
        return typeProvider;
    }

    /**
     * The columns of the statement's table, keyed by its name; empty for a null statement or one
     * without a table.
     */
    public Hashtable<String, ColumnSet> getColumnSets(SqlStatement statement) throws Exception
    {
        Hashtable<String, ColumnSet> sets = new Hashtable<>();
        if ( statement == null || statement.getTable() == null)
            return sets;
        TableName table = statement.getTable();
        ColumnInfo[] columns = ConnectionStringParser.fetchColumnInfo(context, table.getCatalog(), table.getSchema(), table.getName());
        sets.put(table.getName(), new ColumnSet(table.getName(), columns));
        return sets;
    }
}
