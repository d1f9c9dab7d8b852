package ElnoBex;

/**
 * Rewrites the table references of a DDL or DML statement for the server. In the non-legacy
 * data model callers see one fixed catalog ("CData") that is no server catalog: it is dropped,
 * so the table resolves in the current catalog, as the data context does for its own queries.
 * Catalog names are given as the server lists them (ServerKind.normalizeCatalogName).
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

    /**
     * Rewrites in place the statement's table and, for INSERT ... SELECT, the table it reads.
     */
    public void rewrite(StatementRequest request) throws Exception
    {
        SqlStatement node = request.getNode();
        if ( node == null)
            return;
        node.table = rewrite(node.table);
        if ( node instanceof InsertStatement && ((InsertStatement)node).getSelectSource() != null)
        {
            SqlStatement source = ((InsertStatement)node).getSelectSource();
            source.table = rewrite(source.table);
        }
    }

    private TableName rewrite(TableName table)
    {
        if ( table == null || table.isFunction() || table.getCatalog() == null)
            return table;
        String catalog = table.getCatalog();
        if ( !legacyDataModel && catalog.equals("CData"))
            catalog = null;
        else if ( serverKind != null)
            catalog = serverKind.normalizeCatalogName(catalog);
        return new TableName(catalog, table.getSchema(), table.getName(), table.getAlias());
    }
}
