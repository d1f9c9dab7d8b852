/*
 * Holds one privilege row for a table: the table's catalog, schema and name, who granted the
 * privilege and to whom, the privilege itself, and whether the grantee may pass it on. Every field
 * is final, set once in the constructor and returned unchanged by its getter.
 */
package ElnoBex;

/**
 * A privilege granted on a table: one row of DatabaseMetaData.getTablePrivileges.
 */
public class TablePrivilegeInfo
{
    private final String catalog;
    private final String schema;
    private final String table;
    private final String grantor;
    private final String grantee;
    private final String privilege;
    /**
     * Kept as text rather than boolean so that null can stand for a server that does not say.
     */
    private final String grantable;

    /**
     * grantor and grantable ("YES", "NO") are null when the server does not say.
     */
    public TablePrivilegeInfo(String catalog, String schema, String table, String grantor, String grantee, String privilege, String grantable)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.grantor = grantor;
        this.grantee = grantee;
        this.privilege = privilege;
        this.grantable = grantable;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getTable()
    {
        return table;
    }

    public String getGrantor()
    {
        return grantor;
    }

    public String getGrantee()
    {
        return grantee;
    }

    public String getPrivilege()
    {
        return privilege;
    }

    public String getGrantable()
    {
        return grantable;
    }
}
