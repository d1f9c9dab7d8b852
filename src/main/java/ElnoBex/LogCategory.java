/*
 * Names the category a log line belongs to. The two shared constants are the starting points, and
 * each with-method returns a new category and leaves the one it is called on unchanged, so the
 * constants can be shared safely across connections.
 */
package ElnoBex;

/**
 * Category of a log line: a name, optionally narrowed by a tag or a connection name.
 */
public class LogCategory
{
    public static final LogCategory GENERAL = new LogCategory("General", null, null);
    public static final LogCategory CONNECTION = new LogCategory("Connection", null, null);

    private final String name;
    private final String tag;
    private final String connection;

    /**
     * Private, so every category starts from a constant and changes only through the with-methods.
     */
    private LogCategory(String name, String tag, String connection)
    {
        this.name = name;
        this.tag = tag;
        this.connection = connection;
    }

    public LogCategory withTag(String tag)
    {
        return new LogCategory(name, tag, connection);
    }

    public LogCategory withConnection(String connection)
    {
        return new LogCategory(name, tag, connection);
    }

    /**
     * Example: GENERAL.withTag("Hive") gives "General/Hive".
     */
    @Override
    public String toString()
    {
        // GENERAL.withTag("Hive").withConnection("c1") gives "General/Hive[c1]"; without the tag
        // it would be "General[c1]".
        StringBuilder sb = new StringBuilder(name);
        if ( tag != null)
            sb.append("/").append(tag);
        if ( connection != null)
            sb.append("[").append(connection).append("]");
        return sb.toString();
    }
}
