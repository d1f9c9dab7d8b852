/*
 * Wraps catalog names as entries. fromNames returns an array of the same length and order as its
 * input, with every remarks argument null, and getName gives each name back.
 */
package ElnoBex;

/**
 * One row of the catalog listing.
 */
public class CatalogEntry
{
    private final String name;

    public CatalogEntry(String name, String remarks)
    {
        this.name = name;
    }

    public static CatalogEntry[] fromNames(String[] names)
    {
        CatalogEntry[] entries = new CatalogEntry[names.length];
        for ( int i = 0; i < names.length; i++)
            entries[i] = new CatalogEntry(names[i], null);
        return entries;
    }

    public String getName()
    {
        return name;
    }
}
