package ElnoBex;

/**
 * Rewrites the table references of a DDL or DML statement for the server: the fixed catalog name
 * of the non-legacy data model, and clauses the server kind does not support. DDL and DML come
 * with issue 6, batches with issue 7.
 */
public class TableRewriter
{
    private final DatabricksDataContext dataContext;
    private final boolean legacyDataModel;
    private ServerKind serverKind;

    public TableRewriter(DatabricksDataContext dataContext, boolean legacyDataModel)
    {
        this.dataContext = dataContext;
        this.legacyDataModel = legacyDataModel;
    }

    public void setServerKind(ServerKind serverKind)
    {
        this.serverKind = serverKind;
    }

    public void rewrite(StatementRequest request) throws Exception
    {
        throw new UnsupportedOperationException("DDL and DML statements come with issue 6, batches with issue 7.");
    }
}
