package ElnoBex;

/**
 * A DML statement that carries the details of its target table, read once when it was prepared.
 */
public class TableStatement extends SimpleStatement
{
    private final DatabricksDataContext.TableInfo tableInfo;

    public TableStatement(ConnectionContext context, RequestSpec request, DatabricksDataContext.TableInfo tableInfo)
    {
        super(context, request);
        this.tableInfo = tableInfo;
    }

    public DatabricksDataContext.TableInfo getTableInfo()
    {
        return tableInfo;
    }
}
