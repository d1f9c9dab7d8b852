/*
 * Holds one column's entry in an index as values fixed in the constructor, each read back by its
 * own getter. The type and sort order use the codes given in the class comment, so callers can
 * pass them straight into JDBC metadata rows.
 */
package ElnoBex;

import java.util.Hashtable;

/**
 * One column of an index. type is a java.sql.DatabaseMetaData index type (3 = other) and
 * sortOrder "A" or "D".
 */
public class IndexInfo
{
    private final String catalog;
    private final String schema;
    private final String table;
    private final String indexName;
    private final String columnName;
    private final boolean unique;
    private final int type;
    private final String sortOrder;
    private final short ordinalPosition;

    /**
     * Copies the descriptive values into final fields, so an instance never changes after
     * construction. The primaryKey and properties arguments are accepted here but not kept.
     */
    public IndexInfo(String catalog, String schema, String table, String indexName, String columnName, boolean unique, boolean primaryKey, int type, String sortOrder, short ordinalPosition, Hashtable properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinalPosition = ordinalPosition;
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

    public String getIndexName()
    {
        return indexName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public boolean isUnique()
    {
        return unique;
    }

    public int getType()
    {
        return type;
    }

    public String getSortOrder()
    {
        return sortOrder;
    }

    public short getOrdinalPosition()
    {
        return ordinalPosition;
    }
}
