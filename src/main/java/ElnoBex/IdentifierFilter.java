package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the PrimaryKeyIdentifiers property: entries separated by ';', each
 * "[[catalog.]schema.]table=column1,column2". A table of "*" matches every table; catalog and
 * schema left out default to the ones given to the constructor. Names compare ignoring case.
 */
public class IdentifierFilter
{
    private final String defaultCatalog;
    private final String defaultSchema;
    private final List<String[]> entries = new ArrayList<>();

    public IdentifierFilter(String defaultCatalog, String defaultSchema)
    {
        this.defaultCatalog = defaultCatalog;
        this.defaultSchema = defaultSchema;
    }

    public void parse(String value)
    {
        for ( String item : StringUtils.splitList(value == null ? "" : value, ";"))
        {
            int eq = item.indexOf('=');
            if ( eq <= 0)
                continue;
            String[] names = StringUtils.splitList(item.substring(0, eq).trim(), ".");
            String table = strip(names[names.length - 1]);
            String schema = names.length > 1 ? strip(names[names.length - 2]) : defaultSchema;
            String catalog = names.length > 2 ? strip(names[names.length - 3]) : defaultCatalog;
            entries.add(new String[] { catalog, schema, table, item.substring(eq + 1) });
        }
    }

    private static String strip(String name)
    {
        String s = name.trim();
        if ( s.length() >= 2 && (s.startsWith("`") && s.endsWith("`") || s.startsWith("[") && s.endsWith("]")))
            s = s.substring(1, s.length() - 1);
        return s;
    }

    /**
     * The key columns of the first entry naming this table, else of the first "*" entry, else
     * null.
     */
    public String[] getKeyColumns(String catalog, String schema, String table)
    {
        String[] wildcard = null;
        for ( String[] e : entries)
        {
            if ( "*".equals(e[2]))
            {
                if ( wildcard == null)
                    wildcard = e;
                continue;
            }
            if ( StringUtils.equalsIgnoreCase(e[2], table) && (e[1] == null || schema == null || StringUtils.equalsIgnoreCase(e[1], schema)) && (e[0] == null || catalog == null || StringUtils.equalsIgnoreCase(e[0], catalog)))
                return columns(e[3]);
        }
        return wildcard == null ? null : columns(wildcard[3]);
    }

    private static String[] columns(String list)
    {
        String[] cols = StringUtils.splitList(list, ",");
        for ( int i = 0; i < cols.length; i++)
            cols[i] = strip(cols[i]);
        return cols;
    }
}
