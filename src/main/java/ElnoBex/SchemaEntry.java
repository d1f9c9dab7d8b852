/*
 * Holds the catalog and schema name of one schema-listing row, as given to the constructor, for
 * read-only access.
 */
package ElnoBex;

/**
 * One row of the schema listing.
 */
public class SchemaEntry
{
    private final String catalog;
    private final String schema;

    public SchemaEntry(String catalog, String schema, String remarks)
    {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }
}
