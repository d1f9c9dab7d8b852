package ElnoBex;

/**
 * A data layer's connection: its life cycle and the catalog it describes.
 */
public interface DataConnection
{
    void connect() throws Exception;
    /**
     * Reads the connection settings and opens the server session.
     */
    void connectWithConfig() throws Exception;
    void disconnect() throws Exception;
    void testConnection() throws Exception;
    /**
     * Returns true when the error was dealt with (for example the session was reopened) and the
     * call may be tried again.
     */
    boolean handleConnectionError(Exception ex);
    void reportError(Exception ex);
    void setAutoCommit(boolean autoCommit) throws Exception;
    boolean isTransactional() throws Exception;
    void clearWarnings() throws Exception;
    void flushWarnings() throws Exception;
    void setFetchSize(int rows) throws Exception;
    void resetState() throws Exception;
    BatchExecutor getBatchExecutor() throws Exception;

    CatalogEntry[] getCatalogs() throws Exception;
    SchemaEntry[] getSchemas(String catalog) throws Exception;
    TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception;
    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;
    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;
    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
    RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schema, String table, int scope) throws Exception;
    ImportedKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception;
    ExportedKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception;
    ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;
    TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception;
    PrivilegeInfo[] getSuperTables(String catalog, String schema, String table) throws Exception;
    SuperTypeInfo[] getSuperTypes(String catalog, String schema, String type) throws Exception;
}
