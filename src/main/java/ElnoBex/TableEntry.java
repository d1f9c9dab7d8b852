/*
 * Holds one row of a table listing: where the table sits (catalog and schema), its name and type,
 * its owner, its remarks and whether it is temporary. Every field is final and set once by the
 * constructor, so an entry never changes after it is built, and each getter returns its value as
 * given, nulls included.
 */
package ElnoBex;

import java.util.Hashtable;

/**
 * One row of the table listing; the type is "TABLE" or "VIEW".
 */
public class TableEntry
{
    /**
     * Catalog and schema qualify the name; nothing here checks them, so either may be null.
     */
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String owner;
    private final String remarks;
    private final boolean temporary;

    public TableEntry(String catalog, String schema, String name, String type, String owner, String remarks, boolean temporary, Hashtable properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.owner = owner;
        this.remarks = remarks;
        this.temporary = temporary;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public boolean isTemporary()
    {
        return temporary;
    }
}
