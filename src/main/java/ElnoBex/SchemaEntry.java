package ElnoBex;

/**
 * One row of the schema listing.
 */
public class SchemaEntry
{
    private final String catalog;
    private final String schema;
    private final String remarks;

    public SchemaEntry(String catalog, String schema, String remarks)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.remarks = remarks;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getRemarks()
    {
        return remarks;
    }
}
