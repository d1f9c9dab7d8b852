package ElnoBex;

/**
 * What the server behind the HTTP path is, and what it supports: kind 1 is a SQL warehouse (the
 * path names "endpoints" or "warehouses"), kind 0 a cluster. Cluster features follow the Spark
 * version the session reports (CLI_DBMS_VER, for example "3.3.0"); a warehouse supports them all.
 */
public class ServerKind
{
    public int kind;
    private int major;
    private int minor;

    public ServerKind(int kind)
    {
        this.kind = kind;
    }

    /**
     * Takes the leading "major.minor" of the version; parts that are not numbers count as 0.
     */
    public void setVersion(String version)
    {
        String[] parts = StringUtils.splitList(version == null ? "" : version.trim(), ".");
        major = parts.length > 0 ? StringUtils.parseInt(leadingDigits(parts[0]), 0) : 0;
        minor = parts.length > 1 ? StringUtils.parseInt(leadingDigits(parts[1]), 0) : 0;
    }

    private static String leadingDigits(String s)
    {
        int i = 0;
        while ( i < s.length() && Character.isDigit(s.charAt(i)))
            i++;
        return s.substring(0, i);
    }

    private boolean atLeast(int maj, int min)
    {
        return kind == 1 || major > maj || (major == maj && minor >= min);
    }

    /**
     * Catalog names as listed by SHOW CATALOGS, without surrounding spaces or backticks.
     */
    public String normalizeCatalogName(String name)
    {
        if ( name == null)
            return "";
        String s = name.trim();
        if ( s.length() >= 2 && s.startsWith("`") && s.endsWith("`"))
            s = s.substring(1, s.length() - 1).replace("``", "`");
        return s;
    }

    /** The GetColumns call: Spark 3.0 and later. */
    public boolean supportsGetColumns()
    {
        return atLeast(3, 0);
    }

    /** LIKE patterns in GetColumns schema and table names: Spark 3.1 and later. */
    public boolean supportsColumnPatterns()
    {
        return atLeast(3, 1);
    }

    /** GetPrimaryKeys and PRIMARY KEY constraints: Spark 3.3 and later. */
    public boolean supportsPrimaryKeys()
    {
        return atLeast(3, 3);
    }

    /** LZ4-compressed Arrow results: Spark 3.2 and later. */
    public boolean supportsCompression()
    {
        return atLeast(3, 2);
    }

    /** Results downloaded from cloud storage links: Spark 3.1 and later. */
    public boolean supportsCloudFetch()
    {
        return atLeast(3, 1);
    }
}
