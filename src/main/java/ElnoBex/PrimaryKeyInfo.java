/*
 * Holds one primary-key column as read-only values for metadata results. Every field is set once
 * in the constructor and read back through its getter.
 */
package ElnoBex;

import java.util.Hashtable;

/**
 * One column of a table's primary key; keySeq counts from 1.
 */
public class PrimaryKeyInfo
{
    /**
     * The column's position within the key, from 1: for a key on (a, b), column b has keySeq 2.
     */
    private final short keySeq;
    private final String pkName;
    /**
     * Catalog, schema and table together locate the table the key belongs to.
     */
    private final String catalog;
    private final String schema;
    private final String table;
    private final String columnName;

    public PrimaryKeyInfo(short keySeq, String pkName, String catalog, String schema, String table, String columnName, Hashtable properties)
    {
        this.keySeq = keySeq;
        this.pkName = pkName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.columnName = columnName;
    }

    public short getKeySeq()
    {
        return keySeq;
    }

    public String getPkName()
    {
        return pkName;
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

    public String getColumnName()
    {
        return columnName;
    }
}
